/*
 * Decides when a bot may strike and carries out the strike in timed steps. canAttack compares
 * against a per-bot timestamp that executeAttack writes. executeAttack turns the bot to face the
 * target and may jump for a critical hit. It then schedules a swing and, one tick later, a hit,
 * checking the distance again before each. Per-bot state is kept in maps keyed by the entity's
 * UUID.
 */
package ixvaro.pvpmannequin.controller.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.util.BotDifficulty;

public class AttackController {
    private final PvpMannequinPlugin plugin;
    private final Random random = new Random();
    private final Map<UUID, Long> lastAttack = new HashMap<>();
    private final Map<UUID, Integer> comboCount = new HashMap<>();
    private final Map<UUID, Long> lastSwing = new HashMap<>();

    public AttackController(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isTargetSwinging(Player target) {
        // getAttackCooldown reports the player's attack charge from 0 to 1, so a value under 0.85
        // means the player swung within the last few ticks.
        return target.getAttackCooldown() < 0.85;
    }

    public boolean canAttack(LivingEntity bot, BotDifficulty difficulty) {
        Long last = lastAttack.get(bot.getUniqueId());
        long cooldown = difficulty.getAttackCooldown();
        
        if (difficulty == BotDifficulty.MONSTER) {
            // MONSTER takes 80 ms off the cooldown but never goes below 120 ms: a base of 300
            // becomes 220, while 180 becomes 120 rather than 100.
            cooldown = Math.max(cooldown - 80, 120);
        }
        
        // A bot with no recorded attack may attack at once.
        return last == null || System.currentTimeMillis() - last >= cooldown;
    }

    public void executeAttack(LivingEntity bot, Player target, BotDifficulty difficulty, double distance) {
        if (distance >= 3.0) return;

        plugin.getMannequinManager().getCombatController().getMovement().faceTarget(bot, target);

        boolean shouldCrit = shouldCrit(bot, difficulty);
        
        if (shouldCrit && bot.isOnGround() && distance < 2.5) {
            plugin.getMannequinManager().getCombatController().getMovement().jump(bot);
        }

        // The delay is in server ticks. A crit waits 3 ticks, which gives the jump above time to
        // lift the bot before the swing.
        long swingDelay = shouldCrit ? 3 : 1;

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (bot.isDead() || target.isDead()) return;
            
            double currentDist = bot.getLocation().distance(target.getLocation());
            // The distance is measured again because either entity may have moved during the
            // delay; 3.5 allows a little more reach than the 3.0 entry check.
            if (currentDist < 3.5) {
                plugin.getMannequinManager().swingArm(bot, true);
                lastSwing.put(bot.getUniqueId(), System.currentTimeMillis());
                
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (!bot.isDead() && !target.isDead()) {
                        double hitDist = bot.getLocation().distance(target.getLocation());
                        if (hitDist < 3.2) {
                            plugin.getMannequinManager().attackEntity(bot, target);

                            int combo = comboCount.getOrDefault(bot.getUniqueId(), 0);
                            comboCount.put(bot.getUniqueId(), combo + 1);
                            // The counter runs 1, 2, 3 and then back to 0: when the stored value
                            // was already 3, it is written as 4 and immediately reset.
                            if (combo > 2) comboCount.put(bot.getUniqueId(), 0);
                        }
                    }
                }, 1L);
            }
        }, swingDelay);

        // The time is recorded when the attack is scheduled, not when the hit lands. The cooldown
        // therefore counts from this call even if the delayed hit never happens.
        lastAttack.put(bot.getUniqueId(), System.currentTimeMillis());
    }

    private boolean shouldCrit(LivingEntity bot, BotDifficulty difficulty) {
        if (difficulty == BotDifficulty.EASY) return false;
        if (difficulty == BotDifficulty.NORMAL) return random.nextDouble() < 0.5;
        if (difficulty == BotDifficulty.HARD) return random.nextDouble() < 0.75;
        // Any difficulty other than the three above, MONSTER included, crits 90% of the time.
        return random.nextDouble() < 0.9;
    }

    public void resetCombo(LivingEntity bot) {
        comboCount.put(bot.getUniqueId(), 0);
    }
}
