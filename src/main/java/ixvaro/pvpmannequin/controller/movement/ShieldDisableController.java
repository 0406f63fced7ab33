/*
 * Lets a bot break a blocking player's shield. It swaps in the axe stored in its mannequin's saved
 * data, swings on the next tick and attacks on the tick after. shouldDisable decides whether to
 * try and execute performs the attempt. isSwapping marks the bot while its held items are
 * replaced. Original items are put back once the scheduled ticks finish, and the 4000 ms cooldown
 * counts from the last execute that got as far as scheduling.
 */
package ixvaro.pvpmannequin.controller.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.manager.DatabaseManager;
import ixvaro.pvpmannequin.manager.MannequinManager;
import ixvaro.pvpmannequin.util.BotDifficulty;

public class ShieldDisableController {
    private final PvpMannequinPlugin plugin;
    private final Map<UUID, Long> lastDisable = new HashMap<>();
    private final Map<UUID, Boolean> isSwapping = new HashMap<>();

    public ShieldDisableController(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns true only when all of these hold: the target is blocking with a shield in the off
     * hand, the mannequin's saved data has an axe, difficulty is not EASY, and 4000 ms have passed
     * since the last disable. A target that stops blocking also resets the bot's isSwapping flag.
     */
    public boolean shouldDisable(LivingEntity bot, Player target, BotDifficulty difficulty, boolean targetBlocking) {
        if (!targetBlocking) {
            isSwapping.put(bot.getUniqueId(), false);
            return false;
        }

        if (!isTargetHoldingShield(target)) {
            return false;
        }

        String mannequinName = getMannequinName(bot);
        if (mannequinName == null) return false;

        DatabaseManager.MannequinData data = plugin.getDatabaseManager().loadMannequin(mannequinName);
        if (data == null || data.axe == null) return false;

        if (difficulty == BotDifficulty.EASY) return false;

        Long last = lastDisable.get(bot.getUniqueId());

        if (last != null && System.currentTimeMillis() - last < 4000) return false;

        return true;
    }

    private boolean isTargetHoldingShield(Player target) {
        ItemStack offHand = target.getInventory().getItemInOffHand();
        // Matches by material name, so any item type whose name contains SHIELD counts.
        return offHand != null && offHand.getType().name().contains("SHIELD");
    }

    public void execute(LivingEntity bot, Player target) {
        String mannequinName = getMannequinName(bot);
        if (mannequinName == null) return;

        UUID botId = bot.getUniqueId();
        // Set before the checks below, and each early return clears it again.
        isSwapping.put(botId, true);

        DatabaseManager.MannequinData data = plugin.getDatabaseManager().loadMannequin(mannequinName);
        if (data == null || data.axe == null) {
            isSwapping.put(botId, false);
            return;
        }

        double distance = bot.getLocation().distance(target.getLocation());
        // Beyond 3.0 blocks it gives up before any items are swapped.
        if (distance > 3.0) {
            isSwapping.put(botId, false);
            return;
        }

        plugin.getMannequinManager().getCombatController().getMovement().faceTarget(bot, target);

        ItemStack originalWeapon = bot.getEquipment().getItemInMainHand();
        ItemStack originalOffhand = bot.getEquipment().getItemInOffHand();
        // The bot's own shield leaves the off hand for the swap. The items captured here are the
        // ones put back afterwards.
        boolean botHadShield = originalOffhand != null && originalOffhand.getType().name().contains("SHIELD");

        bot.getEquipment().setItemInMainHand(data.axe);
        if (botHadShield) {
            bot.getEquipment().setItemInOffHand(null);
        }

        // On the first tick it swings only if the bot is alive and the target still blocks. On the
        // second tick it attacks under the same check and then restores. If blocking already
        // stopped on the first tick, items are restored with no swing or attack.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!bot.isDead() && target.isBlocking()) {
                plugin.getMannequinManager().swingArm(bot, true);

                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (!bot.isDead() && target.isBlocking()) {
                        plugin.getMannequinManager().attackEntity(bot, target);
                    }

                    bot.getEquipment().setItemInMainHand(originalWeapon);
                    if (botHadShield) {
                        bot.getEquipment().setItemInOffHand(originalOffhand);
                    }
                    isSwapping.put(botId, false);
                }, 1L);
            } else {
                bot.getEquipment().setItemInMainHand(originalWeapon);
                if (botHadShield) {
                    bot.getEquipment().setItemInOffHand(originalOffhand);
                }
                isSwapping.put(botId, false);
            }
        }, 1L);

        // Stamped when execute reaches this point, two ticks before the attack lands. The early
        // returns above leave the cooldown unchanged.
        lastDisable.put(botId, System.currentTimeMillis());
    }

    public boolean isSwapping(LivingEntity bot) {
        return isSwapping.getOrDefault(bot.getUniqueId(), false);
    }

    private String getMannequinName(LivingEntity bot) {
        MannequinManager.MannequinInstance instance = plugin.getMannequinManager().getInstance(bot);
        return instance != null ? instance.getName() : null;
    }
}
