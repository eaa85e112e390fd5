// Stand-in for Glide 4's ArrayAdapterInterface (shaded into com.melsaro.sdk): how a pool sizes and
// creates arrays of one primitive type.
package com.melsaro.sdk;

public interface ArrayPool<T> {

    String getName();

    int getLength(T array);

    T newArray(int length);

    int getBytesPerElement();
}
