// Stand-in for Realm's io.realm.RealmConfiguration: Realm is served only as an Android-native
// engine with a Gradle bytecode transformer, which can't load on the JVM. Only the name matters:
// it picks the in-memory store.
package io.realm;

public class RealmConfiguration {

    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    String getRealmFileName() {
        return name;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder deleteRealmIfMigrationNeeded() {
            // The in-memory store has no schema versions to migrate.
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
