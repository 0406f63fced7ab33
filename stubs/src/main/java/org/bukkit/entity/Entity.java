// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.entity;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private final String name;
    private Location location;
    private Vector velocity = new Vector();
    private boolean onGround;
    private boolean dead;

    public Entity(EntityType type, String name, Location location) {
        this.type = type;
        this.name = name;
        this.location = location.clone();
        location.getWorld().getEntities().add(this);
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location location) {
        this.location = location.clone();
    }

    public void setRotation(float yaw, float pitch) {
        location.setRotation(yaw, pitch);
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public boolean isOnGround() {
        return onGround;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        getWorld().getEntities().remove(this);
    }

    public void tick() {
        location.add(velocity);
        // The ground here is a flat plane at y 64, unlike the server, which checks the actual
        // blocks under the entity.
        onGround = location.getY() <= 64;
        if (onGround) {
            location.setY(64);
            velocity.setY(0).multiply(0.6);
        } else {
            velocity.setY(velocity.getY() - 0.08).multiply(0.98);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s %s pos%s vel%s%s", type, name, location.toVector(), velocity, onGround ? " onGround" : "");
    }
}
