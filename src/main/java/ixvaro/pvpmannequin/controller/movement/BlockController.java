/*
 * Chooses how a bot reacts when its target swings: a block-hit, a timed shield block, or a
 * backward hop. handleDefense waits a reaction delay scaled by difficulty, rolls once, and picks a
 * branch. startBlocking and stopBlocking keep the blocking flag, the start time and the crouching
 * or standing pose in step, and startBlocking schedules its own stopBlocking. When the target is
 * not swinging, handleDefense drops a block that has been held for more than 200 ms.
 */
package ixvaro.pvpmannequin.controller.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.util.BotDifficulty;

public class BlockController {
    private final PvpMannequinPlugin plugin;
    private final Map<UUID, Boolean> isBlocking = new HashMap<>();
    private final Map<UUID, Long> lastBlockHit = new HashMap<>();
    private final Map<UUID, Long> blockStartTime = new HashMap<>();

    public BlockController(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
    }

    public void handleDefense(LivingEntity bot, Player target, BotDifficulty difficulty, boolean targetSwinging) {
        if (!targetSwinging) {
            // A missing start time counts as 0, so the elapsed time is huge and the block is
            // dropped.
            if (isBlocking(bot) && System.currentTimeMillis() - blockStartTime.getOrDefault(bot.getUniqueId(), 0L) > 200) {
                stopBlocking(bot);
            }
            return;
        }

        // The result is in milliseconds: reaction skill 1 gives 50, skill 0 gives 200 and skill
        // 0.5 gives 125.
        double reactionTime = 50 + (1.0 - difficulty.getReactionSkill()) * 150;
        
        // The delay below divides by 50 ms per tick and truncates, so 125 ms becomes 2 ticks and
        // 50 ms becomes 1.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (bot.isDead()) return;

            boolean hasShield = hasShield(bot);
            // One roll serves every branch: below 0.6 it allows block-hitting and below 0.4 it
            // allows spacing. So a bot without a shield that can space still dodges on a roll of
            // 0.3.
            double reaction = Math.random();

            if (difficulty.canBlockHit() && hasShield && reaction < 0.6) {
                if (shouldBlockHit(bot, difficulty)) {
                    executeBlockHit(bot, target);
                } else {
                    startBlocking(bot, 6);
                }
            } else if (difficulty.canSpace() && reaction < 0.4) {
                dodgeBack(bot, target, difficulty);
            } else if (hasShield) {
                startBlocking(bot, 8);
            }
        }, (long)(reactionTime / 50));
    }

    private boolean shouldBlockHit(LivingEntity bot, BotDifficulty difficulty) {
        Long last = lastBlockHit.get(bot.getUniqueId());
        // A bot gets at most one block-hit per 500 ms; inside that window the caller falls back to
        // a 6-tick block.
        if (last != null && System.currentTimeMillis() - last < 500) return false;
        
        return difficulty == BotDifficulty.HARD || difficulty == BotDifficulty.MONSTER;
    }

    private void executeBlockHit(LivingEntity bot, Player target) {
        // The stop scheduled by this 2-tick block and the task below both fire two ticks from now.
        startBlocking(bot, 2);
        
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (bot.isDead()) return;
            
            stopBlocking(bot);
            plugin.getMannequinManager().swingArm(bot, true);
            
            // The swing always happens, but the hit only lands if the target is still under 3
            // blocks away after the delay.
            if (bot.getLocation().distance(target.getLocation()) < 3.0) {
                plugin.getMannequinManager().attackEntity(bot, target);
            }
        }, 2L);

        lastBlockHit.put(bot.getUniqueId(), System.currentTimeMillis());
    }

    public boolean isBlocking(LivingEntity bot) {
        // Bots with no entry here count as not blocking.
        return isBlocking.getOrDefault(bot.getUniqueId(), false);
    }

    private void startBlocking(LivingEntity bot, long duration) {
        isBlocking.put(bot.getUniqueId(), true);
        blockStartTime.put(bot.getUniqueId(), System.currentTimeMillis());
        plugin.getMannequinManager().setPose(bot, "crouching");

        // The duration is in ticks, and the stop is scheduled unconditionally.
        Bukkit.getScheduler().runTaskLater(plugin, () -> stopBlocking(bot), duration);
    }

    public void stopBlocking(LivingEntity bot) {
        isBlocking.put(bot.getUniqueId(), false);
        plugin.getMannequinManager().setPose(bot, "standing");
    }

    private void dodgeBack(LivingEntity bot, Player target, BotDifficulty difficulty) {
        // The vector points from the target to the bot, and its vertical part is replaced below. A
        // near-zero vector gets a random horizontal direction so that normalize has something to
        // scale.
        Vector away = bot.getLocation().toVector().subtract(target.getLocation().toVector());
        if (away.lengthSquared() < 0.001) away = new Vector(Math.random() - 0.5, 0, Math.random() - 0.5);
        // The dodge speed is the difficulty's move speed times 1.5.
        away = away.normalize().multiply(difficulty.getMoveSpeed() * 1.5);
        
        // Half of the grounded dodges hop with 0.42 upward; otherwise a small downward value is
        // used.
        if (bot.isOnGround() && Math.random() < 0.5) {
            away.setY(0.42);
        } else {
            away.setY(-0.08);
        }
        
        bot.setVelocity(away);
        plugin.getMannequinManager().setPose(bot, "crouching");

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // After 5 ticks the bot stands up only if no block began meanwhile, so a block's
            // crouch is not cut short.
            if (!isBlocking(bot)) {
                plugin.getMannequinManager().setPose(bot, "standing");
            }
        }, 5L);
    }

    private boolean hasShield(LivingEntity bot) {
        // Any off-hand material whose name contains SHIELD counts as a shield.
        return bot.getEquipment().getItemInOffHand() != null &&
                bot.getEquipment().getItemInOffHand().getType().name().contains("SHIELD");
    }
}
