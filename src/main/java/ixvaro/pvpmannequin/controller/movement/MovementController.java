/*
 * Turns a bot toward a player and sets its velocity for chasing, backing away, retreating at an
 * angle, W-tapping and jumping. The methods work from the feet positions of bot and target, and
 * each overwrites the bot's velocity or rotation with its result. The horizontal moves always get
 * a vertical part of -0.08. No method keeps state between calls.
 */
package ixvaro.pvpmannequin.controller.movement;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.manager.MannequinManager;

public class MovementController {
    private final PvpMannequinPlugin plugin;

    public MovementController(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
    }

    public void faceTarget(LivingEntity bot, Player target) {
        Vector direction = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        
        // When bot and target stand at the same spot there is no direction, and normalizing a zero
        // vector would give NaN angles.
        if (direction.lengthSquared() < 0.001) return;
        
        direction.normalize();
        
        // Minecraft yaw is 0 toward +Z and 90 toward -X, hence atan2(-x, z): a target due +X gives
        // atan2(-1, 0), which is -90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.getX(), direction.getZ()));
        // Pitch is negative when looking up, so a target above the bot, with positive y, gives a
        // negative angle.
        float pitch = (float) Math.toDegrees(Math.asin(-direction.getY()));
        
        pitch = Math.max(-90, Math.min(90, pitch));
        
        bot.setRotation(yaw, pitch);
    }

    public void faceTargetPredictive(LivingEntity bot, Player target, double leadFactor) {
        Vector toTarget = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        Vector targetVel = target.getVelocity();
        
        // This aims at the target's predicted position: with leadFactor 2 and velocity (0.3, 0,
        // 0), the aim point shifts 0.6 blocks along +X.
        toTarget.add(targetVel.multiply(leadFactor));
        
        if (toTarget.lengthSquared() < 0.001) return;
        
        toTarget.normalize();
        float yaw = (float) Math.toDegrees(Math.atan2(-toTarget.getX(), toTarget.getZ()));
        float pitch = (float) Math.toDegrees(Math.asin(-toTarget.getY()));
        pitch = Math.max(-90, Math.min(90, pitch));
        bot.setRotation(yaw, pitch);
    }

    public void chase(LivingEntity bot, Player target, double speed, MannequinManager.MannequinInstance instance) {
        Vector direction = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        
        // When the positions coincide, +X is used so that normalize never meets a zero vector.
        if (direction.lengthSquared() < 0.001) {
            direction = new Vector(1, 0, 0);
        }
        
        direction = direction.normalize().multiply(speed);
        // The vertical part is replaced with a small downward value, so chasing never lifts the
        // bot.
        direction.setY(-0.08);
        
        bot.setVelocity(direction);
    }

    public void moveTo(LivingEntity bot, Player target, double speed) {
        Vector direction = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        if (direction.lengthSquared() < 0.001) direction = new Vector(1, 0, 0);
        direction = direction.normalize().multiply(speed);
        direction.setY(-0.08);
        bot.setVelocity(direction);
    }

    public void retreat(LivingEntity bot, Player target, double speed) {
        Vector away = bot.getLocation().toVector().subtract(target.getLocation().toVector());
        if (away.lengthSquared() < 0.001) away = new Vector(1, 0, 0);
        away = away.normalize().multiply(speed);
        away.setY(-0.08);
        bot.setVelocity(away);
    }

    public void retreatAngled(LivingEntity bot, Player target, double speed, double angleDegrees) {
        Vector away = bot.getLocation().toVector().subtract(target.getLocation().toVector());
        // The vector is flattened first so that the rotation below works only in the horizontal
        // plane.
        away.setY(0);
        if (away.lengthSquared() < 0.001) away = new Vector(1, 0, 0);

        away.normalize();

        double angleRad = Math.toRadians(angleDegrees);
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);

        // This rotates about the vertical axis: away (1, 0, 0) at 90 degrees becomes (0, 0, 1),
        // and the speed is applied afterwards.
        Vector rotated = new Vector(
                away.getX() * cos - away.getZ() * sin,
                0,
                away.getX() * sin + away.getZ() * cos
        );

        rotated.multiply(speed);
        rotated.setY(-0.08);
        bot.setVelocity(rotated);
    }

    public void wTap(LivingEntity bot, Player target) {
        Vector toward = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        if (toward.lengthSquared() < 0.001) toward = new Vector(1, 0, 0);
        // The speed is a fixed 0.6 and does not depend on difficulty.
        toward = toward.normalize().multiply(0.6);
        toward.setY(-0.08);
        bot.setVelocity(toward);
    }

    public void jump(LivingEntity bot) {
        if (bot.isOnGround()) {
            // This replaces the whole velocity, so the bot loses its horizontal momentum when it
            // jumps.
            bot.setVelocity(new Vector(0, 0.42, 0));
        }
    }
    
    public void jumpDirectional(LivingEntity bot, Vector direction) {
        if (bot.isOnGround()) {
            // normalize changes the caller's vector. If direction has a vertical part, that part
            // shares the unit length, so the horizontal speed ends up below 0.3.
            Vector jumpVel = direction.normalize().multiply(0.3);
            jumpVel.setY(0.42);
            bot.setVelocity(jumpVel);
        }
    }
}
