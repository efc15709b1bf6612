/*
 * Keeps values with their put times in two LinkedHashMaps whose order is put order. Every get and
 * put first runs evictExpired, which walks from the oldest put and stops at the first entry still
 * within ttlMillis. All public methods are synchronized on the map.
 */
package com.garrobex.mobile.core.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map whose entries expire ttlMillis after they were put. Expired entries are dropped on the
 * next access and handed to the EvictionPolicy.
 */
public class TimedHashMap<K, V>
{
    public interface EvictionPolicy<K, V>
    {
        void evict(Map.Entry<K, V> entry);
    }

    private final long mTtlMillis;
    private final EvictionPolicy<K, V> mPolicy;
    private final LinkedHashMap<K, V> mValues = new LinkedHashMap<K, V>();
    /**
     * Same keys as mValues, kept in put order. The early stop in evictExpired depends on this
     * order.
     */
    private final LinkedHashMap<K, Long> mPutTimes = new LinkedHashMap<K, Long>();

    public TimedHashMap(long ttlMillis, EvictionPolicy<K, V> policy)
    {
        mTtlMillis = ttlMillis;
        mPolicy = policy;
    }

    public synchronized V get(Object key)
    {
        evictExpired();
        // Returns null both for a missing key and for a key whose value is null.
        return mValues.get(key);
    }

    public synchronized V put(K key, V value)
    {
        evictExpired();
        // put again at the end, so the oldest entries stay first
        mPutTimes.remove(key);
        // Putting an existing key restarts its lifetime from now.
        mPutTimes.put(key, System.currentTimeMillis());
        return mValues.put(key, value);
    }

    public synchronized V remove(Object key)
    {
        // Does not evict and does not call the policy; a removed entry is simply gone.
        mPutTimes.remove(key);
        return mValues.remove(key);
    }

    private void evictExpired()
    {
        long now = System.currentTimeMillis();
        ArrayList<Map.Entry<K, V>> expired = new ArrayList<Map.Entry<K, V>>();
        for (Iterator<Map.Entry<K, Long>> it = mPutTimes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<K, Long> putTime = it.next();
            // Example with ttl 1000: entries put at t=0 and t=600 are checked at t=1200. The first
            // has age 1200, so it is evicted; the second has age 600, which is below 1000, so the
            // scan stops. With a ttl of 0 or less, every entry is evicted at the next access.
            if (now - putTime.getValue() < mTtlMillis)
            {
                // Every later entry was put after this one, so none of them can have expired yet.
                break;
            }
            it.remove();
            // The value is removed together with its time, so both maps keep the same keys. The
            // entry handed on pairs the key with that removed value.
            expired.add(new AbstractMap.SimpleEntry<K, V>(putTime.getKey(), mValues.remove(putTime.getKey())));
        }
        // Policy calls happen after both maps are updated, so a policy sees the map without the
        // expired entries.
        for (Map.Entry<K, V> entry : expired)
        {
            mPolicy.evict(entry);
        }
    }
}
