// Stand-in for Glide 4's Target (shaded into com.melsaro.sdk): what a load delivers its resource to.
package com.melsaro.sdk;

public interface ImageTarget<R> {

    void onResourceReady(R resource);
}
