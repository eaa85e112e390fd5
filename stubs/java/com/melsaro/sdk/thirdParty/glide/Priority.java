// Stand-in for Glide 4's Priority (shaded into thirdParty.glide): the priority handed to a DataFetcher.
package com.melsaro.sdk.thirdParty.glide;

public enum Priority {
    NORMAL
}
