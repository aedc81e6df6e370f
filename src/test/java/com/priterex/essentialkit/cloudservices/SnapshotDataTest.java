/*
 * Checks that SnapshotData.load accepts raw JSON or Base64-encoded JSON. Input that is neither
 * leaves an empty snapshot.
 */
package com.priterex.essentialkit.cloudservices;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapshotDataTest {
  @Test
  public void loadReadsPlainJsonOrBase64JsonAndElseStartsEmpty() {
    SnapshotData snapshot = new SnapshotData(new MemoryDataStore());
    String json = "{\"name\":\"Ada\"}";

    snapshot.load(json.getBytes(StandardCharsets.UTF_8));
    assertEquals("Ada", snapshot.getValue("name"));

    // Loading again replaces the earlier value, so "Ada" becomes "Bob".
    snapshot.load(Base64.encode("{\"name\":\"Bob\"}".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
    assertEquals("Bob", snapshot.getValue("name"));

    // Bytes that load as neither form clear the snapshot to an empty JSON object.
    snapshot.load("abcde".getBytes(StandardCharsets.UTF_8));
    assertEquals("{}", snapshot.toString());
  }
}
