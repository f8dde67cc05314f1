package com.gardedor.android.sugr;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.vindico.volley.RequestQueue;
import com.android.vindico.volley.toolbox.Volley;
import com.melbedex.common.AbstractAd;
import com.melbedex.common.AdRequest;
import com.melbedex.common.AdResponse;
import com.melbedex.common.SdkParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides processing for single VAST ad response
 *
 */
public final class SugrEngine {

	/** Trace tag */
	private static final String TAG = "SugrEngine";

	/** Request queue shared by the trackers of all ads */
	private static RequestQueue _trackingQueue;

	/** WEak reference to view, responsibly for video displaying */
	private  WeakReference<ISugrAdView> _view;
	
	/** Context to use with fetching files and attaching views */
	private final WeakReference<Context> _ctx;

	/** Raw representation of VAST payload */
	private Vast _vast;
	/** Last exception instance */
	private SugrException _error;
	
	/** VAST selector, responsible for choosing of best ad, creative and media file */
	private VastSelector _selector;

	/** Request origin representation */
	private AdResponse _response;
	/** Ad description representation */
	private AbstractAd _ad;

    /**
     * Set only in processDataWithView, so both stay null until VAST data and a view are present.
     */
    private MediaFile _mediaFile;
    private Tracker _tracker;
	
	/**
	 * Creates new <code>SugrEngine</code> for ad
	 * 
	 * @param response 	AdResponse to process, CANNOT be <code>null</code>
	 * @param context 	Context to use with views and network ops, CANNOT be <code>null</code>
	 */
	public SugrEngine(AdResponse response, Context context){
		// response must be non-null; getAd() is called on it at once.
		_response = response;
		_ad = response.getAd();
		_ctx = new WeakReference<Context>(context);

		VastRequestManager vrm = new VastRequestManager(context);

		// The listener may fire before or after attachView, and whichever of the two happens last
		// starts processing.
		vrm.parseResponse(response.getAd().getPayload(), new VastRequestManager.VastResponseListener(){

			@Override
			public void onVastResponseReceived(Vast vast) {
				_vast = vast;
				Log.d(TAG, "onVastResponseReceived");
				// With no view yet, the data waits in _vast for attachView to pick up.
				if (getView() != null)
					processDataWithView(vast);
			}

			@Override
			public void onVastError(SugrException e) {
				Log.d(TAG, "onVastError", e);
				// Stored so that a view attached later still receives the error.
				_error = e;
				if (getView() != null)
					getView().onAdError(e);
			}

		});


	}

	/** Gets context to use with files */
	protected Context getContext(){
		return _ctx.get();
	}

	/** Gets view to attach */
	protected ISugrAdView getView(){
		// Null before any view is attached and after the weak referent is collected; callers must
		// check.
		return _view == null ? null : _view.get();
	}
	
	/**
	 * Attaches given view to operate with
	 * 
	 * @param view		Instance of <code>ISugrAdView</code> you want to interact with <br>
	 */
	public void attachView(ISugrAdView view){
		
		Log.d(TAG, "attachView");
		// Only a weak reference is kept, so the caller must hold the view for as long as it should
		// get callbacks.
		_view = new WeakReference<SugrEngine.ISugrAdView>(view);
		// A stored error takes precedence over stored data and is delivered synchronously on the
		// calling thread.
		if (_error != null) {
			Log.d(TAG, "raising previous error");
			view.onAdError(_error);
		} else
		if (isDataAvailable() == true)
		new Thread() {
			// Processing runs off the calling thread; the view callback is posted to the main
			// looper inside processDataWithView.
			public void run() {
				processDataWithView(_vast);
			}
		}.start();
		
	}

	public boolean isDataAvailable() {
		return _vast != null;
	}
	
