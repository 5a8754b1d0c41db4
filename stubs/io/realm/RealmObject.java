// Stand-in for Realm's io.realm.RealmObject: Realm is served only as an Android-native engine with
// a Gradle bytecode transformer, which can't load on the JVM. Rows are plain objects here.
package io.realm;

public abstract class RealmObject {
}
