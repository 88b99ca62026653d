package com.fyber.ads;

/**
 * Stand-in for the Fyber SDK's ad formats.
 */
public enum AdFormat {
    /**
     * Only one of the SDK's formats.
     */
    REWARDED_VIDEO
}
