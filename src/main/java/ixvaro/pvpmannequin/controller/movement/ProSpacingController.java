/*
 * Sets a bot's velocity on each call from its distance to a target player and the difficulty's
 * skills, to keep it at fighting range. Each bot has a SpacingData keyed by its UUID. Each bot
 * also has a knockback deadline, set by registerHit and registerKnockback. handleProSpacing
 * checks, in order: the knockback window, a timed re-roll of the spacing state, an active retreat,
 * an incoming attack, and then the move for the current state. Most moves zero the vertical part
 * of the direction and then set a small downward Y of -0.08.
 */
package ixvaro.pvpmannequin.controller.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.util.BotDifficulty;

public class ProSpacingController {
    private final PvpMannequinPlugin plugin;
    private final Random random = new Random();

    private final Map<UUID, SpacingData> spacingData = new HashMap<>();
    private final Map<UUID, Long> lastHitTime = new HashMap<>();
    private final Map<UUID, Vector> lastKnockback = new HashMap<>();
    /**
     * Per-bot end time in epoch milliseconds. While the current time is before it,
     * handleProSpacing only runs knockback recovery. A later registerHit (+250 ms) or
     * registerKnockback (+300 ms) overwrites the earlier deadline rather than adding to it.
     */
    private final Map<UUID, Long> knockbackEndTime = new HashMap<>();

