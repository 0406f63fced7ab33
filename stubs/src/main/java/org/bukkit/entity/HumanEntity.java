// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends LivingEntity {
    public HumanEntity(String name, Location location) {
        super(EntityType.PLAYER, name, location);
    }
}
