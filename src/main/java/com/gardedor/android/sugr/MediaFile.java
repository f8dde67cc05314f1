/*
 * Holds one MediaFile element of a linear creative, bound by Simple XML. Delivery, type, width and
 * height are required attributes and the rest are optional, and the element's text is the media
 * URI. Attributes not mapped here are ignored because the root is not strict.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
class MediaFile extends Model {
    private static final long serialVersionUID = 1L;

    @Attribute
    private String delivery;

    @Attribute
    private String type;

    @Attribute
    private int width;

    @Attribute
    private int height;

    @Attribute(required=false)
    private String codec;

    @Attribute(required=false)
    private String id;

    /**
     * Optional int attributes read as 0 when absent, which getBitrate relies on to pick between
     * the two spellings.
     */
    @Attribute(required=false)
    private int bitrate;

    @Attribute(required=false)
    private int bitRate;  // Legacy caps

    @Attribute(required=false)
    private int minBitrate;

    @Attribute(required=false)
    private int maxBitrate;

    @Attribute(required=false)
    private boolean scalable;

    @Attribute(required=false)
    private boolean maintainAspectRatio;

    @Attribute(required=false)
    private String apiFramework;

    @Text
    private String uri;

    public String getDelivery() {
        return delivery;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCodec() {
        return codec;
    }

    public String getId() {
        return id;
    }

    /**
     * bitrate wins when non-zero, otherwise bitRate is returned, so bitRate="800" alone gives 800
     * and both absent give 0.
     */
    public int getBitrate() {
        return bitrate == 0 ? bitRate : bitrate;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public boolean getScalable() {
        return scalable;
    }

    public boolean getMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public String getUri() {
        return uri;
    }
}
