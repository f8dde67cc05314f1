package com.gardedor.android.melbedex;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melbedex.common.AdResponse;
import com.melbedex.common.DisplayAd;
import com.melbedex.mraid.MraidExpandedActivity;
import com.melbedex.mraid.MelbedexMraidLayout;

import java.util.EnumSet;
import java.util.Locale;

public final class AdFacade {
	private AdResponse _response;
	
	/**
	 * Do not instantiate manually
	 * @param response
	 */
	public AdFacade(AdResponse response) {
		_response = response;
	}
	
	/**
	 * Renders this ad as a display
	 * @return A GUI display representing the ad
	 */
	public View renderAsDisplay() {
		// The view is built with the context the ad was requested with, not the caller's.
		MelbedexMraidLayout innerView = new MelbedexMraidLayout(getAdResponse().getRequest().getContext());
		innerView.setMraidContent(getAdResponse());
		return innerView;
	}
	
	/**
	 * Renders this ad with an appropriate player
	 * @param context The context from which this interstitial is launching
	 * @param styles Overriding styles
	 */
	public void renderAsInterstitial(Context context, EnumSet<Melbedex.Style> styles) {
		// Display ads open the MRAID activity. Everything else is treated as video.
		if (_response.getAd() instanceof DisplayAd) {
			Intent intent = new Intent(context, MraidExpandedActivity.class);
			intent.putExtra(MraidExpandedActivity.EXTRA_AD_RESPONSE, _response);
			context.startActivity(intent);
		} else {
			Intent intent;
			// The case-insensitive match means both "VPAID" and "vpaid" anywhere in the payload
			// select the VPAID player. Locale.US keeps the lowercasing stable on locales such as
			// Turkish.
			if (_response.getAd().getPayload().toLowerCase(Locale.US).contains("vpaid")) {
				intent = new Intent(context, VpaidActivity.class);
			} else {
				intent = new Intent(context, VideoActivity.class);
			}
			// Both video players get their extras under the VideoActivity key names.
			intent.putExtra(VideoActivity.BUNDLE_VAST_DATA, _response);
			// A null style set means no overrides.
			if (styles != null) {
				if (styles.contains(Melbedex.Style.FORCE_CLOSE_BUTTON)) {
					intent.putExtra(VideoActivity.STYLE_FORCE_CLOSE_BUTTON, true);
				}
			}
			context.startActivity(intent);
		}
	}

	public AdResponse getAdResponse() {
		return _response;
	}

}
