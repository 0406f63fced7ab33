/*
 * Spawns and tracks player-owned combat mannequins on a Bukkit server, and drives them each tick.
 * summon dispatches a console summon command, then after two ticks it finds the new entity near
 * the expected spot and hands it to setupMannequin. setupMannequin sets attributes and equipment
 * and registers an instance in activeMannequins. That map is the state shared by the combat loop,
 * the lookups and removal. startCombatTask must be called once to run a repeating loop that picks
 * a target for each registered bot and passes it to the CombatController; dead bots are
 * unregistered along the way.
 */
package ixvaro.pvpmannequin.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.controller.CombatController;
import ixvaro.pvpmannequin.util.BotDifficulty;

public class MannequinManager {

    private final PvpMannequinPlugin plugin;
    /**
     * Keyed by entity UUID; the only record of which entities are managed. An entity is seen as a
     * mannequin only after setupMannequin has put it here.
     */
    private final Map<UUID, MannequinInstance> activeMannequins = new HashMap<>();
    private final CombatController combatController;

    public MannequinManager(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
        this.combatController = new CombatController(plugin);
    }

    /**
     * The command spawns the entity two blocks ahead in the owner's local view coordinates, and
     * spawnLoc mirrors that spot in world space. The entity is searched for two ticks later rather
     * than right away. A null health falls back to 20 in setupMannequin.
     */
    public void summon(Player owner, String name, Double health, String profile, BotDifficulty difficulty) {
        Location spawnLoc = owner.getLocation().clone().add(owner.getLocation().getDirection().multiply(2));
        String nbt = buildNbt(name, profile);
        String cmd = String.format("execute as %s at @s run summon minecraft:mannequin ^ ^ ^2 %s",
                owner.getName(), nbt);
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
        new BukkitRunnable() {
            @Override
            public void run() {
                Entity mannequin = findNearestMannequin(spawnLoc);
                if (mannequin instanceof LivingEntity living) {
                    setupMannequin(living, name, health, difficulty, owner);
                } else {
                    owner.sendMessage("§cFailed to find spawned mannequin.");
                }
            }
        }.runTaskLater(plugin, 2L);
    }

    /**
     * Produces SNBT such as {CustomName:'Bob\'s',CustomNameVisible:1b,NoBasePlate:1b,ShowArms:1b}.
     * The profile tag is left out when the profile is empty, null or not recognised.
     */
    private String buildNbt(String name, String profile) {
        StringBuilder nbt = new StringBuilder();
        nbt.append("{CustomName:'").append(escapeSnbt(name, '\'')).append("',CustomNameVisible:1b");
        if (profile != null && !profile.isEmpty()) {
            String profileValue = getProfileValue(profile);
            if (profileValue != null) {
                // A plain username maps to itself, so it is written as name. Steve, Alex and
                // extracted hashes differ from the input, so they are written as texture.
                String key = profileValue.equals(profile) ? "name" : "texture";
                nbt.append(",profile:{").append(key).append(":\"").append(escapeSnbt(profileValue, '"')).append("\"}");
            }
        }
        nbt.append(",NoBasePlate:1b,ShowArms:1b}");
        return nbt.toString();
    }

