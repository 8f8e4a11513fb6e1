// Stand-in for Fetch2 (not served): the string extras carried by a request and its download.
package com.tonyodev.fetch2core;

import java.util.HashMap;
import java.util.Map;

public class Extras {
    protected final Map<String, String> map = new HashMap<>();

    public String getString(String key, String defaultValue) {
        String value = map.get(key);
        return value != null ? value : defaultValue;
    }
}
