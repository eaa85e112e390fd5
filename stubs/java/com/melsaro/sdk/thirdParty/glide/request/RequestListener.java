// Stand-in for Glide 4's RequestListener (shaded into thirdParty.glide.request). Returning true from
// a callback means the listener handled the target itself; false lets the load set the ImageView.
package com.melsaro.sdk.thirdParty.glide.request;

import android.support.annotation.Nullable;

import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;

public interface RequestListener<R> {

    boolean onLoadFailed(@Nullable GlideException e, Object model, ImageTarget<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, ImageTarget<R> target, DataSource dataSource, boolean isFirstResource);
}
