/*
 * Reacts to melee and projectile damage between mannequin bots and players: it reports each hit to
 * the aggro manager and pushes extra velocity onto the bot or player that was struck. Melee hits
 * both ways go through calculateKnockbackVector, and player victims also get the axe modifier. A
 * player's non-arrow projectile that damages a bot gets the melee-style push from the generic
 * damage handler. Arrows that hit a bot get their own push from onProjectileHit instead. Pushes
 * made through applyKnockbackToBot also record a hit with the spacing controller that the combat
 * controller holds.
 */
package ixvaro.pvpmannequin;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

import ixvaro.pvpmannequin.manager.MannequinManager;

public class CombatListener implements Listener {
    
    private final PvpMannequinPlugin plugin;
    
    public CombatListener(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        Entity victim = event.getEntity();
        
        // A player hitting a tracked mannequin. A projectile damager fails the Player check, so
        // projectile hits never take this branch and are left to the other two handlers.
        if (plugin.getMannequinManager().isMannequin(victim)) {
            if (damager instanceof Player player) {
                MannequinManager.MannequinInstance instance = plugin.getMannequinManager().getInstance(victim);
                // The instance check limits this to mannequins that the manager holds an instance
                // for, even when isMannequin is true.
                if (instance != null) {
                    plugin.getAggroManager().registerDamage((LivingEntity) victim, player, event.getDamage());
                    applyKnockbackToBot((LivingEntity) victim, damager, event.getDamage());
                }
            }
        }
        
        // A mannequin hitting a player. The bot is passed as the first argument of registerDamage
        // and the player as the second, the same order as in the branch above.
        if (plugin.getMannequinManager().isMannequin(damager)) {
            if (victim instanceof Player player) {
                MannequinManager.MannequinInstance instance = plugin.getMannequinManager().getInstance(damager);
                if (instance != null) {
                    plugin.getAggroManager().registerDamage((LivingEntity) damager, player, event.getDamage());
                    applyKnockbackToPlayer(player, damager, event.getDamage());
                }
            }
        }
    }
    
