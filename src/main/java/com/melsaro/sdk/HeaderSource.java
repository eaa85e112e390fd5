/*
 * Supplies request headers; DEFAULT holds an instance built by an unconfigured HeaderMap builder.
 */
package com.melsaro.sdk;

import java.util.Map;

public interface HeaderSource {
  HeaderSource DEFAULT = createDefault();
  Map<String, String> getHeaders();

  static HeaderSource createDefault() {
    return new HeaderMap.HeaderMapBuilder().build();
  }
}