    public ProSpacingController(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Per-bot spacing state. updateSpacingState re-rolls spacingState. registerHit sets the
     * retreat flag and handleRetreat clears it once 400 ms have passed.
     */
    private static class SpacingData {
        long lastSpacingChange = 0;
        int spacingState = 0; // 0=optimal, 1=aggressive, 2=back off
        boolean isRetreating = false;
        long retreatStart = 0;
    }

    /**
     * Takes the precomputed bot-to-target distance. Each branch that returns skips every later
     * branch for this call, so a knockback window, retreat or attack reaction fully replaces
     * normal spacing.
     */
    public void handleProSpacing(LivingEntity bot, Player target, BotDifficulty difficulty, double distance) {
        UUID botId = bot.getUniqueId();
        SpacingData data = spacingData.computeIfAbsent(botId, k -> new SpacingData());
        long now = System.currentTimeMillis();

        // While in knockback, only dampen it and drift toward the target
        if (isInKnockback(botId, now)) {
            handleKnockbackRecovery(bot, target, difficulty);
            return;
        }

        // Only change spacing state every 600-1000ms
        if (now - data.lastSpacingChange > 600 + random.nextInt(400)) {
            // The threshold is drawn again on every call, so the re-roll fires once the gap passes
            // a fresh random value between 600 and 999 ms, not at a fixed period.
            updateSpacingState(data, distance, difficulty.getSpacingSkill());
            data.lastSpacingChange = now;
        }

        // Handle retreating after being hit
        if (data.isRetreating) {
            handleRetreat(bot, target, data, difficulty);
            return;
        }

        // Check for incoming attacks
        if (target.getAttackCooldown() < 0.85 && distance < 2.2) {
            // getAttackCooldown is the target's attack charge from 0 to 1. Below 0.85 within 2.2
            // blocks, the player is still recharging up close. Returning here skips the spacing
            // move even when the reaction roll fails.
            handleIncomingAttack(bot, target, data, difficulty, distance);
            return;
        }

        // Execute spacing based on state
        switch (data.spacingState) {
            case 0: // Optimal range
                maintainOptimalRange(bot, target, difficulty, distance);
                break;
            case 1: // Aggressive W-tap
                aggressiveWTap(bot, target, difficulty, distance);
                break;
            case 2: // Back off
                slightBackOff(bot, target, difficulty, distance);
                break;
        }

        // Emergency escape if too close
        if (distance < 1.5) {
            // Runs after the state move, and its setVelocity replaces that move's velocity. Under
            // 1.5 blocks the escape therefore decides this tick's motion.
            emergencyEscape(bot, target, difficulty);
        }
    }

    /**
     * A bot with no entry has never been hit, so it returns false.
     */
    private boolean isInKnockback(UUID botId, long now) {
        Long endTime = knockbackEndTime.get(botId);
        return endTime != null && now < endTime;
    }

    /**
     * Sets velocity to the current velocity reversed and scaled to 30%, plus a small horizontal
     * pull toward the target. Example: velocity (0.5, 0.3, 0), getMoveSpeed() of 0.3 and target
     * along +Z give a pull of 0.045. The result is (-0.15, -0.08, 0.045).
     */
    private void handleKnockbackRecovery(LivingEntity bot, Player target, BotDifficulty difficulty) {
        Vector velocity = bot.getVelocity();
        // Below a speed of 0.1 the bot is left alone for this call, even though the knockback
        // window is still open.
        if (velocity.lengthSquared() < 0.01) return; // No knockback active

        // Slightly adjust to recover quickly
        double recoverySpeed = difficulty.getMoveSpeed() * 0.5;
        Vector toTarget = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        toTarget.setY(0);
        // When bot and target share a column, the pull stays the raw near-zero vector instead of
        // being normalized, so it adds almost nothing.
        if (toTarget.lengthSquared() > 0.001) {
            toTarget.normalize().multiply(recoverySpeed * 0.3);
        }

        Vector counterVelocity = velocity.clone().multiply(-0.3).add(toTarget);
        counterVelocity.setY(-0.08);
        bot.setVelocity(counterVelocity);
    }

    /**
     * Distance wins over the roll. Under 1.5 blocks the state is always back-off; otherwise skill
     * times 0.4 is the chance of aggressive mode.
     */
    private void updateSpacingState(SpacingData data, double distance, double skill) {
        double rand = random.nextDouble();

        if (distance < 1.5) {
            data.spacingState = 2; // Too close, create space
        } else if (rand < skill * 0.4) {
            data.spacingState = 1; // Aggressive mode (20% at skill 0.5)
        } else {
            data.spacingState = 0; // Optimal range
        }
    }

    private void handleIncomingAttack(LivingEntity bot, Player target, SpacingData data, BotDifficulty difficulty, double distance) {
        // Pro bots sometimes react to attacks
        double reactionRoll = random.nextDouble();

        // The chance to react is reactionSkill times 0.7, for example 0.56 at skill 0.8. A failed
        // roll leaves the bot's velocity as it was.
        if (reactionRoll < difficulty.getReactionSkill() * 0.7) {
            // Quick reaction - back off immediately
            Vector back = bot.getLocation().toVector().subtract(target.getLocation().toVector());
            back.setY(0);

            // Skips the push when both stand at the same horizontal spot, since a zero vector has
            // no direction to normalize.
            if (back.lengthSquared() > 0.001) {
                back.normalize().multiply(0.35);
                back.setY(-0.08);
                bot.setVelocity(back);
            }
        }
    }

    private void maintainOptimalRange(LivingEntity bot, Player target, BotDifficulty difficulty, double distance) {
        // Target combat range is 2.2 blocks
        double diff = distance - 2.2;

        Vector toTarget = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        toTarget.setY(0);

        if (toTarget.lengthSquared() < 0.001) {
            toTarget = new Vector(1, 0, 0);
        }

        toTarget.normalize();

        // Gentle adjustments to maintain range
        double speed = difficulty.getMoveSpeed() * 0.7;
        // Speed toward the target is half the gap to 2.2 blocks, clamped to plus or minus 0.7
        // times moveSpeed; negative values step away. With moveSpeed 0.3 the cap is 0.21. At 3.2
        // blocks the half gap of 0.5 is clamped to 0.21 forward, and at 2.0 blocks it is -0.1, a
        // step back.
        double adjustment = Math.max(-speed, Math.min(speed, diff * 0.5));

        Vector velocity = toTarget.multiply(adjustment);
        velocity.setY(-0.08);

        bot.setVelocity(velocity);
    }

    /**
     * Beyond 2.5 blocks it chases at 0.9 times moveSpeed. Inside that range it steps back at a
     * fixed 0.25, whatever the difficulty.
     */
    private void aggressiveWTap(LivingEntity bot, Player target, BotDifficulty difficulty, double distance) {
        // Aggressive forward movement
        if (distance > 2.5) {
            // Too far - chase aggressively
            Vector toTarget = target.getLocation().toVector().subtract(bot.getLocation().toVector());
            toTarget.setY(0);
            toTarget.normalize().multiply(difficulty.getMoveSpeed() * 0.9);
            toTarget.setY(-0.08);
            bot.setVelocity(toTarget);
        } else {
            // In range - quick W-tap
            Vector back = bot.getLocation().toVector().subtract(target.getLocation().toVector());
            back.setY(0);
            if (back.lengthSquared() < 0.001) back = new Vector(1, 0, 0);
            back.normalize().multiply(0.25); // Quick tap back
            back.setY(-0.08);
            bot.setVelocity(back);
        }
    }

    private void slightBackOff(LivingEntity bot, Player target, BotDifficulty difficulty, double distance) {
        // Create space when too close
        Vector back = bot.getLocation().toVector().subtract(target.getLocation().toVector());
        back.setY(0);

        if (back.lengthSquared() < 0.001) {
            back = new Vector(1, 0, 0);
        }

        back.normalize().multiply(0.3);
        back.setY(-0.08);
        bot.setVelocity(back);
    }

    /**
     * Runs away at full moveSpeed until 400 ms after retreatStart. The call that finds the window
     * over clears the flag and sets no velocity, so spacing resumes on the next call.
     */
    private void handleRetreat(LivingEntity bot, Player target, SpacingData data, BotDifficulty difficulty) {
        long retreatTime = System.currentTimeMillis() - data.retreatStart;

        if (retreatTime > 400) { // Retreat for 400ms max
            data.isRetreating = false;
            return;
        }

        // Move away from target
        Vector away = bot.getLocation().toVector().subtract(target.getLocation().toVector());
        away.setY(0);

        if (away.lengthSquared() < 0.001) {
            away = new Vector(1, 0, 0);
        }

        away.normalize().multiply(difficulty.getMoveSpeed());
        away.setY(-0.08);
        bot.setVelocity(away);
    }

    /**
     * When the two positions coincide, a random horizontal direction is used so the bot still
     * separates.
     */
    private void emergencyEscape(LivingEntity bot, Player target, BotDifficulty difficulty) {
        // Too close - immediate escape needed
        Vector away = bot.getLocation().toVector().subtract(target.getLocation().toVector());
        away.setY(0);

        if (away.lengthSquared() < 0.001) {
            away = new Vector(Math.random() - 0.5, 0, Math.random() - 0.5);
        }

        away.normalize().multiply(0.4);

        // Pro bots sometimes jump for safety
        if (bot.isOnGround() && random.nextDouble() < 0.5) {
            // A Y of 0.42 makes the bot jump. It happens on half the rolls and only while the bot
            // stands on the ground.
            away.setY(0.42);
        } else {
            away.setY(-0.08);
        }

        bot.setVelocity(away);
    }

    /**
     * Example: a hit at time t opens knockback until t+250 and a retreat until t+400, so retreat
     * moves run only in roughly the last 150 ms. A bot that has not yet passed through
     * handleProSpacing has no SpacingData, so it gets the knockback window but no retreat.
     */
    public void registerHit(LivingEntity bot) {
        UUID botId = bot.getUniqueId();
        lastHitTime.put(botId, System.currentTimeMillis());
        knockbackEndTime.put(botId, System.currentTimeMillis() + 250); // 250ms knockback duration

        SpacingData data = spacingData.get(botId);
        if (data != null) {
            data.isRetreating = true;
            data.retreatStart = System.currentTimeMillis();
        }
    }

    /**
     * Sets a 300 ms knockback window that replaces any deadline from registerHit. It does not
     * start a retreat.
     */
    public void registerKnockback(LivingEntity bot, Vector knockback) {
        UUID botId = bot.getUniqueId();
        lastKnockback.put(botId, knockback);
        knockbackEndTime.put(botId, System.currentTimeMillis() + 300);
    }
}
