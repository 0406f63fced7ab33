// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    KNOCKBACK;

    public NamespacedKey getKey() {
        return new NamespacedKey(name().toLowerCase());
    }
}
