// Stand-in for Fetch2 (not served): extras that can be filled before a request is queued.
package com.tonyodev.fetch2core;

public class MutableExtras extends Extras {
    public void putString(String key, String value) {
        map.put(key, value);
    }
}
