// Stand-in for Glide 4's DataFetcher (shaded into com.melsaro.sdk): loads one piece of data and
// reports it through the callback.
package com.melsaro.sdk;

import com.melsaro.sdk.thirdParty.glide.Priority;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;

public interface DataFetcher<T> {

    void loadData(Priority priority, DataFetcherCallback<? super T> callback);

    void cleanup();

    void cancel();

    DataSource getDataSource();

    interface DataFetcherCallback<T> {

        void onDataReady(T data);

        void onLoadFailed(Exception e);
    }
}
