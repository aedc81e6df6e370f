// Stand-in for Google Play Games Services v2, which no registry here serves: only the members that the project calls.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
  private byte[] data;

  public SnapshotContents(byte[] data) {
    this.data = data;
  }

  public byte[] readFully() throws IOException {
    return data.clone();
  }

  public boolean writeBytes(byte[] content) {
    data = content.clone();
    return true;
  }
}
