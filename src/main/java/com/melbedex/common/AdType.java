package com.melbedex.common;

/**
 * Ad types that can be requested.
 *
 */
public enum AdType {
    /**
     * Chosen by the caller. The response Content-Type must match it, or the request fails.
     */
    Video, 
    Display
}
