// Stand-in for Glide 4's entry point (shaded into thirdParty.glide): Glide.with(context) gives the
// request manager that starts image loads.
package com.melsaro.sdk.thirdParty.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
