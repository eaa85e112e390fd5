/*
 * Describes int[] arrays to an ArrayPool: how to create one, read its length, and size it at four
 * bytes per element.
 */
package com.melsaro.sdk;

public final class IntegerArrayPool implements ArrayPool<int[]> {

  @Override
  public String getName() {
    return "IntegerArrayPool";
  }

  @Override
  public int getLength(int[] array) {
    return array.length;
  }

  @Override
  public int[] newArray(int length) {
    return new int[length];
  }

  @Override
  public int getBytesPerElement() {
    return 4;
  }
}
