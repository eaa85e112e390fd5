/*
 * Loads one asset from an AssetManager for the image loader's fetch pipeline and leaves opening
 * and closing the concrete type T to subclasses. loadData opens the asset synchronously and passes
 * either the data or the IOException to the callback. cleanup later closes whatever loadData
 * stored, so it releases something only after a successful load.
 */
package com.melsaro.sdk;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.melsaro.sdk.thirdParty.glide.Priority;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;

import java.io.IOException;

public abstract class AssetPathFetcher<T> implements DataFetcher<T> {
    private final String assetPath;
    private final AssetManager assetManager;
    /**
     * Null until a load succeeds; cleanup closes it.
     */
    private T data;

    public AssetPathFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public void loadData(
            @NonNull Priority priority, @NonNull DataFetcher.DataFetcherCallback<? super T> callback) {
        try {
            data = loadAsset(assetManager, assetPath);
        } catch (IOException e) {
            if (Log.isLoggable("AssetPathFetcher", Log.DEBUG)) {
                Log.d("AssetPathFetcher", "Failed to load data from asset manager", e);
            }
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(data);
    }

    @Override
    public void cleanup() {
        if (data == null) {
            return;
        }

        try {
            closeAsset(data);
        } catch (IOException e) {
            // Ignored.
        }
    }

    @Override
    public void cancel() {
        // Do nothing.
    }

    @Override
    @NonNull
    public DataSource getDataSource() {
        // Assets ship inside the app package, so they are reported as a local source.
        return DataSource.LOCAL;
    }

    protected abstract T loadAsset(AssetManager assetManager, String assetPath) throws IOException;

    protected abstract void closeAsset(T data) throws IOException;
}
