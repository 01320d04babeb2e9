/*
 * Caches up to maxSize values in an insertion-ordered LinkedHashMap of SoftValue wrappers, so the
 * runtime may reclaim a value under memory pressure while its key stays mapped. put wraps each
 * value in an Entry and then a SoftValue, which moves the value from a strong field to the soft
 * referent. get and remove read the referent back, and get drops a key whose referent is gone.
 * onEvict receives values taken out by remove and, from SoftValue.finalize, values still reachable
 * when a wrapper is finalized. entrySet and values return fresh copies, while keySet is the
 * internal map's own view.
 */
package com.teltano.loochadroid.utils.cache;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An LRU map that keeps its values through soft references.
 * @param <K>         The key for our LruMap
 * @param <V>         The value for our LruMap
 */

public class SoftLruCache<K, V> extends AbstractMap<K, V> implements Map<K, V>{

    /**
     * Holds its value strongly only until a SoftValue adopts it; after that value is null and ref
     * supplies the value.
     */
    private class Entry implements Map.Entry<K, V> {
    	private K key;
    	private V value;
    	private SoftValue ref;

    	public Entry(K key, V value) {
    		super();
    		this.key = key;
    		this.value = value;
    	}

    	@Override
    	public K getKey() {
    		return key;
    	}

    	@Override
    	public V getValue() {
    		// Null once the runtime has cleared the soft referent; before a SoftValue is attached,
    		// the strong field is returned.
    		return ref != null ? ref.get() : value;
    	}

    	@Override
    	public V setValue(V value) {
    		V old = getValue();
    		// Dropping ref makes getValue return this strongly held value instead of the soft
    		// referent.
    		this.value = value;
    		ref = null;
    		return old;
    	}

