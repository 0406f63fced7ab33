// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;

public class ProjectileHitEvent {
    private final Projectile entity;
    private final Entity hitEntity;

    public ProjectileHitEvent(Projectile entity, Entity hitEntity) {
        this.entity = entity;
        this.hitEntity = hitEntity;
    }

    public Projectile getEntity() {
        return entity;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }
}
