/*
 * Holds UTF-8 as the shared charset and a check that treats null and the empty string alike.
 */
package com.priterex.essentialkit.utilities;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringUtil {
  public static final Charset CHAR_SET = StandardCharsets.UTF_8;

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }
}
