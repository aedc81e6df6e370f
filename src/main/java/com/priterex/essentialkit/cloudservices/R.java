package com.priterex.essentialkit.cloudservices;

public final class R {
  private R() {}
}
