/*
 * Why snapshot data changed: first sync, ordinary server sync, or a different player.
 */
package com.priterex.essentialkit.cloudservices;

public enum ExternalChangeReason {
  InitialSync,
  ServerSync,
  UserChange

}
