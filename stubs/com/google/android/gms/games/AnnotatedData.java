// Stand-in for Google Play Games Services v2, which no registry here serves: only the members that the project calls.
package com.google.android.gms.games;

public class AnnotatedData<T> {
  private final T data;

  AnnotatedData(T data) {
    this.data = data;
  }

  public T get() {
    return data;
  }
}