    /**
     * Backslash-escapes only backslashes and the chosen quote character. For example, Bob's with
     * quote ' becomes Bob\'s, and a double quote is left alone in that case.
     */
    private static String escapeSnbt(String value, char quote) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == quote) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Matching order matters: steve and alex are matched case-insensitively before the http check.
     * Any other string of at most 16 letters, digits or underscores is taken as a username.
     */
    private String getProfileValue(String profile) {
        if (profile.equalsIgnoreCase("steve")) {
            return "entity/player/wide/steve";
        } else if (profile.equalsIgnoreCase("alex")) {
            return "entity/player/slim/alex";
        } else if (profile.startsWith("http")) {
            return extractTextureHash(profile);
        } else if (profile.length() <= 16 && profile.matches("[a-zA-Z0-9_]+")) {
            return profile;
        }
        return null;
    }

    /**
     * Returns the text after the first "/skin/" up to the first whitespace. It returns null when
     * the marker is absent, which drops the profile tag.
     */
    private String extractTextureHash(String url) {
        if (url.contains("/skin/")) {
            String[] parts = url.split("/skin/");
            if (parts.length > 1) {
                return parts[1].trim().split("\\s")[0];
            }
        }
        return null;
    }

    private Entity findNearestMannequin(Location loc) {
        // The 5-block box around spawnLoc tolerates drift. Excluding already-registered UUIDs
        // keeps an existing bot from being claimed when two are summoned close together.
        return loc.getWorld().getNearbyEntities(loc, 5, 5, 5).stream()
                .filter(e -> e.getType().name().equalsIgnoreCase("MANNEQUIN"))
                .filter(e -> !activeMannequins.containsKey(e.getUniqueId()))
                .min(Comparator.comparingDouble(e -> e.getLocation().distance(loc)))
                .orElse(null);
    }

    public void summonFromConfig(Player owner, String name) {
        DatabaseManager.MannequinData data = plugin.getDatabaseManager().loadMannequin(name);
        if (data == null) {
            owner.sendMessage("§cNo saved mannequin found: §f" + name);
            return;
        }
        BotDifficulty difficulty;
        // valueOf throws on an unknown name or on null, so a bad stored value becomes NORMAL
        // instead of aborting the summon.
        try {
            difficulty = BotDifficulty.valueOf(data.difficulty);
        } catch (Exception e) {
            difficulty = BotDifficulty.NORMAL;
        }
        summon(owner, name, data.health, data.profile, difficulty);
    }

    private void setupMannequin(LivingEntity entity, String name, Double health, BotDifficulty difficulty, Player owner) {
        double finalHealth = health != null ? health : 20.0;
        // Max health is raised before setHealth, because the current health is capped at the
        // maximum.
        Objects.requireNonNull(entity.getAttribute(Attribute.MAX_HEALTH)).setBaseValue(finalHealth);
        entity.setHealth(finalHealth);
        entity.getAttribute(Attribute.MOVEMENT_SPEED).setBaseValue(difficulty.getMoveSpeed());
        if (entity.getAttribute(Attribute.KNOCKBACK_RESISTANCE) != null) {
            entity.getAttribute(Attribute.KNOCKBACK_RESISTANCE).setBaseValue(0.0);
        }
        if (entity.getAttribute(Attribute.ATTACK_KNOCKBACK) != null) {
            entity.getAttribute(Attribute.ATTACK_KNOCKBACK).setBaseValue(0.0);
        }
        plugin.getInventoryManager().applyEquipmentToMannequin(entity, name);
        MannequinInstance instance = new MannequinInstance(entity.getUniqueId(), name, difficulty, owner.getUniqueId(), entity);
        activeMannequins.put(entity.getUniqueId(), instance);
        owner.sendMessage("§aSpawned mannequin: §f" + name + " §7[HP: " + finalHealth + "] [" + difficulty + "]");
    }

    /**
     * Runs from the first tick and then every 2 ticks. Each pass targets only players within 12
     * blocks of the bot, and a bot with no target is skipped for that pass.
     */
    public void startCombatTask() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Iterates over a copy because removeMannequin changes the map during the loop.
            for (MannequinInstance instance : new ArrayList<>(activeMannequins.values())) {
                LivingEntity bot = instance.getEntity();
                if (bot == null || bot.isDead()) {
                    removeMannequin(instance.getUuid());
                    continue;
                }
                Player target = findTarget(bot, 12);
                if (target == null) {
                    continue;
                }
                combatController.control(bot, target, instance);
            }
        }, 0L, 2L);
    }

    private Player findTarget(LivingEntity bot, double range) {
        Player aggroTarget = plugin.getAggroManager().getTarget(bot);
        // Candidates are living non-spectators strictly within range, compared by squared distance
        // (12 gives 144). The comparator sorts the aggro target first, since false sorts before
        // true; otherwise the nearest player wins.
        return bot.getWorld().getPlayers().stream()
                .filter(p -> !p.isDead() && p.getGameMode() != GameMode.SPECTATOR)
                .filter(p -> p.getLocation().distanceSquared(bot.getLocation()) < range * range)
                .min(Comparator.comparing((Player p) -> !p.equals(aggroTarget)).thenComparingDouble(
                        p -> p.getLocation().distanceSquared(bot.getLocation())))
                .orElse(null);
    }

    public void setPose(LivingEntity bot, String pose) {
        if (bot.isDead()) return;
        // Matching is case-insensitive, and any unrecognised name falls back to STANDING.
        Pose bukkitPose = switch (pose.toLowerCase()) {
            case "crouching", "sneaking" -> Pose.SNEAKING;
            case "standing" -> Pose.STANDING;
            case "swimming" -> Pose.SWIMMING;
            case "fall_flying", "fallflying", "gliding" -> Pose.FALL_FLYING;
            case "sleeping" -> Pose.SLEEPING;
            default -> Pose.STANDING;
        };
        bot.setPose(bukkitPose);
    }

    public void swingArm(LivingEntity bot, boolean mainHand) {
        if (bot.isDead()) return;
        if (mainHand) {
            bot.swingMainHand();
        } else {
            bot.swingOffHand();
        }
    }

    public void attackEntity(LivingEntity bot, Entity target) {
        if (bot.isDead() || target.isDead()) return;
        if (target instanceof LivingEntity living) {
            double damage = calculateWeaponDamage(bot);
            living.damage(damage, bot);
        }
    }

    /**
     * Uses a flat per-material value rather than the item's attributes. An empty hand, or any item
     * not listed, deals 1.0.
     */
    private double calculateWeaponDamage(LivingEntity bot) {
        ItemStack weapon = bot.getEquipment().getItemInMainHand();
        if (weapon == null || weapon.getType().isAir()) {
            return 1.0;
        }
        String type = weapon.getType().name();
        return switch (type) {
            case "WOODEN_SWORD", "GOLDEN_SWORD" -> 4.0;
            case "STONE_SWORD" -> 5.0;
            case "IRON_SWORD" -> 6.0;
            case "DIAMOND_SWORD" -> 7.0;
            case "NETHERITE_SWORD" -> 8.0;
            case "WOODEN_AXE" -> 3.0;
            case "STONE_AXE" -> 4.0;
            case "IRON_AXE" -> 5.0;
            case "DIAMOND_AXE" -> 6.0;
            case "NETHERITE_AXE" -> 7.0;
            case "TRIDENT" -> 9.0;
            case "MACE" -> 6.0;
            default -> 1.0;
        };
    }

    /**
     * Iterates over a copy of the keys because removeMannequin removes entries as it goes.
     */
    public void despawnAll() {
        for (UUID uuid : new ArrayList<>(activeMannequins.keySet())) {
            removeMannequin(uuid);
        }
    }

    /**
     * The aggro state is cleared even when the UUID is not registered. The entity is removed only
     * if it is still alive, because dead ones are already gone.
     */
    public void removeMannequin(UUID uuid) {
        MannequinInstance instance = activeMannequins.remove(uuid);
        plugin.getAggroManager().removeBot(uuid);
        if (instance != null && instance.getEntity() != null && !instance.getEntity().isDead()) {
            instance.getEntity().remove();
        }
    }

    public boolean isMannequin(Entity entity) {
        return activeMannequins.containsKey(entity.getUniqueId());
    }

    public MannequinInstance getInstance(Entity entity) {
        return activeMannequins.get(entity.getUniqueId());
    }

    public Collection<MannequinInstance> getAllInstances() {
        // Returns the map's live values view, so it reflects later additions and removals.
        return activeMannequins.values();
    }

    public CombatController getCombatController() {
        return combatController;
    }

    public static class MannequinInstance {
        private final UUID uuid;
        private final String name;
        private final BotDifficulty difficulty;
        private final UUID ownerUuid;
        private final LivingEntity entity;
        private long lastPoseChange = 0;
        private int walkCycle = 0;

        public MannequinInstance(UUID uuid, String name, BotDifficulty difficulty, UUID ownerUuid, LivingEntity entity) {
            this.uuid = uuid;
            this.name = name;
            this.difficulty = difficulty;
            this.ownerUuid = ownerUuid;
            this.entity = entity;
        }

        public UUID getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public BotDifficulty getDifficulty() {
            return difficulty;
        }

        public UUID getOwnerUuid() {
            return ownerUuid;
        }

        public LivingEntity getEntity() {
            return entity;
        }

        /**
         * The field starts at 0, so the first call returns true. After that it returns true only
         * once more than 150 ms have passed since updatePose.
         */
        public boolean shouldUpdatePose() {
            return System.currentTimeMillis() - lastPoseChange > 150;
        }

        /**
         * Restarts the 150 ms gate and steps walkCycle through 0, 1, 2, 3 and back to 0.
         */
        public void updatePose() {
            lastPoseChange = System.currentTimeMillis();
            walkCycle = (walkCycle + 1) % 4;
        }

        public int getWalkCycle() {
            return walkCycle;
        }
    }
}
