/*
 * Keeps key-value data in a private SharedPreferences file that survives app restarts, and
 * CloudServices uses one as its local copy of cloud data. Every change goes through one shared
 * Editor and is applied at once with apply(), which updates memory straight away and writes to
 * disk in the background. Only Double, Integer, Long, String and Boolean values are stored;
 * anything else is logged and skipped.
 */
package com.priterex.essentialkit.cloudservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.priterex.essentialkit.utilities.ConvertUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PersistentDataStore implements IDataStore {
  private SharedPreferences sharedPreferences;
  private SharedPreferences.Editor editor;
  private boolean isReadDirty;
  private Context context;
  private boolean isWriteDirty;

  public PersistentDataStore(Context context, String name) {
    this.context = context;
    // MODE_PRIVATE limits the file to this app; the single Editor made here is reused for every
    // change.
    sharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE, context);
    editor = sharedPreferences.edit();
  }

  private SharedPreferences getSharedPreferences(String name, int mode, Context context) {
    return context.getSharedPreferences(name, mode);
  }

  @Override
  public void clear() {
    this.editor.clear();
    this.editor.apply();
    // Unlike MemoryDataStore.clear, this marks the store write-dirty.
    isWriteDirty = true;
  }

  @Override
  public void clearDirtyFlags() {
    isReadDirty = false;
    isWriteDirty = false;
  }

  @Override
  public JSONObject getDataAsJSONObject() {
    return new JSONObject(sharedPreferences.getAll());
  }

  @Override
  public Iterator<String> getKeys() {
    return sharedPreferences.getAll().keySet().iterator();
  }

  @Override
  public Object getValue(String key) {
    isReadDirty = true;
    // Reads the full map on each call; a missing key returns null, and the read flag is set either
    // way.
    return sharedPreferences.getAll().get(key);
  }


  @Override
  public boolean hasKey(String key) {
    return this.sharedPreferences.contains(key);
  }

  @Override
  public boolean isReadDirty() {
    return isReadDirty;
  }

  @Override
  public boolean isWriteDirty() {
    return isWriteDirty;
  }

  @Override
  public void load(JSONObject snapshot) throws JSONException {
    // reset previous data
    this.clear();
    // Each entry goes through setValue and gets the same type mapping, so nested objects, arrays
    // and JSON null fall into the rejected branch and are dropped.
    Iterator<String> keys = snapshot.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      setValue(key, snapshot.get(key));
    }
    editor.apply();
  }

  @Override
  public void remove(String key) {
    this.editor.remove(key);
    // apply updates the in-memory map at once, so the value logged below is read after the
    // removal.
    this.editor.apply();
    Log.e("PersistentDataStore", "Value for removed element : " + getValue(key));
  }

  @Override
  public void setValue(String key, Object value) {
    // Doubles are stored with putFloat, so they read back as Float with only float precision.
    if (value instanceof Double) {
      editor.putFloat(key, ConvertUtil.ToFloat(value));
    } else if (value instanceof Integer || value instanceof Long) {
      // Integer and Long both become longs, so Integer 5 reads back as Long 5.
      editor.putLong(key, ConvertUtil.ToLong(value));
    } else if (value instanceof  String){
      editor.putString(key, value.toString());
    }else if(value instanceof Boolean){
      editor.putBoolean(key,ConvertUtil.ToBoolean(value));
    } else {
      Log.e("PersistentDataSnapshot", "Failed setting key value for : " + key + " Value : " + value);
    }
    // Each write is applied at once instead of batched, so the editor holds no pending changes
    // between calls.
    this.editor.apply();
    isWriteDirty = true;
  }

}
