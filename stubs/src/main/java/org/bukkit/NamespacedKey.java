// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit;

public class NamespacedKey {
    private final String key;

    public NamespacedKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
