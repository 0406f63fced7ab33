/*
 * Pushes a bot straight away from its target when it is 1 to 2.5 blocks away. A per-bot cooldown
 * and a coin flip limit how often this happens. isSTapActive reports true for three server ticks
 * after each push.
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

public class STapController {
    private final PvpMannequinPlugin plugin;
    private final Map<UUID, Long> lastSTap = new HashMap<>();
    private final Map<UUID, Boolean> sTapActive = new HashMap<>();

    public STapController(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
    }

    public void execute(LivingEntity bot, Player target, BotDifficulty difficulty, double distance) {
        if (distance > 2.5 || distance < 1.0) return;

        Long last = lastSTap.get(bot.getUniqueId());
        long cooldown = difficulty == BotDifficulty.MONSTER ? 600 : 1000;

        // The cooldown is 600 ms for MONSTER and 1000 ms otherwise. The timestamp is stored only
        // when a push fires, so a lost coin flip lets the very next call try again.
        if (last != null && System.currentTimeMillis() - last < cooldown) return;

        if (Math.random() > 0.5) return;

        sTapActive.put(bot.getUniqueId(), true);

        Vector back = target.getLocation().toVector().subtract(bot.getLocation().toVector());
        if (back.lengthSquared() < 0.001) back = new Vector(1, 0, 0);
        // Negating the unit vector toward the target gives a speed of 0.45 away from it, vertical
        // part included until Y is overwritten.
        back = back.normalize().multiply(-0.45);
        back.setY(-0.08);
        bot.setVelocity(back);

        // Three ticks is about 150 ms at the normal rate of 20 ticks per second.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            sTapActive.put(bot.getUniqueId(), false);
        }, 3L);

        lastSTap.put(bot.getUniqueId(), System.currentTimeMillis());
    }

    public boolean isSTapActive(LivingEntity bot) {
        return sTapActive.getOrDefault(bot.getUniqueId(), false);
    }
}
