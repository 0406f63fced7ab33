/*
 * Keeps a threat table for each bot, keyed by bot UUID, and turns damage from players into a
 * current target. registerDamage records each hit, then picks the attacker with the highest
 * time-decayed threat. It switches away from an existing target only when the newcomer clearly
 * leads. getTarget resolves the choice to an online Player, and entries remain until removeBot is
 * called.
 */
package ixvaro.pvpmannequin.manager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import ixvaro.pvpmannequin.PvpMannequinPlugin;

public class AggroManager {
    
    private final PvpMannequinPlugin plugin;
    private final Map<UUID, AggroData> aggroMap;
    
    public AggroManager(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
        this.aggroMap = new HashMap<>();
    }
    
    /**
     * Damage totals are never reduced; only the weight applied in getThreat fades. A fresh hit
     * therefore brings a player's whole accumulated total back at full weight.
     */
    public static class AggroData {
        private final Map<UUID, Double> damageDealt;
        private final Map<UUID, Long> lastAttackTime;
        private UUID currentTarget;
        private long lastTargetChange;
        private double totalDamageTaken;
        
        public AggroData() {
            this.damageDealt = new HashMap<>();
            this.lastAttackTime = new HashMap<>();
            this.currentTarget = null;
            this.lastTargetChange = 0;
            this.totalDamageTaken = 0;
        }
        
        public void addDamage(UUID playerId, double damage) {
            damageDealt.merge(playerId, damage, Double::sum);
            lastAttackTime.put(playerId, System.currentTimeMillis());
            totalDamageTaken += damage;
        }
        
        public double getThreat(UUID playerId) {
            double baseThreat = damageDealt.getOrDefault(playerId, 0.0);
            
            // Decay threat over time (players who stop attacking lose aggro)
            Long lastAttack = lastAttackTime.get(playerId);
            if (lastAttack != null) {
                long timeSinceAttack = System.currentTimeMillis() - lastAttack;
                // Example: 8 damage whose last hit was 4000 ms ago gives 8 × 0.6 = 4.8; after ten
                // seconds the weight stays 0.
                double decay = Math.max(0, 1.0 - (timeSinceAttack / 10000.0)); // 10 sec decay
                baseThreat *= decay;
            }
            
            return baseThreat;
        }
        
        /**
         * Returns null only while no damage is recorded. On ties, the entry the HashMap iterates
         * first wins.
         */
        public UUID getTopThreat() {
            return damageDealt.entrySet().stream()
                .max(Comparator.comparingDouble(e -> getThreat(e.getKey())))
                .map(Map.Entry::getKey)
                .orElse(null);
        }
        
        public void setTarget(UUID target) {
            if (!Objects.equals(currentTarget, target)) {
                this.currentTarget = target;
                this.lastTargetChange = System.currentTimeMillis();
            }
        }
        
        public UUID getCurrentTarget() {
            return currentTarget;
        }
        
        public double getTotalDamageTaken() {
            return totalDamageTaken;
        }
    }
    
    public void registerDamage(LivingEntity bot, Player attacker, double damage) {
        AggroData data = aggroMap.computeIfAbsent(bot.getUniqueId(), k -> new AggroData());
        data.addDamage(attacker.getUniqueId(), damage);
        
        // Update target if needed
        UUID topThreat = data.getTopThreat();
        UUID currentTarget = data.getCurrentTarget();
        
        if (currentTarget == null) {
            data.setTarget(topThreat);
        } else if (!currentTarget.equals(topThreat)) {
            // Only switch if new threat is significantly higher (prevents rapid switching)
            double currentThreat = data.getThreat(currentTarget);
            double newThreat = data.getThreat(topThreat);
            
            // Example: a current target at 10 threat holds against a rival at 11.4, since 11.4
            // does not exceed 11.5, but loses to 12. A target idle for ten seconds or more has
            // threat 0, so any positive rival takes over.
            if (newThreat > currentThreat * 1.15) { // 15% higher threat to switch
                data.setTarget(topThreat);
            }
        }
    }
    
    public Player getTarget(LivingEntity bot) {
        AggroData data = aggroMap.get(bot.getUniqueId());
        if (data == null) return null;
        
        UUID targetId = data.getCurrentTarget();
        if (targetId == null) return null;
        
        // Yields null while the stored target is offline, but the target stays recorded.
        return plugin.getServer().getPlayer(targetId);
    }
    
    public void removeBot(UUID botId) {
        aggroMap.remove(botId);
    }
    
    public AggroData getAggroData(UUID botId) {
        return aggroMap.get(botId);
    }
}
