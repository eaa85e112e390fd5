// Stand-in for Glide 4's RequestManager: load(model) starts a request for a url/path, Drawable or Bitmap.
package com.melsaro.sdk.thirdParty.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url);
    }

    public RequestBuilder load(Drawable drawable) {
        return new RequestBuilder(context, drawable);
    }

    public RequestBuilder load(Bitmap bitmap) {
        return new RequestBuilder(context, bitmap);
    }
}
