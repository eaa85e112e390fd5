package com.melsaro.sdk;

public final class IntegerArrayPool implements ArrayPool<int[]> {

  @Override
  public String getName() {
    return "IntegerArrayPool";
  }

  @Override
  public int getLength(int[] input) {
    return input.length;
  }

  @Override
  public int[] newArray(int input) {
    return new int[input];
  }

  @Override
  public int getBytesPerElement() {
    return 4;
  }
}