	/** Process VAST data in context of selected view object */
	protected void processDataWithView(Vast vast){
		Log.d(TAG, "processDataWithView");

		_selector = new VastSelector(vast);
		Ad ad =  _selector.getBestAd();		

		Linear l = _selector.getBestLinear(ad.getInLine().getCreatives());

		// One Volley queue, made on the first run, serves the trackers of every ad.
		if (_trackingQueue == null)
			_trackingQueue = Volley.newRequestQueue(_ctx.get());
		RequestQueue queue = _trackingQueue;
		SdkParams params = new SdkParams(_ctx.get());

		// Final so that the posted Runnable can capture it.
		final List<Tracker> trackers = new ArrayList<Tracker>();

		// Стандартное отслеживание событий жизненного цикла рекламы
		_tracker = new LinearTracker(ad.getInLine(), l, getContext(), queue);
		trackers.add(_tracker);

		// Дополнительное отслеживания
        // Собственное отслеживание Adtricity, если прилетел Meta
        if (ad.getInLine().getMeta() != null) {
            // Adtricity tracking needs a location id, which is available only when the request is
            // an AdRequest.
            if (_response.getRequest() instanceof AdRequest) {
                trackers.add( new AdtricityTracker(getContext(), queue, ad.getInLine().getMeta(),
                        ((AdRequest)_response.getRequest()).getLocationId(), params)
                );
            }
        }


        // Выбор файла
		_mediaFile = _selector.getBestMediaFile(l, getView());

		// The view callback is delivered on the main thread by posting to the context's main
		// looper.
		Handler h = new Handler(getContext().getMainLooper());

        // Определение кликурла
        final Uri clickUri;
        // Only the first click-through is used. A missing list or an empty URI leaves clickUri
        // null, which onAdAvailable documents as no click target.
        if ( (l.getVideoClicks() != null) && (l.getVideoClicks().getClickThroughs() != null) &&
                (l.getVideoClicks().getClickThroughs().size() > 0) &&
                // У клика проверяем только Uri, всё пока что.
                (!TextUtils.isEmpty(l.getVideoClicks().getClickThroughs().get(0).getUri()))) {
            clickUri = Uri.parse(l.getVideoClicks().getClickThroughs().get(0).getUri());
        } else
            clickUri = null;

		h.post(new Runnable(){
			@Override
			public void run() {
				// getView() is read again when the Runnable runs, not when it is posted. A view
				// collected by then is skipped; with no playable media file the view gets an error.
				ISugrAdView view = getView();
				if (view == null)
					return;
				if (_mediaFile == null) {
					view.onAdError(new SugrException(SugrException.NO_SUPPORTED_MEDIAFILES));
					return;
				}
				if (view instanceof SugrVideoView)
					((SugrVideoView) view).setSkipOffset(l.getSkipOffset());
				view.onAdAvailable(_mediaFile.getUri(), clickUri, trackers,
						l.getAdParameters() != null ? l.getAdParameters().getValue() : null);
			}
			
		});
	}

	/** 
	 * Simple map of XML adparameters
	 * 
	 * @param inputSource InputSource with <code>adparameters</code>
	 * @return HashMap of all tags found. Only last value for repeating tags is stored 
	 */

    private static Map<String, String> xmlQueryMap(InputSource inputSource){
        // Stays null when parsing fails, so callers never get a partial map.
        Map<String, String> result = null;
        DataCollector handler = new DataCollector();

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse(inputSource, handler);
        } catch (Exception e){
            Log.w(TAG, "Could not parse adparameters xml", e);
            return result;
        }
        result = handler.result;

        return result;
    }

    /**
     * Text is buffered because characters() may deliver one element's text in several calls.
     */
    private static class DataCollector extends DefaultHandler {
        private final StringBuilder buffer = new StringBuilder();
        private final Map<String, String> result = new HashMap<String, String>();
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // The buffer is cleared at every end tag. For example, <a>x<b>y</b>z</a> stores b="xy"
            // and a="z".
            String bufferData = buffer.toString().trim();
            // Whitespace-only elements are skipped, so they never overwrite an earlier value for
            // the same tag.
            if (bufferData.length() > 0)
                result.put(qName, bufferData);
            buffer.setLength(0);
        }
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            buffer.append(ch, start, length);
        }
    }

	/**
	 * Represents SUGR ads view interface
	 */
	public interface ISugrAdView {

		/**
		 * Called when SugrEngine has file to show
		 * @param mediaUri File representation, feel free to use or send it with feeds to your player implementation.
		 * @param clickUri Click target, <code>null</code> if none.
		 * @param trackers List of tracker instances to call during playback.
		 * @param adparams Custom ad parameters set, <code>null</code> if no adparameters provided.
		 */
		void onAdAvailable(String mediaUri, Uri clickUri, List<Tracker> trackers, Map<String, String> adparams);
		
		/**
		 * Called when SugrEngine reports error during file processing.
		 * @param e Error carrying the preferred ad error code
		 */
		void onAdError(SugrException e);
		
		/**
		 * Approximate view width value in pixels
		 */
		int getWidth();

		/**
		 * Approximate view height value in pixels
		 */
		int getHeight();
	}		
	
}
