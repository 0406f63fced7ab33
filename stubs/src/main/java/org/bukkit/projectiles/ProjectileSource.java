// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
