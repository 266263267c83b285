// Stand-in for the Parse SDK: one row of a class, plus the in-memory local datastore
// (pins live for the process).
package com.parse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParseObject {
    /** Local datastore: class name to pinned objects. Guarded by itself. */
    static final Map<String, List<ParseObject>> PINNED = new HashMap<>();

    final String className;
    private final JSONObject data;

    ParseObject(String className, JSONObject data) {
        this.className = className;
        this.data = data;
    }

    String getObjectId() {
        return data.optString("objectId", null);
    }

    public String getString(String key) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : null;
    }

    /** A file value ({"__type":"File","name":...}) comes back as a ParseFile. */
    public Object get(String key) {
        Object value = data.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if ("File".equals(object.optString("__type")) && object.has("name")) {
                return new ParseFile(object.optString("name"));
            }
        }
        return value;
    }

    public boolean hasSameId(ParseObject other) {
        String id = getObjectId();
        return other != null && id != null && id.equals(other.getObjectId());
    }

    /** Pins at once; replaces a pinned object with the same objectId. */
    public void pinInBackground() {
        synchronized (PINNED) {
            List<ParseObject> pinned = PINNED.get(className);
            if (pinned == null) {
                pinned = new ArrayList<>();
                PINNED.put(className, pinned);
            }
            removeSameId(pinned);
            pinned.add(this);
        }
    }

    public void unpin() throws ParseException {
        synchronized (PINNED) {
            List<ParseObject> pinned = PINNED.get(className);
            if (pinned != null) {
                removeSameId(pinned);
            }
        }
    }

    private void removeSameId(List<ParseObject> pinned) {
        for (Iterator<ParseObject> it = pinned.iterator(); it.hasNext(); ) {
            ParseObject other = it.next();
            if (other == this || hasSameId(other)) {
                it.remove();
            }
        }
    }

    /** The value at key as a string, or null when absent. */
    String valueAsString(String key) {
        Object value = data.opt(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }
}
