/*
 * A key-value store contract with JSON import and export and separate read and write dirty flags,
 * built both in memory and on SharedPreferences.
 */
package com.priterex.essentialkit.cloudservices;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public interface IDataStore {
  void clear();

  void clearDirtyFlags();

  JSONObject getDataAsJSONObject();

  Iterator<String> getKeys();

  Object getValue(String key);
  boolean hasKey(String key);

  boolean isReadDirty();

  boolean isWriteDirty();

  void load(JSONObject data) throws JSONException;

  void remove(String key);

  void setValue(String key, Object value);
}
