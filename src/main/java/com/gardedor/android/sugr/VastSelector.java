/*
 * Chooses what to play from a parsed VAST document: the first ad, the first creative that has a
 * linear part, and the media file of a supported type whose width best fits the view.
 */
package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

// ---------------------------------------------------------------------------------

class VastSelector {

    // ---------------------------------------------------------------------------------

    protected final Vast _vast;

    // ---------------------------------------------------------------------------------

    public VastSelector(Vast vast) {
        _vast = vast;
    }

    // ---------------------------------------------------------------------------------

    public Ad getBestAd() {
        return _vast.getAds().size() == 0 ? null : _vast.getAds().get(0);
    }

    // ---------------------------------------------------------------------------------

    public Linear getBestLinear(List<Creative> creatives) {
        for (Creative creative : creatives) {
            if (creative.getLinear() != null) {
                return creative.getLinear();
            }
        }

        return null;
    }

    // ---------------------------------------------------------------------------------

    public MediaFile getBestMediaFile(Linear linear, SugrEngine.ISugrAdView view) {
        // Also returns null when no file has a supported type.
        if (linear == null || linear.getMediaFiles().size() == 0)
            return null;

        final int containerWidth = view.getWidth();
        MediaFile bestMediaFile = null;

        final List<String> videoDecoderFormats = getSupportedVideoDecoderFormats();

        for (MediaFile mediaFile : linear.getMediaFiles()) {
            if (videoDecoderFormats.contains(mediaFile.getType())) {
                if (bestMediaFile == null) {
                    bestMediaFile = mediaFile;
                } else {
                    // A candidate replaces the current best when its width is closer to the
                    // container's, or when the best is narrower than the container and the
                    // candidate wider. Example: at 640, a best of 600 gives way to 700 although
                    // 700 is farther, and the first supported file in list order is where the
                    // comparison starts.
                    if (Math.abs(mediaFile.getWidth() - containerWidth) < Math.abs(bestMediaFile.getWidth() - containerWidth) ||
                            bestMediaFile.getWidth() - containerWidth < 0 && mediaFile.getWidth() - containerWidth > 0) {
                        bestMediaFile = mediaFile;
                    }
                    // For two files of the same width, the one with the higher bitrate wins; with
                    // equal bitrates the earlier one stays.
                    if (Math.abs(mediaFile.getWidth() - containerWidth) == Math.abs(bestMediaFile.getWidth() - containerWidth) &&
                            mediaFile.getBitrate() > bestMediaFile.getBitrate()) {
                        bestMediaFile = mediaFile;
                    }
                }
            }
        }

        return bestMediaFile;
    }

    // ---------------------------------------------------------------------------------

    protected List<String> getSupportedVideoDecoderFormats() {
        List<String> formats = new ArrayList<String>();
        formats.add("video/mp4");
        formats.add("video/3gp");
        formats.add("video/m3u8");
        formats.add("application/javascript");

        return formats;
    }

    // ---------------------------------------------------------------------------------
}
