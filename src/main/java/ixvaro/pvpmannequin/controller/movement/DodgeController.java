package ixvaro.pvpmannequin.controller.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.util.Vector;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.manager.MannequinManager;
import ixvaro.pvpmannequin.util.BotDifficulty;

/**
 * Controls bot dodging behavior based on difficulty.
 * All difficulties dodge projectiles and environmental hazards.
 */
public class DodgeController {
    private final PvpMannequinPlugin plugin;
    private final Map<UUID, Long> lastDodge = new HashMap<>();
    private final Map<UUID, Long> lastEnvironmentalDodge = new HashMap<>();
    private final Map<UUID, Integer> consecutiveDodges = new HashMap<>();

    public DodgeController(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Check for threats and dodge accordingly.
     * Dodge rate is scaled per difficulty.
     */
    public void checkAndDodge(LivingEntity bot, Player target) {
        UUID botId = bot.getUniqueId();
        MannequinManager.MannequinInstance instance = plugin.getMannequinManager().getInstance(bot);
        // Bots without a mannequin instance are not handled.
        if (instance == null) return;
        
        BotDifficulty difficulty = instance.getDifficulty();

        // All difficulties dodge projectiles
        checkProjectileDodge(bot, target, difficulty, botId);
        
        // All difficulties dodge environmental hazards
        checkEnvironmentalHazards(bot, difficulty, botId);
    }

    /**
     * Check incoming projectiles and dodge if needed.
     * Faster reaction / more frequent on higher difficulties.
     */
    private void checkProjectileDodge(LivingEntity bot, Player target, BotDifficulty difficulty, UUID botId) {
        Long last = lastDodge.get(botId);
        
        // The switch expression has no default, so a new BotDifficulty constant will not compile
        // until every switch here lists it.
        int dodgeCooldown = switch (difficulty) {
            case EASY -> 1000;    // 1 second - dodges sometimes
            case NORMAL -> 600;   // 0.6 seconds
            case HARD -> 250;     // 0.25 seconds - fast dodging
            case MONSTER -> 150;  // 0.15 seconds - very fast
        };
        
        if (last != null && System.currentTimeMillis() - last < dodgeCooldown) return;

        // These are half-extents, so the scan box is 24 by 16 by 24 blocks centered on the bot's
        // feet.
        for (Entity entity : bot.getWorld().getNearbyEntities(bot.getLocation(), 12, 8, 12)) {
            if (entity instanceof Projectile projectile) {
                // Only projectiles shot by the current target are dodged; projectiles from other
                // shooters are ignored.
                if (projectile.getShooter() instanceof Player shooter && shooter.equals(target)) {
                    if (willHitBot(projectile, bot, difficulty)) {
                        executeDodge(bot, projectile, difficulty);
                        lastDodge.put(botId, System.currentTimeMillis());
                        consecutiveDodges.merge(botId, 1, Integer::sum);
                        // At most one dodge per check, for the first threatening projectile found.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Check for environmental hazards and move away.
     * - Lava: Move away
     * - Cobweb: Jump out or move
     * - Sweet Berry Bush: Move away
     * - Powder Snow: Move out
     * - Campfires: Move away
     * 
     * Difficulty affects reaction speed.
     */
    private void checkEnvironmentalHazards(LivingEntity bot, BotDifficulty difficulty, UUID botId) {
        // Check cooldown for environmental dodges
        Long lastEnv = lastEnvironmentalDodge.get(botId);
        int envCooldown = switch (difficulty) {
            case EASY -> 1500;
            case NORMAL -> 1000;
            case HARD -> 500;
            case MONSTER -> 300;
        };
        
        // Inside this window no hazard is even looked for.
        if (lastEnv != null && System.currentTimeMillis() - lastEnv < envCooldown) return;
        
        Location botLoc = bot.getLocation();
        Block standingBlock = botLoc.getBlock();
        Block blockBelow = standingBlock.getRelative(BlockFace.DOWN);
        // The eye-level block catches cobweb and powder snow covering the upper body.
        Block blockIn = bot.getEyeLocation().getBlock();
        
        // Check various hazards
        boolean hazardDetected = false;
        // The checks below form one if-else chain: the first match wins, so only one hazard is
        // handled per check and lava goes ahead of all others.
        Vector dodgeDirection = null;
        
        // Lava - highest priority
        if (isLava(standingBlock) || isLava(blockBelow)) {
            hazardDetected = true;
            dodgeDirection = findSafeDirection(bot, Material.LAVA);
        }
        // Cobweb - slows down
        else if (isCobweb(standingBlock) || isCobweb(blockIn)) {
            hazardDetected = true;
            dodgeDirection = findSafeDirection(bot, Material.COBWEB);
        }
        // Sweet Berry Bush - damages
        else if (isSweetBerryBush(standingBlock)) {
            hazardDetected = true;
            dodgeDirection = findSafeDirection(bot, Material.SWEET_BERRY_BUSH);
        }
        // Powder Snow - freezes and damages
        else if (isPowderSnow(blockIn)) {
            hazardDetected = true;
            dodgeDirection = findSafeDirection(bot, Material.POWDER_SNOW);
        }
        // Campfire / Fire - damages
        else if (isCampfireFire(blockBelow) || isCampfireFire(standingBlock)) {
            hazardDetected = true;
            dodgeDirection = findSafeDirection(bot, Material.CAMPFIRE);
        }
        
        // findSafeDirection always returns a vector, so in practice only hazardDetected decides.
        if (hazardDetected && dodgeDirection != null) {
            executeEnvironmentalDodge(bot, dodgeDirection, difficulty);
            lastEnvironmentalDodge.put(botId, System.currentTimeMillis());
        }
    }
    
    private boolean isLava(Block block) {
        return block.getType() == Material.LAVA;
    }
    
    private boolean isCobweb(Block block) {
        return block.getType() == Material.COBWEB;
    }
    
    private boolean isSweetBerryBush(Block block) {
        return block.getType() == Material.SWEET_BERRY_BUSH;
    }
    
    private boolean isPowderSnow(Block block) {
        return block.getType() == Material.POWDER_SNOW;
    }
    
    private boolean isCampfireFire(Block block) {
        Material type = block.getType();
        return type == Material.CAMPFIRE 
            || type == Material.SOUL_CAMPFIRE
            || type == Material.FIRE 
            || type == Material.SOUL_FIRE;
    }
    
    /**
     * Find a safe direction to move based on the hazard type.
     * Prefers solid ground, headroom, and water when escaping lava.
     */
    private Vector findSafeDirection(LivingEntity bot, Material hazardType) {
        Location botLoc = bot.getLocation();
        // Four axes and four diagonals; the diagonals have length about 0.99, so each probe lands
        // about 2 blocks out at foot level.
        Vector[] directions = {
            new Vector(1, 0, 0),
            new Vector(-1, 0, 0),
            new Vector(0, 0, 1),
            new Vector(0, 0, -1),
            new Vector(0.7, 0, 0.7),
            new Vector(-0.7, 0, 0.7),
            new Vector(0.7, 0, -0.7),
            new Vector(-0.7, 0, -0.7)
        };
        
        Vector bestDirection = null;
        // Starts below any reachable score (0 to 35), so the first direction passing both filters
        // is taken, and ties keep the earlier array entry.
        double bestScore = -999;
        
        for (Vector dir : directions) {
            Location checkLoc = botLoc.clone().add(dir.clone().multiply(2));
            Block checkBlock = checkLoc.getBlock();
            Block checkBelow = checkBlock.getRelative(BlockFace.DOWN);
            
            // Score this direction
            double score = 0;
            
            // Must not be hazardous
            if (isHazardous(checkBlock, hazardType) || isHazardous(checkBelow, hazardType)) {
                continue;
            }
            
            // Must have ground (solid block or water to swim in)
            if (!checkBelow.getType().isSolid() && checkBelow.getType() != Material.WATER) {
                // Skips probes over air or other non-solid blocks so the bot is not steered off a
                // drop; water below still counts.
                continue;
            }
            
            // Prefer solid ground
            if (checkBelow.getType().isSolid()) {
                score += 10;
            }
            
            // Prefer headroom
            Block above = checkBlock.getRelative(BlockFace.UP);
            if (!above.getType().isSolid()) {
                score += 5; // Has headroom
            }
            
            // Water is decent for lava escape
            if (hazardType == Material.LAVA && checkBlock.getType() == Material.WATER) {
                // Water scores 20 only when escaping lava, outweighing solid ground plus headroom
                // (15).
                score += 20;
            }
            
            if (score > bestScore) {
                bestScore = score;
                bestDirection = dir;
            }
        }
        
        // Default: jump away randomly if no safe direction found
        if (bestDirection == null) {
            // Fallback points away at random; its upward part is overwritten in
            // executeEnvironmentalDodge, so only the horizontal heading matters. The 0.5 Y keeps
            // the vector from ever having zero length.
            bestDirection = new Vector(Math.random() - 0.5, 0.5, Math.random() - 0.5).normalize();
        }
        
        return bestDirection;
    }
    
    /**
     * Fire and soul fire join campfires in one group; every other hazard matches only its own
     * material.
     */
    private boolean isHazardous(Block block, Material hazardType) {
        Material type = block.getType();
        
        if (hazardType == Material.LAVA) {
            return type == Material.LAVA;
        }
        if (hazardType == Material.COBWEB) {
            return type == Material.COBWEB;
        }
        if (hazardType == Material.SWEET_BERRY_BUSH) {
            return type == Material.SWEET_BERRY_BUSH;
        }
        if (hazardType == Material.POWDER_SNOW) {
            return type == Material.POWDER_SNOW;
        }
        if (hazardType == Material.CAMPFIRE) {
            return type == Material.CAMPFIRE 
                || type == Material.SOUL_CAMPFIRE
                || type == Material.FIRE 
                || type == Material.SOUL_FIRE;
        }
        
        return false;
    }
    
    /**
     * Execute dodge to escape environmental hazard.
     * Speed scales with difficulty.
     */
    private void executeEnvironmentalDodge(LivingEntity bot, Vector direction, BotDifficulty difficulty) {
        double baseSpeed = difficulty.getMoveSpeed();
        
        // Speed multiplier based on difficulty
        double speedMult = switch (difficulty) {
            case EASY -> 1.2;      // Slower escape
            case NORMAL -> 1.5;    // Normal escape
            case HARD -> 2.0;      // Fast escape
            case MONSTER -> 2.5;   // Very fast escape
        };
        
        // For example, a move speed of 0.3 on HARD gives 0.6 blocks per tick.
        double speed = baseSpeed * speedMult;
        
        // Normalized again so diagonal and random fallback directions all move at the same speed.
        Vector velocity = direction.clone().normalize().multiply(speed);
        
        // Jump out of environmental hazards when on the ground
        if (bot.isOnGround()) {
            // 0.42 is the normal jump velocity; in the air Y is set to -0.08 so the dodge gives no
            // extra lift.
            velocity.setY(0.42);
        } else {
            velocity.setY(-0.08);
        }
        
        bot.setVelocity(velocity);
    }

    /**
     * Predict if projectile will hit bot.
     * Longer prediction window / larger hit radius on higher difficulties.
     */
    private boolean willHitBot(Projectile projectile, LivingEntity bot, BotDifficulty difficulty) {
        Location projLoc = projectile.getLocation();
        Vector velocity = projectile.getVelocity();
        // A stopped projectile cannot hit, and this keeps the division below from using a zero
        // length.
        if (velocity.lengthSquared() < 0.001) return false;

        Vector toBot = bot.getLocation().toVector().subtract(projLoc.toVector());
        
        // How far ahead (in velocity steps) the closest approach may lie
        double predictionWindow = switch (difficulty) {
            case EASY -> 1.0;
            case NORMAL -> 1.5;
            case HARD -> 2.5;
            case MONSTER -> 3.0;
        };
        
        // Closest approach, in steps of the current velocity: velocity (2, 0, 0) with the bot 3
        // blocks ahead gives t = 1.5, which NORMAL accepts and EASY rejects. Negative t means the
        // projectile is moving away.
        double t = toBot.dot(velocity) / velocity.dot(velocity);
        if (t < 0 || t > predictionWindow) return false;

        Vector closestPoint = projLoc.toVector().add(velocity.multiply(t));
        // Measured from the bot's feet position, not from its body center.
        double distance = closestPoint.distance(bot.getLocation().toVector());
        
        // Larger hit radius for higher difficulties
        double hitThreshold = switch (difficulty) {
            case EASY -> 0.8;
            case NORMAL -> 1.0;
            case HARD -> 1.5;
            case MONSTER -> 2.0;
        };
        
        return distance < hitThreshold;
    }

    /**
     * Execute dodge away from projectile.
     * Speed and advanced tactics scale with difficulty.
     * HARD/MONSTER can use more advanced dodging (vertical movement).
     */
    private void executeDodge(LivingEntity bot, Projectile projectile, BotDifficulty difficulty) {
        Vector projVel = projectile.getVelocity().clone();
        projVel.setY(0);
        // A purely vertical shot has no horizontal heading, so the X axis is used instead.
        if (projVel.lengthSquared() < 0.001) projVel = new Vector(1, 0, 0);
        projVel.normalize();

        // Get perpendicular direction
        Vector perpendicular = new Vector(-projVel.getZ(), 0, projVel.getX());
        Vector toProjectile = projectile.getLocation().toVector().subtract(bot.getLocation().toVector());
        toProjectile.setY(0);

        double side = toProjectile.dot(perpendicular);
        // Step to the side away from the projectile; a shot exactly in line (side 0) takes the +1
        // way.
        int dodgeDir = side > 0 ? -1 : 1;

        double baseSpeed = difficulty.getMoveSpeed();
        
        // Speed multiplier based on difficulty
        double speedMult = switch (difficulty) {
            case EASY -> 1.0;
            case NORMAL -> 1.2;
            case HARD -> 1.6;
            case MONSTER -> 2.0;
        };
        
        double speed = baseSpeed * speedMult;
        Vector dodgeVel = perpendicular.multiply(dodgeDir * speed);
        
        // Advanced: HARD/MONSTER can use vertical dodging (jump while strafing)
        if (difficulty == BotDifficulty.HARD || difficulty == BotDifficulty.MONSTER) {
            // Random chance to jump while dodging
            if (bot.isOnGround() && Math.random() < 0.4) {
                dodgeVel.setY(0.42);
            } else {
                dodgeVel.setY(-0.08);
            }
        } else {
            dodgeVel.setY(-0.08);
        }

        bot.setVelocity(dodgeVel);
    }
}
