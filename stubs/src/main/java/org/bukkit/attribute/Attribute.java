// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH,
    MOVEMENT_SPEED,
    KNOCKBACK_RESISTANCE,
    ATTACK_KNOCKBACK
}
