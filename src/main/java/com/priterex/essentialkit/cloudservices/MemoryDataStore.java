/*
 * Holds key-value data in a JSONObject that lives only in memory, and tracks whether it has been
 * read or written. CloudServices builds one for each opened snapshot to parse the server copy
 * before comparing it with the local copy.
 */
package com.priterex.essentialkit.cloudservices;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryDataStore implements IDataStore {
  private boolean isReadDirty;
  private JSONObject data;
  private boolean isWriteDirty;

  public MemoryDataStore() {
    data = new JSONObject();
  }

  @Override
  public void clear() {
    // Replaces the data and leaves the dirty flags as they were.
    data = new JSONObject();
  }

  @Override
  public void clearDirtyFlags() {
    this.isReadDirty = false;
    this.isWriteDirty = false;
  }

  @Override
  public JSONObject getDataAsJSONObject() {
    try {
      // Returns a copy made by serializing and parsing again, so changes to the result do not
      // reach the store; if parsing fails, an empty object is returned.
      return new JSONObject(data.toString());
    } catch (JSONException ex) {
      Log.w("MemoryDataStore",  "Failed creating json object from existing data");
    }
    return new JSONObject();
  }

  @Override
  public Iterator<String> getKeys() {
    return data.keys();
  }

  @Override
  public Object getValue(String key) {
    // Any lookup marks the store read-dirty, even for a missing key, which returns null.
    isReadDirty = true;
    return this.data.opt(key);
  }

    @Override
    public boolean hasKey(String key){
    return this.data.has(key);
  }

  @Override
  public boolean isReadDirty() {
    return this.isReadDirty;
  }

  @Override
  public boolean isWriteDirty() {
    return this.isWriteDirty;
  }

  @Override
  public void load(JSONObject in) throws JSONException {
    // Copies the input the same way, so later edits to in do not affect this store; the dirty
    // flags are unchanged.
    data = new JSONObject(in.toString());
  }

  @Override
  public void remove(String key) {
    this.data.remove(key);
  }

  @Override
  public void setValue(String key, Object value) {
    try {
      data.put(key, value);
      // Set only when put succeeds; org.json rejects NaN and infinite numbers, which are logged
      // instead.
      this.isWriteDirty = true;
    } catch (JSONException e) {
      Log.e("MemoryDataStore", "Failed setting data for key : " + key);
      e.printStackTrace();
    }
  }
}
