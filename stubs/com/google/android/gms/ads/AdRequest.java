package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served for the support library here; an ad service is not
 * rebuilt): an ad request carries nothing.
 */
public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        /**
         * Unlike the library's builder, this one offers no keywords or targeting, so every request
         * is alike.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