    @EventHandler
    public void onEntityDamageGeneric(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof LivingEntity victim)) return;
        
        if (plugin.getMannequinManager().isMannequin(victim)) {
            if (event instanceof EntityDamageByEntityEvent entityEvent) {
                Entity damager = entityEvent.getDamager();
                // Arrows are excluded because onProjectileHit already applies arrow knockback to
                // bots. Other projectiles only count when a player shot them.
                if (damager instanceof Projectile projectile && !(projectile instanceof Arrow)) {
                    if (projectile.getShooter() instanceof Player player) {
                        applyKnockbackToBot(victim, player, event.getDamage());
                    }
                }
            }
        }
    }
    
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        Projectile projectile = event.getEntity();
        Entity hitEntity = event.getHitEntity();
        
        // A projectile that lands on a block has no hit entity, so there is nothing to register.
        if (hitEntity == null) return;
        
        if (plugin.getMannequinManager().isMannequin(hitEntity)) {
            if (projectile.getShooter() instanceof Player player) {
                double damage = calculateProjectileDamage(projectile);
                plugin.getAggroManager().registerDamage((LivingEntity) hitEntity, player, damage);
                
                if (projectile instanceof Arrow arrow) {
                    applyArrowKnockbackToBot((LivingEntity) hitEntity, arrow);
                }
            }
        }
        
        // Projectiles shot by a bot only feed aggro when they hit a player, with no extra
        // knockback.
        if (projectile.getShooter() instanceof LivingEntity shooter) {
            if (plugin.getMannequinManager().isMannequin(shooter)) {
                if (hitEntity instanceof Player player) {
                    double damage = calculateProjectileDamage(projectile);
                    plugin.getAggroManager().registerDamage(shooter, player, damage);
                }
            }
        }
    }
    
    /**
     * The push is added to the bot's current velocity rather than replacing it, so motion the bot
     * already has is kept. The spacing hit is only recorded while the manager still holds an
     * instance for the bot.
     */
    private void applyKnockbackToBot(LivingEntity bot, Entity attacker, double damage) {
        Vector knockback = calculateKnockbackVector(bot, attacker, damage, false);
        bot.setVelocity(bot.getVelocity().add(knockback));
        
        MannequinManager.MannequinInstance instance = plugin.getMannequinManager().getInstance(bot);
        if (instance != null) {
            plugin.getMannequinManager().getCombatController().getSpacing().registerHit(bot);
        }
    }
    
    private void applyKnockbackToPlayer(Player player, Entity attacker, double damage) {
        Vector knockback = calculateKnockbackVector(player, attacker, damage, true);
        
        // The axe reduction applies only on this player-victim path, so bots hit by axes get no
        // reduction.
        if (attacker instanceof LivingEntity living) {
            ItemStack weapon = living.getEquipment().getItemInMainHand();
            knockback = applyWeaponKnockbackModifiers(knockback, weapon);
        }
        
        player.setVelocity(player.getVelocity().add(knockback));
    }
    
    private void applyArrowKnockbackToBot(LivingEntity bot, Arrow arrow) {
        // Example: a non-critical arrow pushes 0.6 along its flight direction and a critical one
        // pushes 0.9. Y is then fixed at 0.3 whatever the arrow's pitch was.
        Vector velocity = arrow.getVelocity().normalize();
        double knockbackStrength = 0.6;
        
        if (arrow.isCritical()) {
            knockbackStrength *= 1.5;
        }
        
        Vector knockback = velocity.multiply(knockbackStrength).setY(0.3);
        bot.setVelocity(bot.getVelocity().add(knockback));
    }
    
    private Vector calculateKnockbackVector(LivingEntity victim, Entity attacker, double damage, boolean isPlayer) {
        Vector kbDirection = victim.getLocation().toVector().subtract(attacker.getLocation().toVector());
        kbDirection.setY(0);
        
        // When the two entities stand at almost the same spot, the difference gives no usable
        // direction to normalize, so a random horizontal direction is used.
        if (kbDirection.lengthSquared() < 0.001) {
            kbDirection = new Vector(Math.random() - 0.5, 0, Math.random() - 0.5);
        }
        
        kbDirection.normalize();
        
        double baseStrength = 0.4;
        // Worked example: 6 damage, no sprint, no enchantment gives 0.4 + min(1, 0.6) * 0.5 = 0.7,
        // and sneaking cuts that to 0.42. Y is then 0.35 + 0.042 = 0.392, and a bot victim's
        // horizontal push becomes 0.336. Damage of 10 or more caps the damage term at 0.5.
        double damageMultiplier = Math.min(1.0, damage / 10.0) * 0.5;
        double sprintBonus = 0.0;
        
        if (attacker instanceof Player player && player.isSprinting()) {
            sprintBonus = 0.5;
        } else if (attacker instanceof LivingEntity living && isSprinting(living)) {
            sprintBonus = 0.5;
        }
        
        double knockbackLevel = 0.0;
        if (attacker instanceof LivingEntity living) {
            ItemStack weapon = living.getEquipment().getItemInMainHand();
            // Each Knockback enchantment level adds 0.6, so level 2 adds 1.2.
            knockbackLevel = getEnchantmentLevel(weapon, "KNOCKBACK");
        }
        
        double totalStrength = baseStrength + damageMultiplier + sprintBonus + (knockbackLevel * 0.6);
        
        if (victim.isSneaking()) {
            totalStrength *= 0.6;
        }
        
        // Y is computed before the 0.8 reduction for bots, so that reduction only shortens the
        // horizontal push.
        double yStrength = 0.35 + (totalStrength * 0.1);
        
        if (!isPlayer) {
            totalStrength *= 0.8;
        }
        
        return kbDirection.multiply(totalStrength).setY(yStrength);
    }
    
    private boolean isSprinting(LivingEntity entity) {
        if (entity instanceof Player player) {
            return player.isSprinting();
        }
        
        return false;
    }
    
    /**
     * Any material name containing AXE matches, including pickaxes. The vector is scaled in place,
     * so its Y is reduced by 0.9 as well.
     */
    private Vector applyWeaponKnockbackModifiers(Vector knockback, ItemStack weapon) {
        if (weapon == null) return knockback;
        
        String type = weapon.getType().name();
        
        if (type.contains("AXE")) {
            knockback.multiply(0.9);
        }
        
        return knockback;
    }
    
    /**
     * Compares the enchantment key's name, without the namespace, ignoring case. It returns 0 when
     * the item has no meta or lacks the enchantment.
     */
    private double getEnchantmentLevel(ItemStack item, String enchantmentName) {
        if (item == null || !item.hasItemMeta()) return 0;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return 0;
        
        for (Map.Entry<Enchantment, Integer> enchant : meta.getEnchants().entrySet()) {
            if (enchant.getKey().getKey().getKey().equalsIgnoreCase(enchantmentName)) {
                return enchant.getValue();
            }
        }
        
        return 0;
    }
    
    /**
     * Arrows report their own damage value, tridents count as a fixed 8 and every other projectile
     * as 2. These figures are used only for aggro and never change the actual damage.
     */
    private double calculateProjectileDamage(Projectile projectile) {
        if (projectile instanceof Arrow arrow) {
            return arrow.getDamage();
        } else if (projectile instanceof Trident) {
            return 8.0;
        }
        return 2.0;
    }
}
