/*
 * Fetches or parses VAST documents and resolves wrapper ads by requesting each wrapper's
 * VASTAdTagURI on one Volley RequestQueue. A top-level document goes through
 * doVastWrapperRecursion, which delivers it directly if it has no wrapper. Otherwise each wrapper
 * ad is removed from the document and its tag fetched. XmlRecurseListener then merges the
 * wrapper's tracking, clicks, impressions and error URIs into each returned ad and appends the ad
 * to the top-level document; nested wrappers repeat this against that same document. Network and
 * parse failures reach onVastError through XmlErrorListener.
 */
package com.gardedor.android.sugr;

import android.content.Context;
import android.util.Log;

import com.android.vindico.volley.NetworkResponse;
import com.android.vindico.volley.RequestQueue;
import com.android.vindico.volley.Response;
import com.android.vindico.volley.VolleyError;
import com.android.vindico.volley.toolbox.Volley;

import java.util.Iterator;

import org.simpleframework.xml.core.PersistenceException;

class VastRequestManager {
    private static final String TAG = "VastRequestManager";

    private final RequestQueue _queue;
    private final Context _ctx;

    // ---------------------------------------------------------------------------------

    public VastRequestManager(Context context) {
        _queue = getRequestQueue(context);
        _ctx = context;
    }

    /**
     * The constructor calls this before _ctx is set, so an override must use its context argument,
     * not _ctx.
     */
    protected RequestQueue getRequestQueue(Context context) {
        return Volley.newRequestQueue(context);
    }

    // ---------------------------------------------------------------------------------

    interface VastResponseListener {
        public void onVastError(SugrException ve);

        public void onVastResponseReceived(Vast response);
    }

    // ---------------------------------------------------------------------------------

    public void retrieveVastResponse(String tag, VastResponseListener listener) {
        // The result arrives asynchronously through XmlListener once the queue has run the
        // request.
        XmlRequest<Vast> request = new XmlRequest<Vast>(
            tag, _ctx, Vast.class, new XmlListener(listener), new XmlErrorListener(listener));

        _queue.add(request);
    }

    public void parseResponse(String xml, VastResponseListener listener) {
        // The empty URL is never queued; the request only lends its parser, which runs on the
        // caller's thread, while any wrapper fetches still go out through the queue. An empty
        // document here is reported as XML_PARSING_ERROR by doVastWrapperRecursion, whereas a
        // fetched one gets NO_ADS_RESPONSE from XmlListener.
        XmlRequest<Vast> request = new XmlRequest<Vast>(
                "", _ctx, Vast.class, new XmlListener(listener), new XmlErrorListener(listener));

        Response<Vast> resp =
                request.parseNetworkResponse(new NetworkResponse(xml.getBytes()));

        doVastWrapperRecursion(resp.result, listener);
    }

    /**
     * The top-level document travels with the listener so that ads fetched at any depth are
     * appended to it.
     */
    void retrieveVastResponseRecurse(Wrapper tag, VastResponseListener listener, Vast parentResponse) {
        XmlRequest<Vast> request = new XmlRequest<Vast>(tag.getVastAdTagUri(), _ctx, Vast.class,
                new XmlRecurseListener(listener, parentResponse, tag), new XmlErrorListener(listener));

        _queue.add(request);
    }

    private void doVastWrapperRecursion(Vast response, VastResponseListener listener) {
        Log.d(TAG, "doVastWrapperRecursion");
        // Confirm we have a valid vast response, with an ad in it.
        if (response == null || response.getAds() == null || response.getAds().size() == 0) {
            Log.w(TAG, "Invalid vast response.");
            listener.onVastError(new SugrException(SugrException.XML_PARSING_ERROR));
        }
        else {
            // Check for a <Wrapper> element in the response.
            boolean foundWrapper = false;
            // The iterator's remove takes each wrapper out while looping without a
            // ConcurrentModificationException; each wrapper starts its own fetch, so two wrappers
            // mean two requests, and ads that are not wrappers stay in place.
            for (final Iterator<Ad> ads = response.getAds().iterator(); ads.hasNext();) {
                final Ad ad = ads.next();
                if (ad.getWrapper() != null) {
                    foundWrapper = true;
                    ads.remove();

                    retrieveVastResponseRecurse(ad.getWrapper(), listener, response);
                }
            }
            // When a wrapper was found, delivery is left to XmlRecurseListener.
            if (!foundWrapper) {
                // Return this response.
                listener.onVastResponseReceived(response);
            }
        }
    }

