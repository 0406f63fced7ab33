// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.entity;

public enum Pose {
    STANDING,
    SNEAKING,
    SWIMMING,
    FALL_FLYING,
    SLEEPING
}
