// Stand-in for the AVOSCloud SDK's AVObject: a record whose saves are kept in memory instead of the cloud.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject {

    private static final List<AVObject> saved = new ArrayList<>();

    private final String className;
    private final Map<String, Object> fields = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        return (String) fields.get(key);
    }

    /**
     * Stores the object and answers done(null) later on the main thread.
     */
    public void saveInBackground(final SaveCallback callback) {
        synchronized (saved) {
            saved.add(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    /** A copy of every object saved so far, oldest first. */
    public static List<AVObject> savedObjects() {
        synchronized (saved) {
            return new ArrayList<>(saved);
        }
    }
}
