// Stand-in for Glide 4's LazyHeaders (shaded into com.melsaro.sdk): the request headers a builder
// collected (the SDK adds none, so the default set is empty).
package com.melsaro.sdk;

import java.util.Collections;
import java.util.Map;

public final class HeaderMap implements HeaderSource {

    private final Map<String, String> headers;

    private HeaderMap(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static final class HeaderMapBuilder {

        public HeaderMap build() {
            return new HeaderMap(Collections.<String, String>emptyMap());
        }
    }
}