    	private SoftLruCache<K, V> getCache(){
    		return SoftLruCache.this;
    	}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The owning cache's identity hash is mixed in first, so entries of different caches
			// with equal key and value usually hash differently.
			result = prime * result + System.identityHashCode(getCache());
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			V value = getValue();
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			if (!(obj instanceof SoftLruCache.Entry))
				return false;
			Entry other = (Entry) obj;
			// Goes through SoftLruCache.equals, which is AbstractMap's content comparison of the
			// two caches.
			if (!getCache().equals(other.getCache()))
				return false;
			if (key == null) {
				if (other.key != null)
					return false;
			} else if (!key.equals(other.key))
				return false;
			// Read through getValue, so an entry whose referent was collected compares as holding
			// null.
			V value = getValue();
			V otherValue = other.getValue();
			if (value == null) {
				if (otherValue != null)
					return false;
			} else if (!value.equals(otherValue))
				return false;
			return true;
		}
    }

    /**
     * 软引用 ，使其能被系统回收
     * 中间有个entry 是为了知道具体的key
     */
    private class SoftValue extends SoftReference<V> {
        Entry entry;

        public SoftValue(Entry entry) {
            // Taking the entry's value as referent and then nulling entry.value leaves the soft
            // reference as the cache's only link to the value; entry.ref lets Entry.getValue read
            // through it.
            super(entry.getValue());
            this.entry = entry;
            entry.ref = this;
            entry.value = null;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.ref.Reference#clear()
         */
        @Override
        public void clear() {
            // Runs when clear() is called on this reference; it also unmaps the key, and nulling
            // entry makes a second call skip the removal.
            if (entry != null) {
                map.remove(entry.getKey());
                entry = null;
            }
            super.clear();
        }

        public Entry getEntry(){ return entry; }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#finalize()
         */
        @Override
        protected void finalize() throws Throwable {
            // If the runtime finalizes this wrapper, onEvict is called only when the entry still
            // yields a non-null value.
            if (entry != null) {
                V curValue = entry.getValue();
                if(curValue!=null){ onEvict(curValue); }
                entry= null;
            }
            super.finalize();
        }
    }

    private class LruMap extends LinkedHashMap<K, SoftValue> {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, SoftValue> eldest) {
            // Called after each put; the map keeps insertion order, so the earliest inserted key
            // is dropped and reads never move a key. Example: with maxSize 2, putting a, b and c
            // leaves b and c. With maxSize 0, each entry is dropped right after its put. Dropped
            // entries get no onEvict call here.
            return size()>maxSize;
        }
    }

    /**
     * Hook for subclasses, called by remove with the removed value and by SoftValue.finalize; the
     * default does nothing.
     */
    protected void onEvict(V evictedValue){

    }

    int maxSize;
    SoftLruCache<K, V>.LruMap map;


    public SoftLruCache(int maxSize) {
        this.maxSize = maxSize;
        map = new LruMap();
    }

    /* (non-Javadoc)
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {
        map.clear();
    }

    /* (non-Javadoc)
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /* (non-Javadoc)
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    @Override
    public boolean containsValue(Object value) {
        // Collected values appear as null in the values() copy, so containsValue(null) is true
        // while any such key is still mapped.
        return values().contains(value); //可能会很慢
    }

    /* (non-Javadoc)
     * @see java.util.Map#entrySet()
     */
    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet() {
    	// A snapshot HashSet of the cache's own Entry objects; removing from it does not unmap
    	// anything.
    	Set<java.util.Map.Entry<K, V>> set = new HashSet<Map.Entry<K, V>>();
    	Collection<SoftValue> values = map.values();
    	for(SoftValue value:values){
    		Entry entry = value.getEntry();
    		if(entry!=null){
    			set.add(entry);
    		}
    	}
    	return set;
    }

    /* (non-Javadoc)
     * @see java.util.Map#get(java.lang.Object)
     */
    @Override
    public V get(Object key) {
        SoftValue sv = map.get(key);
        if (sv != null) {
            V value = sv.get();
            if (value != null) {
                return value;
            } else {
                // A key whose referent was collected is unmapped on this read and reported as
                // absent, the same as an unknown key.
                map.remove(key);
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see java.util.Map#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.util.Map#keySet()
     */
    @Override
    public Set<K> keySet() {
        // Live view of the internal map, so it can list keys whose values were collected, and
        // removing a key through it calls no onEvict.
        return map.keySet();
    }

    /* (non-Javadoc)
         * @see java.util.Map#put(java.lang.Object, java.lang.Object)
         */
    @Override
    public V put(K key, V value) {
    	// A replaced value gets no onEvict call, and the return is the value passed in, not the
    	// previous one.
    	Entry entry = new Entry(key, value);
        SoftValue sv = new SoftValue(entry);
        map.put(key, sv);
        return value;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> another) {
    	for(java.util.Map.Entry<? extends K, ? extends V> entry:another.entrySet()){
    		K key = entry.getKey();
    		V value = entry.getValue();
    		put(key, value);
    	}
    }

    /* (non-Javadoc)
         * @see java.util.Map#remove(java.lang.Object)
         */
    @Override
    public V remove(Object key) {
        SoftValue sv = map.remove(key);
        V value = null;
        if (sv == null) {
            value =  null;
        } else {
            value =  sv.get();
            // The return is null both for an unknown key and for a collected value; only a live
            // value reaches onEvict.
            if(value!=null){
                 onEvict(value);
            }
        }
        return value;
    }

    /* (non-Javadoc)
     * @see java.util.Map#size()
     */
    @Override
    public int size() {
        // Still counts keys whose values were collected until a get or remove unmaps them.
        return map.size();
    }

    /* (non-Javadoc)
     * @see java.util.Map#values()
     */
    @Override
    public Collection<V> values() {
    	Collection<SoftValue> softValueCollection = map.values();
    	Collection<V> collection = new ArrayList<V>();
    	for(SoftValue softValue: softValueCollection){
    		Entry entry = softValue.getEntry();
    		if(entry!=null){
    			// entry.getValue() is null for a collected referent, so the list can hold nulls.
    			collection.add(entry.getValue());
    		}
    	}
        return collection;
    }

    @Override
    public boolean equals(Object o) {
        // AbstractMap's equals compares size and entrySet, so it reads the current soft values.
        return super.equals(o);
    }
}
