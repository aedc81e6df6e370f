/*
 * Wraps an IDataStore of key-value pairs that is saved as a snapshot, reserving two keys for a tag
 * and a version code. Data comes in through load, either from a JSON object or from bytes holding
 * plain or Base64-encoded JSON. Data goes out through toString, which hides the reserved keys
 * unless raw JSON is asked for. getChangedKeys, copy and updateFrom compare or merge two
 * instances, and dirty flags are kept by the store.
 */
package com.priterex.essentialkit.cloudservices;

import android.util.Base64;
import android.util.Log;

import com.priterex.essentialkit.utilities.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotData {
	/////////////////////////////////
	// Variables
	public final String TAG_KEY = "cpnp-snapshot-tag-key";
	public final String VERSION_CODE_KEY = "cpnp-snapshot-version-code-key";

	private boolean 			isWriteDirty;
	private IDataStore 			dataStore;
	private Meta 				meta = new Meta(0, 0);

	/////////////////////////////////
	// Initialization
	public SnapshotData (IDataStore dataStore) {
		this.dataStore = dataStore;
	}

	/////////////////////////////////
	// Public Methods

	public void clearDirtyFlags () {
		dataStore.clearDirtyFlags();
	}

	/**
	 * Clones the contents of the other Snapshot into this one
	 */
	public void copy(SnapshotData other) {
		try {
			// If loading throws, this store is cleared instead of keeping its earlier contents.
			dataStore.load(other.dataStore.getDataAsJSONObject());
		} catch (JSONException e) {
			Log.e("SnapshotData", "Failed copying from other snapshotdata!");
			dataStore.clear();
		}
	}

	/**
	 * Returns the keys whose values differ, checking this instance's keys first and then the
	 * other's. A key on only one side counts as changed. For example, with this = {a:1} and other
	 * = {a:1, b:2}, a matches, then b gives 2.equals(null), which is false, so the result is [b].
	 */
	public List<String> getChangedKeys(SnapshotData other, boolean includeInternal)
	{
		List<String> changedKeys = new ArrayList<String>();
		// TODO: maybe keep track of the dirty flags as well for this one...

		Iterator<String> keysIterator = getKeys(includeInternal);
		while (keysIterator.hasNext())
		{
			String key = keysIterator.next();
			try {
				if (!this.getValue(key).equals(other.getValue(key))) {
					changedKeys.add(key);
				}
			}
			catch (Exception e)
			{
				changedKeys.add(key);
			}
		}

		keysIterator = other.getKeys(includeInternal);
		while (keysIterator.hasNext())
		{
			String key = keysIterator.next();
			// Keys found in the first pass are skipped, so each key appears once.
			if (changedKeys.contains(key)) {
				continue;
			}

			if (!other.getValue(key).equals(this.getValue(key))) {
				changedKeys.add(key);
			}
		}
		return changedKeys;
	}
	
	/**
	 * Copies the store's keys into a new list, leaving out both reserved keys unless
	 * includeInternal is true; the returned iterator walks that copy.
	 */
	public Iterator<String> getKeys(boolean includeInternal)
	{
		List<String> keys = new ArrayList<>();
		
		Iterator<String> keysIterator = dataStore.getKeys();
		while (keysIterator.hasNext())
		{
			String key = keysIterator.next();
			if (!includeInternal && (key.equals(TAG_KEY) || key.equals(VERSION_CODE_KEY))) {
				continue;
			}
			keys.add(key);
		}
		
		return keys.iterator();
	}
	
	public long getTag () {
		// The cast expects a Long, matching setTag; a missing tag yields 0.
		Long tag = (Long) dataStore.getValue(TAG_KEY);
		return tag != null ? tag.longValue() : 0;
	}
	
	public Object getValue (String key) {
		return dataStore.getValue(key);
	}
	
	public void  load (JSONObject data) {
		init(data);
	}
	
	public boolean hasKey (String key) {
		return dataStore.hasKey(key);
	}

	public boolean hasSameTag (SnapshotData other) {
		return getTag() == other.getTag();
	}

	public boolean isWriteDirty ()	{
		return dataStore.isWriteDirty();
	}
	
	public void remove (String key) {
		dataStore.remove(key);
	}
	
	public void setTag (long tag) {
		dataStore.setValue(TAG_KEY, new Long(tag));
	}

	public void setValue (String key, Object value) {
		dataStore.setValue(key, value);
	}

	/**
	 * Variable needs a constant key (it will be added to the snapshot data)
	 */
	public void setVersionCode (int versionCode) {
		dataStore.setValue(VERSION_CODE_KEY, new Long(versionCode));
	}
	
	public String toString () {
		return toString(false);
	}
	
	public String toString (boolean rawJSON) {
		JSONObject jsonObject = dataStore.getDataAsJSONObject();
		
        if (!rawJSON)
        {
        	jsonObject.remove(TAG_KEY);
        	jsonObject.remove(VERSION_CODE_KEY);
        }
        
        return jsonObject.toString();
	}
	
	/**
	 * Merges the other instance into this one key by key, including reserved keys, so the other's
	 * tag and version code overwrite these. Keys found only here are kept, and a key that fails is
	 * printed and skipped.
	 */
	public void updateFrom (SnapshotData other) {
		Iterator<String> keys = other.getKeys(true);
		while (keys.hasNext())
		{
			String key = keys.next();
			try {
				this.dataStore.setValue(key, other.dataStore.getValue(key));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/////////////////////////////////
	// Private Methods
	
	private void  init (JSONObject data) {
		try {
			dataStore.load(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isWriteDirty = true;
	}

	public class Meta {
		private long   tag;
		private int    versionCode;

		// Initialisation
		public Meta (long tag, int versionCode) {
			this.tag = tag;
			this.versionCode = versionCode;
		}
	}

	/**
	 * Decodes the bytes with StringUtil.CHAR_SET and tries each case in order. Empty text loads an
	 * empty object; otherwise the text is parsed as JSON, then as Base64-encoded UTF-8 JSON. If
	 * both parses fail, an empty object is loaded. Text of {"a":1} loads in the first parse, while
	 * its Base64 form fails that parse and loads in the second.
	 */
	public void load(byte[] snapshotData) {
		String text = new String(snapshotData, StringUtil.CHAR_SET);
		JSONObject json = new JSONObject();
		if(StringUtil.isNullOrEmpty(text)) {
			init(json);
			return;
		}

		try {
			// load plain json object
			JSONObject data = new JSONObject(text);
			init(data);
			return;
		} catch (Exception e) {
			// ignore
		}

		try {
			// load base64 data
			byte [] byteData = Base64.decode(text, Base64.DEFAULT);
			JSONObject data = new JSONObject(new String(byteData, "UTF-8"));
			init(data);
			return;
		} catch (JSONException | UnsupportedEncodingException | IllegalArgumentException ex) {
			// ignore
		}

		// return empty json
		init(json);
	}
}
