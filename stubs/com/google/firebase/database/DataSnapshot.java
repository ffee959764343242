// Stand-in for Firebase Realtime Database (not served by any registry here): one node of the JSON
// tree. Children come in the database's key order: integer keys first, by value, then the others
// in string order; the elements of a JSON array are keyed by their index.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node == JSONObject.NULL ? null : node;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return node;
    }

    public long getChildrenCount() {
        return node instanceof JSONObject ? ((JSONObject) node).length()
                : node instanceof JSONArray ? ((JSONArray) node).length() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof JSONObject) {
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            keys.sort(DataSnapshot::compareKeys);
            for (String child : keys) {
                children.add(new DataSnapshot(child, ((JSONObject) node).opt(child)));
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), ((JSONArray) node).opt(i)));
            }
        }
        return children;
    }

    private static int compareKeys(String a, String b) {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return Integer.compare(x, y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
