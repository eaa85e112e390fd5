// Stand-in for AndroidVideoCache's CacheListener: told on the main thread how much of a url the proxy has cached.
package com.melsaro.sdk.thirdParty.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
