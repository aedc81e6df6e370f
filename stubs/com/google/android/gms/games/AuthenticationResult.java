// Stand-in for Google Play Games Services v2, which no registry here serves: only the members that the project calls.
package com.google.android.gms.games;

public class AuthenticationResult {
  private final boolean authenticated;

  AuthenticationResult(boolean authenticated) {
    this.authenticated = authenticated;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }
}
