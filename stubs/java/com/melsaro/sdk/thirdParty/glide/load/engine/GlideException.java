// Stand-in for Glide 4's GlideException (shaded into thirdParty.glide.load.engine): why a load failed.
package com.melsaro.sdk.thirdParty.glide.load.engine;

public class GlideException extends Exception {

    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
