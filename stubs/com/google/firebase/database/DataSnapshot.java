// Replacement for the Firebase Realtime Database's snapshot (see FirebaseDatabase): the data at a path
// at one moment.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, path));
    }

    /**
     * Returns the stored object itself, so an Integer stays an Integer, where Firebase gives a
     * Long.
     */
    public Object getValue() {
        return value;
    }

    /** Fills a model class's fields, its superclasses' too, from the stored map by their names. */
    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            T model = type.getDeclaredConstructor().newInstance();
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (((Map<?, ?>) value).containsKey(field.getName())) {
                        field.setAccessible(true);
                        field.set(model, ((Map<?, ?>) value).get(field.getName()));
                    }
                }
            }
            return model;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DatabaseException("Can't convert to " + type.getName() + ": " + e);
        }
    }
}