    // ---------------------------------------------------------------------------------

    class XmlListener implements Response.Listener<Vast> {
        private final VastResponseListener _listener;

        public XmlListener(VastResponseListener listener) {
            super();

            _listener = listener;
        }

        @Override
        public void onResponse(Vast response) {
            Log.d(TAG, "onResponse");
            if (response.getAds() == null || response.getAds().size() == 0) {
                _listener.onVastError(new SugrException(SugrException.NO_ADS_RESPONSE, "No ad response"));
            }
            else {
                doVastWrapperRecursion(response, _listener);
            }
        }
    }

    class XmlErrorListener implements Response.ErrorListener {
        private final VastResponseListener _listener;

        public XmlErrorListener(VastResponseListener listener) {
            super();

            _listener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "onErrorResponse", error);

            // A parse failure in the Simple XML library arrives as a PersistenceException cause;
            // any other cause, or none, is reported as a network error with the original error
            // attached.
            if (error.getCause() instanceof PersistenceException) {
                _listener.onVastError(new SugrException(SugrException.XML_PARSING_ERROR, "Xml parsing error"));
            }
            else {
                _listener.onVastError(new SugrException(SugrException.UNDEFINED_ERROR, "Network error", error));
            }
        }
    }

    // ---------------------------------------------------------------------------------

    class XmlRecurseListener implements Response.Listener<Vast> {
        private final VastResponseListener _listener;
        private final Vast _parentVast;
        private final Wrapper _wrapper;

        public XmlRecurseListener(VastResponseListener listener, Vast parentResponse, Wrapper wrapper) {
            super();

            _listener = listener;
            _parentVast = parentResponse;
            _wrapper = wrapper;
        }

        @Override
        public void onResponse(Vast response) {
            Log.d(TAG, "XmlRecurseListener.onResponse");
            // A redirect that answers with no ad ends the chain as 303, as XmlListener does.
            if (response.getAds() == null || response.getAds().size() == 0) {
                _listener.onVastError(new SugrException(SugrException.NO_ADS_RESPONSE, "No ad response"));
                return;
            }

            // Set the redirected response to the original response.
            for (final Ad ad : response.getAds()) {
                // Merge the wrapper's linear tracking events and clicks.
                for (final Creative c : ad.getSubAd().getCreatives()) {
                    // Every linear creative of every fetched ad gets the lists of every linear
                    // creative in the wrapper appended; non-linear creatives are left as they are.
                    if (c.getLinear() != null) {
                        for (final Creative wc : _wrapper.getCreatives()) {
                            if (wc.getLinear() != null) {
                                c.getLinear().getTrackingEvents().addAll(wc.getLinear().getTrackingEvents());
                                c.getLinear().getVideoClicks().getClickThroughs().addAll(wc.getLinear().getVideoClicks().getClickThroughs());
                                c.getLinear().getVideoClicks().getCustomClicks().addAll(wc.getLinear().getVideoClicks().getCustomClicks());
                                c.getLinear().getVideoClicks().getClickTrackings().addAll(wc.getLinear().getVideoClicks().getClickTrackings());
                            }
                        }
                    }
                }
                // Set <Impression> and <Error> tags.
                ad.getSubAd().getImpressions().addAll(_wrapper.getImpressions());
                // These merges run before the wrapper check below. A nested wrapper is fetched
                // against _parentVast rather than this response, so its ads also land in the
                // top-level document.
                ad.getSubAd().getErrorUri().addAll(_wrapper.getErrorUri());
                // Check if the redirected response also contains a <VASTAdTagURI> tag.
                if (ad.getWrapper() != null) {
                    // If there's a redirect tag nested, do the redirect call again by calling this method
                    retrieveVastResponseRecurse(ad.getWrapper(), _listener, _parentVast);
                } else {
                    // Add the <Ad> node to the document.
                    _parentVast.getAds().add(ad);
                }
            }
            // Return this response.
            if (_queue.getQueueSize() == 1) {
                // _parentVast is delivered only when getQueueSize() returns 1; otherwise this
                // response just adds its ads and nothing is reported.
                _listener.onVastResponseReceived(_parentVast);
            }
        }
    }

    // ---------------------------------------------------------------------------------
}
