package com.melsaro.sdk;

import java.util.Collections;
import java.util.Map;

public interface HeaderSource {
  HeaderSource DEFAULT = createDefault();
  Map<String, String> getHeaders();

  static HeaderSource createDefault() {
    new HeaderSource() {
      @Override
      public Map<String, String> getHeaders() {
        return Collections.emptyMap();
      }
    };
    return new HeaderMap.HeaderMapBuilder().build();
  }
}
