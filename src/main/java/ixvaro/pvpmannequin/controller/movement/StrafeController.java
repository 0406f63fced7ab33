/*
 * Moves a bot around its target on each call by setting its velocity. It either weaves side to
 * side or circles, and turns the bot toward the target after each move. When the difficulty cannot
 * strafe, the bot walks straight at the target instead. Each bot's StrafeData is keyed by UUID and
 * re-rolls pattern and direction after a difficulty-dependent interval.
 */
package ixvaro.pvpmannequin.controller.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import ixvaro.pvpmannequin.util.BotDifficulty;

public class StrafeController {
    private final Random random = new Random();
    private final Map<UUID, StrafeData> strafeData = new HashMap<>();

    private static class StrafeData {
        long lastDirectionChange = 0;
        /**
         * Either +1 or -1; it picks which side the sideways vector points to.
         */
        int direction = 1;
        int pattern = 0; // 0=ad strafe, 1=circle strafe
    }

    public void strafe(LivingEntity bot, Player target, BotDifficulty difficulty, double distance) {
        if (!difficulty.canStrafe()) {
            simpleApproach(bot, target, difficulty.getMoveSpeed());
            return;
        }

        UUID botId = bot.getUniqueId();
        StrafeData data = strafeData.computeIfAbsent(botId, k -> new StrafeData());

        long now = System.currentTimeMillis();

        // The intervals are 2500, 1500, 800 and 500 ms from EASY to MONSTER. A re-roll can land on
        // the same pattern and direction again.
        if (now - data.lastDirectionChange > getPatternDuration(difficulty)) {
            data.pattern = random.nextInt(2);
            data.direction = random.nextBoolean() ? 1 : -1;
            data.lastDirectionChange = now;
        }

        switch (data.pattern) {
            case 0:
                adStrafe(bot, target, difficulty, distance, data);
                break;
            case 1:
                circleStrafe(bot, target, difficulty, distance, data);
                break;
        }
    }

    private void adStrafe(LivingEntity bot, Player target, BotDifficulty difficulty, double distance, StrafeData data) {
        Vector toTarget = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        toTarget.setY(0);

        if (toTarget.lengthSquared() < 0.001) {
            toTarget = new Vector(1, 0, 0);
        }

        toTarget.normalize();

        // (-z, 0, x) is the unit vector toward the target turned 90 degrees in the horizontal
        // plane.
        Vector strafe = new Vector(-toTarget.getZ(), 0, toTarget.getX()).multiply(data.direction);

        long time = System.currentTimeMillis();
        // sin(t/200) changes sign about every 628 ms (200 times pi), so the side flips on that
        // clock regardless of the rolled direction.
        double oscillation = Math.sin(time / 200.0);
        if (oscillation < 0) {
            strafe.multiply(-1);
        }

        double speed = difficulty.getMoveSpeed() * 0.8;
        // The forward share is 0.7 beyond 2.5 blocks and 0.2 inside; the sideways share is 0.5.
        // With a speed of 0.24, a far bot gets 0.168 forward and 0.12 sideways.
        double forwardWeight = distance > 2.5 ? 0.7 : 0.2;

        Vector velocity = toTarget.clone().multiply(speed * forwardWeight).add(strafe.multiply(speed * 0.5));

        velocity.setY(-0.08);
        bot.setVelocity(velocity);

        smoothFaceTarget(bot, target, difficulty);
    }

    private void circleStrafe(LivingEntity bot, Player target, BotDifficulty difficulty, double distance, StrafeData data) {
        Vector toTarget = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        toTarget.setY(0);

        if (toTarget.lengthSquared() < 0.001) {
            toTarget = new Vector(1, 0, 0);
        }

        // Horizontal distance, since Y was zeroed. It is 1 when the fallback vector is used.
        double targetDist = toTarget.length();
        toTarget.normalize();

        Vector tangent = new Vector(-toTarget.getZ(), 0, toTarget.getX()).multiply(data.direction);

        double speed = difficulty.getMoveSpeed() * 0.8;
        // Pulls toward a 2.5 block orbit: +0.2 inward at 3.5 blocks and -0.1 outward at 2.0
        // blocks. The tangent on top of it runs at full speed.
        double distanceFactor = (targetDist - 2.5) * 0.2;

        Vector adjustment = toTarget.clone().multiply(distanceFactor);

        Vector velocity = tangent.multiply(speed).add(adjustment);
        velocity.setY(-0.08);

        bot.setVelocity(velocity);

        smoothFaceTarget(bot, target, difficulty);
    }

    private void smoothFaceTarget(LivingEntity bot, Player target, BotDifficulty difficulty) {
        Vector direction = target.getLocation().toVector().subtract(bot.getLocation().toVector());

        if (direction.lengthSquared() < 0.001) return;

        // Yaw 0 faces +Z, and a target along +X gives -90. Pitch is positive when the target is
        // below the bot.
        float targetYaw = (float) Math.toDegrees(Math.atan2(-direction.getX(), direction.getZ()));
        float targetPitch = (float) Math.toDegrees(Math.asin(-direction.getY() / direction.length()));

        targetPitch = Math.max(-90, Math.min(90, targetPitch));

        float currentYaw = bot.getLocation().getYaw();
        float yawDiff = targetYaw - currentYaw;

        while (yawDiff > 180) yawDiff -= 360;
        while (yawDiff < -180) yawDiff += 360;

        // Wrapping the difference into -180..180 makes the turn take the short way. From yaw 170
        // toward -170 the raw -340 becomes 20, giving 178 for MONSTER and 182 otherwise. Pitch is
        // set straight to the target value.
        float interpolation = difficulty == BotDifficulty.MONSTER ? 0.4f : 0.6f;

        float newYaw = currentYaw + yawDiff * interpolation;

        bot.setRotation(newYaw, targetPitch);
    }

    /**
     * Normalizes the full 3D offset before replacing Y, so a height difference lowers the
     * horizontal speed below 0.8 times moveSpeed.
     */
    private void simpleApproach(LivingEntity bot, Player target, double speed) {
        Vector toTarget = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        if (toTarget.lengthSquared() < 0.001) {
            toTarget = new Vector(1, 0, 0);
        }
        toTarget = toTarget.normalize().multiply(speed * 0.8);
        toTarget.setY(-0.08);
        bot.setVelocity(toTarget);
    }

    private long getPatternDuration(BotDifficulty difficulty) {
        return switch (difficulty) {
            case EASY -> 2500;
            case NORMAL -> 1500;
            case HARD -> 800;
            case MONSTER -> 500;
        };
    }
}
