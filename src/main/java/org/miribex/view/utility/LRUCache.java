package org.miribex.view.utility;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * Map of most recently used objects, backed by an access-ordered LinkedHashMap,
 * which decides which Objects to be discarded
 */
public class LRUCache implements Serializable {
    private int maxSize;
    private Map cache;
    private Hashtable filelist;

    /**
    Initializes the cache with the max size specified.
    @param size cache size, for the number of elements to be remembered
    */
    protected LRUCache(int size) {
        // Remove older objects, if current size exceeds maxSize
        cache = Collections.synchronizedMap(new LinkedHashMap(
                    size + 1, .75F, true) {
                public boolean removeEldestEntry(Map.Entry eldest) {
                    return size() > maxSize;
                }
            });
        maxSize = size;
        filelist = new Hashtable();
    }

    /**
    Gets the object stored for this key
    @param key Key by which the element has been mapped.
    */
    public Object get(Object key) {
        return cache.get(key);
    }

    /**
    Puts the specified object in the cache and maps it with key
    @param key Key by which the element needs to be mapped
    @param value value that needs to be mapped
    @return the value previously mapped with key, or null.
     */
    public Object put(Object key, Object value) {
        System.out.println("size of lrucache = " + cache.size() + " Key=" + key
                               + " Value=" + value);
        return cache.put(key, value);
    }

    /**
    Returns the iterator over the values stored in the cache
    @return Iterator for all values stored in the cache.
    */
    public Iterator values() {
        return cache.values().iterator();
    }

    /**
    Removes an object from the cache.
    @param key Key to be removed
    @return object that has been removed
    */
    public Object remove(Object key) {
        System.out.println("Removing obj " + key);
        return cache.remove(key);
    }

    /**
    Static convevient function to return the LRUCache of this session.
    @param session HttpSession to obtain the LRUCache from.
    @param create if a LRUCache needs to be created.
    @return LRUCache from the session (or null)
    */
    public static synchronized LRUCache getLRUCache(HttpSession session,
        boolean create) {
        LRUCache lruc = (LRUCache) session.getAttribute("LRUCache");
        if (lruc == null && create) { // Create a new lrucache
            System.out.println("Creating LRUCache");
            lruc = new LRUCache(500); // Maximum number of objects that need to
                                        // be stored
            session.setAttribute("LRUCache", lruc);
        }
        return lruc;
    }

    public String toString() {
        Set keys = cache.keySet();
        String retvalue = "LRUC: ";
        String key;
        Object val;
        Object[] keyArray = keys.toArray();
        for (int i = 0; i < keys.size(); i++) {
            key = (String) keyArray[i];
            val = cache.get(key);
            retvalue = retvalue + "[" + key + "," + val + "]";
        }
        return retvalue;
    }

    public Enumeration getFileList() {
        return filelist.keys();
    }

    public void addFile(String file) {
        filelist.put(file, "y");
    }
}
