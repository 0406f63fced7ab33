// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity implements ProjectileSource {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private double health = 20;
    private Pose pose = Pose.STANDING;

    public LivingEntity(EntityType type, String name, Location location) {
        super(type, name, location);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(20));
        attributes.put(Attribute.MOVEMENT_SPEED, new AttributeInstance(0.1));
        attributes.put(Attribute.KNOCKBACK_RESISTANCE, new AttributeInstance(0));
        attributes.put(Attribute.ATTACK_KNOCKBACK, new AttributeInstance(0));
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    /**
     * There is no range check here, whereas Bukkit throws IllegalArgumentException for health
     * below zero or above max health.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    public void damage(double amount, Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getPluginManager().callEvent(event);
        health = Math.max(0, health - event.getDamage());
        if (health == 0) {
            remove();
        }
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public Location getEyeLocation() {
        return getLocation().add(new Vector(0, 1.62, 0));
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isSneaking() {
        return pose == Pose.SNEAKING;
    }

    /**
     * Empty in this stub; on a server this plays the arm swing animation to nearby players.
     */
    public void swingMainHand() {
    }

    public void swingOffHand() {
    }

    @Override
    public String toString() {
        return super.toString() + String.format(Locale.ROOT, " hp %.1f/%.1f %s%s", health,
                getAttribute(Attribute.MAX_HEALTH).getBaseValue(), pose, equipment);
    }
}
