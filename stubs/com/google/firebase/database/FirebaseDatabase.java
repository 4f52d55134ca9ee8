// Replacement for the Firebase Realtime Database, which no registry here serves: one in-memory JSON-like
// tree a process (maps, strings, booleans, numbers), children in key order, with value and child
// listeners whose events are delivered on the main looper, as Firebase delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object NOTHING_DELIVERED = new Object();
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object get(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    void set(String path, Object value) {
        root = put(root, segments(path), 0, normalize(value));
        // Each write only posts a dispatch, so writes made before the looper runs reach listeners
        // as one net change, where Firebase raises events for every write.
        post();
    }

    /** Copies the maps along the path, so that the snapshots already handed out never change. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A map becomes a sorted map of its non-empty entries; an empty map is nothing, as in Firebase. */
    private static Object normalize(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        // Stored maps are sorted TreeMaps, where Firebase's getValue gives unordered HashMaps and
        // can turn number-keyed maps into lists; here they stay maps.
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) {
                map.put(entry.getKey().toString(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    void register(String path, Object listener, boolean children) {
        registrations.add(new Registration(new DatabaseReference(this, path), listener, children));
        post();
    }

    /**
     * Removes the listener from every path it was added at, where Firebase removes it only from
     * the reference it is called on.
     */
    void unregister(Object listener, boolean children) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.children == children) {
                it.remove();
            }
        }
    }

    private void post() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    /** Tells each listener what changed at its path since it was last told. */
    private void dispatch() {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!registrations.contains(registration)) {
                continue;
            }
            Object now = get(root, registration.ref.path);
            Object before = registration.delivered;
            registration.delivered = now;
            if (Objects.equals(now, before)) {
                continue;
            }
            if (!registration.children) {
                ((ValueEventListener) registration.listener).onDataChange(new DataSnapshot(registration.ref, now));
            } else {
                dispatchChildren((ChildEventListener) registration.listener, registration.ref,
                        before instanceof Map ? (Map<String, Object>) before : new TreeMap<String, Object>(),
                        now instanceof Map ? (Map<String, Object>) now : new TreeMap<String, Object>());
            }
        }
    }

    private static void dispatchChildren(ChildEventListener listener, DatabaseReference ref,
                                         Map<String, Object> before, Map<String, Object> now) {
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!now.containsKey(entry.getKey())) {
                listener.onChildRemoved(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
            }
        }
        String previousKey = null;
        for (Map.Entry<String, Object> entry : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
            if (!before.containsKey(entry.getKey())) {
                listener.onChildAdded(snapshot, previousKey);
            } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                listener.onChildChanged(snapshot, previousKey);
            }
            previousKey = entry.getKey();
        }
    }

    private static class Registration {
        final DatabaseReference ref;
        final Object listener;
        final boolean children;
        Object delivered = NOTHING_DELIVERED;

        Registration(DatabaseReference ref, Object listener, boolean children) {
            this.ref = ref;
            this.listener = listener;
            this.children = children;
        }
    }
}
