// Stand-in for Realm's io.realm.RealmChangeListener: Realm is served only as an Android-native
// engine with a Gradle bytecode transformer, which can't load on the JVM.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
