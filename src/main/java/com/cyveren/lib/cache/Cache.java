package com.cyveren.lib.cache;

import java.util.HashMap;

/**
 * Objects kept in memory by name while the app runs.
 */
public class Cache {

	private static final HashMap<String, Object> objects = new HashMap<String, Object>();

	public static synchronized void put(String key, Object value) {
		objects.put(key, value);
	}
}
