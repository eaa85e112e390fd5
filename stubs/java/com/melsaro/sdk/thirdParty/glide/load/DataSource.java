// Stand-in for Glide 4's DataSource (shaded into thirdParty.glide.load): where loaded data came from.
package com.melsaro.sdk.thirdParty.glide.load;

public enum DataSource {
    LOCAL,
    REMOTE
}
