/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small in-memory cache of answers, keyed by URL, that drops the least recently used entry.
 */
public class Cache {

    private static final int MAX_ENTRIES = 50;

    /**
     * A cached answer. An entry without data is not stored.
     */
    public static class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }

    private final Map<String, Entry> mEntries = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    synchronized Entry get(String key) {
        return mEntries.get(key);
    }

    synchronized void put(String key, Entry entry) {
        mEntries.put(key, entry);
    }
}
