// Stand-in for Realm's io.realm.Realm: Realm is served only as an Android-native engine with a
// Gradle bytecode transformer, which can't load on the JVM. Each configuration name has one object
// store kept in memory for the life of the process; every instance opened on that name shares it.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Store> STORES = new HashMap<String, Store>();

    private final Store store;
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<RealmChangeListener<Realm>>();

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        // The in-memory store needs no files directory.
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getRealmFileName(), store);
            }
            return new Realm(store);
        }
    }

    /**
     * Realm would throw IllegalStateException for a write outside a transaction; nothing here
     * checks for one.
     */
    public void beginTransaction() {
        // Writes go straight into the store; commitTransaction tells the listeners.
    }

    /**
     * Every listener of every instance on this store runs at once on the committing thread,
     * whereas Realm delivers each on the looper thread that registered it.
     */
    public void commitTransaction() {
        List<Realm> realms;
        synchronized (store) {
            realms = new ArrayList<Realm>(store.listening);
        }
        for (Realm realm : realms) {
            for (RealmChangeListener<Realm> listener : new ArrayList<RealmChangeListener<Realm>>(realm.listeners)) {
                listener.onChange(realm);
            }
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            if (find(object) != null) {
                // Realm throws RealmPrimaryKeyConstraintException here, not
                // IllegalArgumentException.
                throw new IllegalArgumentException("Primary key value already exists: " + keyValue(object));
            }
            E row = copy(object);
            store.rows(object.getClass()).add(row);
            return row;
        }
    }

    /**
     * A class without a primary key is simply added again on each call, whereas Realm throws
     * IllegalArgumentException for it.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (store) {
            List<RealmObject> rows = store.rows(object.getClass());
            E row = copy(object);
            RealmObject old = find(object);
            if (old != null) {
                rows.set(rows.indexOf(old), row);
            } else {
                rows.add(row);
            }
            return row;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        synchronized (store) {
            if (!store.listening.contains(this)) {
                store.listening.add(this);
            }
        }
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        synchronized (store) {
            store.listening.remove(this);
        }
    }

    /**
     * Only drops the listeners: the instance and its store stay usable, whereas Realm throws
     * IllegalStateException when a closed instance is used.
     */
    public void close() {
        removeAllChangeListeners();
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (store) {
            return new ArrayList<E>((List<E>) (List<?>) store.rows(clazz));
        }
    }

    void delete(Class<?> clazz, RealmObject row) {
        synchronized (store) {
            store.rows(clazz).remove(row);
        }
    }

    static Object fieldValue(Object row, String name) {
        try {
            Field field = row.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + name, e);
        }
    }

    private RealmObject find(RealmObject object) {
        Object key = keyValue(object);
        for (RealmObject row : store.rows(object.getClass())) {
            Object rowKey = keyValue(row);
            if (rowKey != null && rowKey.equals(key)) {
                return row;
            }
        }
        return null;
    }

    private static Object keyValue(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return fieldValue(object, field.getName());
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            E row = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(row, field.get(object));
                }
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A Realm class needs a public no-argument constructor", e);
        }
    }

    private static class Store {
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<Class<?>, List<RealmObject>>();
        final List<Realm> listening = new ArrayList<Realm>();

        List<RealmObject> rows(Class<?> clazz) {
            List<RealmObject> rows = tables.get(clazz);
            if (rows == null) {
                rows = new ArrayList<RealmObject>();
                tables.put(clazz, rows);
            }
            return rows;
        }
    }
}
