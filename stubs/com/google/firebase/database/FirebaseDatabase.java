// Stand-in for Firebase Realtime Database (firebase-database is not served): a small tree kept in
// the process, as JSON, whose value listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final JsonObject root = new JsonObject();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized void write(String path, Object value) {
        // A root path gives one empty key, so the value is stored under the key "" here, unlike
        // Firebase, where setValue on the root reference replaces the whole tree.
        String[] keys = path.split("/");
        JsonObject parent = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(parent.get(keys[i]) instanceof JsonObject)) {
                parent.add(keys[i], new JsonObject());
            }
            parent = parent.getAsJsonObject(keys[i]);
        }
        if (value == null) {
            // Removing a parent's last child leaves an empty object here, so a listener on the
            // parent gets a non-null snapshot, unlike Firebase, where an empty place has a null
            // value.
            parent.remove(keys[keys.length - 1]);
        } else {
            parent.add(keys[keys.length - 1], GSON.toJsonTree(value));
        }
        for (Map.Entry<String, ValueEventListener> listener : listeners) {
            if (within(path, listener.getKey()) || within(listener.getKey(), path)) {
                notify(listener.getKey(), listener.getValue());
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new SimpleEntry<>(path, listener));
        notify(path, listener);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.remove(new SimpleEntry<>(path, listener));
    }

    private void notify(String path, ValueEventListener listener) {
        JsonElement value = root;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
            }
        }
        final DataSnapshot snapshot = new DataSnapshot(value == null ? null : value.deepCopy());
        main.post(() -> {
            if (isListening(path, listener)) {
                listener.onDataChange(snapshot);
            }
        });
    }

    private synchronized boolean isListening(String path, ValueEventListener listener) {
        return listeners.contains(new SimpleEntry<>(path, listener));
    }

    /** Whether the place at path lies at or below the place at parent. */
    private static boolean within(String path, String parent) {
        return parent.isEmpty() || (path + "/").startsWith(parent + "/");
    }
}
