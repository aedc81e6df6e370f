/*
 * Turns values from the data stores into primitives, unwrapping a Boolean or Number directly and
 * otherwise parsing its String.valueOf text.
 */
package com.priterex.essentialkit.utilities;

public class ConvertUtil {
  // Values come back from the data stores as Boolean, Number or String.

  public static boolean ToBoolean(Object value) {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // Null or any text other than "true" (ignoring case) gives false, never an exception.
    return Boolean.parseBoolean(String.valueOf(value));
  }

  public static long ToLong(Object value) {
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    // Text that cannot be parsed, or null, throws NumberFormatException; a Number is truncated, so
    // 2.9 gives 2.
    return Long.parseLong(String.valueOf(value));
  }

  public static double ToDouble(Object value) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    return Double.parseDouble(String.valueOf(value));
  }

  public static float ToFloat(Object value) {
    if (value instanceof Number) {
      return ((Number) value).floatValue();
    }
    return Float.parseFloat(String.valueOf(value));
  }
}
