// Stand-in for the marker interface of the shaded listener helpers (com.melsaro.sdk): no members.
package com.melsaro.sdk;

public interface BaseListener {
}
