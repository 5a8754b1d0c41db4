// Stand-in for Realm's io.realm.annotations.PrimaryKey: Realm is served only as an Android-native
// engine with a Gradle bytecode transformer, which can't load on the JVM. Kept at run time so the
// in-memory store can find the key field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
