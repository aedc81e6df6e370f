// Stand-in for Google Play Games Services v2, which no registry here serves: only the members that the project calls.
package com.google.android.gms.games.snapshot;

import java.util.Iterator;
import java.util.List;

public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
  private final List<SnapshotMetadata> metadata;

  public SnapshotMetadataBuffer(List<SnapshotMetadata> metadata) {
    this.metadata = metadata;
  }

  @Override
  public Iterator<SnapshotMetadata> iterator() {
    return metadata.iterator();
  }

  public void close() {
    metadata.clear();
  }
}
