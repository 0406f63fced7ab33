// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.entity;

public enum EntityType {
    PLAYER,
    MANNEQUIN,
    ARROW,
    ITEM
}
