/*
 * Callbacks a SugrVideoView owner receives as playback starts, becomes skippable, reaches its
 * first quartile, ends or fails; onClick returns a boolean for a clicked URI.
 */
package com.gardedor.android.sugr;

import android.net.Uri;

public interface ISugrPlayerListener {
    
	void onPlaybackSkippable(SugrVideoView sugrVideoView);
	void onFirstQuartile(SugrVideoView sugrVideoView);
	void onPlaybackStarted(SugrVideoView sugrVideoView);
	void onPlaybackEnded(SugrVideoView sugrVideoView);
	void onError(SugrVideoView sugrVideoView, SugrException exception);
	boolean onClick(Uri uri, SugrVideoView sugrVideoView);
}
