// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit;

/**
 * Bukkit also has CREATIVE and ADVENTURE.
 */
public enum GameMode {
    SURVIVAL,
    SPECTATOR
}
