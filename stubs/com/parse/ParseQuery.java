// Stand-in for the Parse SDK: runs queries over parse/<ClassName>.json in the files dir,
// or over the in-memory local datastore.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery<T extends ParseObject> {
    private final String className;
    private final Map<String, String> contains = new LinkedHashMap<>();
    private boolean local;

    private ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<T>(className);
    }

    public ParseQuery<T> whereContains(String key, String substring) {
        contains.put(key, substring);
        return this;
    }

    public ParseQuery<T> fromLocalDatastore() {
        local = true;
        return this;
    }

    /** Runs the query now and answers on the main thread. */
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = null;
        ParseException error = null;
        try {
            found = find();
        } catch (ParseException e) {
            error = e;
        }
        final List<T> results = found;
        final ParseException e = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(results, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<T> find() throws ParseException {
        List<ParseObject> rows = local ? pinnedRows() : serverRows();
        List<T> results = new ArrayList<>();
        for (ParseObject row : rows) {
            if (matches(row)) {
                results.add((T) row);
            }
        }
        return results;
    }

    private boolean matches(ParseObject row) {
        for (Map.Entry<String, String> condition : contains.entrySet()) {
            String value = row.valueAsString(condition.getKey());
            if (value == null || !value.contains(condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    private List<ParseObject> pinnedRows() {
        synchronized (ParseObject.PINNED) {
            List<ParseObject> pinned = ParseObject.PINNED.get(className);
            return pinned == null ? new ArrayList<ParseObject>() : new ArrayList<>(pinned);
        }
    }

    /**
     * A class with no JSON file gives an empty result here rather than an error.
     */
    private List<ParseObject> serverRows() throws ParseException {
        File file = new File(Parse.serverDir(), className + ".json");
        List<ParseObject> rows = new ArrayList<>();
        if (!file.exists()) {
            return rows;
        }
        try {
            JSONArray array = new JSONArray(new String(Parse.readFile(file), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                rows.add(new ParseObject(className, object));
            }
        } catch (JSONException | IOException e) {
            throw new ParseException(e);
        }
        return rows;
    }
}
