// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.util.Vector;

public class Arrow extends Projectile {
    public Arrow(LivingEntity shooter, Location location, Vector velocity) {
        super(EntityType.ARROW, shooter, location);
        setVelocity(velocity);
    }

    public double getDamage() {
        return 2.0;
    }

    /**
     * Always false in this stub, unlike Bukkit, where an arrow can be critical and setCritical
     * changes it.
     */
    public boolean isCritical() {
        return false;
    }

    @Override
    public void tick() {
        Vector from = getLocation().toVector();
        Vector path = getVelocity();
        super.tick();
        for (Entity entity : getWorld().getEntities()) {
            if (entity instanceof LivingEntity living && entity != getShooter()) {
                Vector center = entity.getLocation().toVector().add(new Vector(0, 0.9, 0));
                double t = Math.max(0, Math.min(1, center.clone().subtract(from).dot(path) / path.lengthSquared()));
                if (from.clone().add(path.clone().multiply(t)).distance(center) <= 1) {
                    Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(this, living));
                    living.damage(getDamage(), this);
                    remove();
                    return;
                }
            }
        }
        if (isOnGround()) {
            remove();
        }
    }
}
