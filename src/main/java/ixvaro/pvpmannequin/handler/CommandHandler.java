/*
 * Handles the /pvpmannequin subcommands typed by players and offers tab completion for them.
 * onCommand picks a handler from the first argument, ignoring case. summon spawns a mannequin
 * through MannequinManager and writes its settings through the database manager, which it reaches
 * via ConfigManager.getPlugin(), so a later bare summon by name can reuse them. select opens the
 * equipment editor kept by InventoryManager; delete and list work on saved configs only.
 */
package ixvaro.pvpmannequin.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ixvaro.pvpmannequin.manager.ConfigManager;
import ixvaro.pvpmannequin.manager.DatabaseManager;
import ixvaro.pvpmannequin.manager.InventoryManager;
import ixvaro.pvpmannequin.manager.MannequinManager;
import ixvaro.pvpmannequin.util.BotDifficulty;

public class CommandHandler implements CommandExecutor, TabCompleter {
    
    private final MannequinManager mannequinManager;
    private final InventoryManager inventoryManager;
    private final ConfigManager configManager;
    
    public CommandHandler(MannequinManager mannequinManager, InventoryManager inventoryManager, ConfigManager configManager) {
        this.mannequinManager = mannequinManager;
        this.inventoryManager = inventoryManager;
        this.configManager = configManager;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Rejects non-player senders before any argument is read, because every handler below
        // needs a Player to message.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }
        
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }
        
        switch (args[0].toLowerCase()) {
            case "summon" -> handleSummon(player, args);
            case "select" -> handleSelect(player, args);
            case "delete" -> handleDelete(player, args);
            case "list" -> handleList(player);
            default -> sendHelp(player);
        }
        
        // Returning true on every path keeps Bukkit from also printing the plugin.yml usage text;
        // errors go out as chat messages instead.
        return true;
    }
    
    /**
     * With only a name and a stored config, spawns that config as it is. Otherwise the last
     * argument must be a difficulty, and any arguments between the name and the difficulty are
     * read as health or profile.
     */
    private void handleSummon(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage("§cUsage: /pvpmannequin summon <name> [health] [profile] <difficulty>");
            return;
        }
        
        String name = args[1];
        
        // Check if config exists
        DatabaseManager.MannequinData savedData = configManager.getPlugin().getDatabaseManager().loadMannequin(name);
        
        // A bare name with no stored config falls through to the usage message below, since a new
        // config needs a difficulty.
        if (savedData != null && args.length == 2) {
            // Spawn saved config
            mannequinManager.summonFromConfig(player, name);
            return;
        }
        
        // Parse arguments
        if (args.length < 3) {
            player.sendMessage("§cUsage: /pvpmannequin summon <name> [health] [profile] <difficulty>");
            player.sendMessage("§7Or use §f/pvpmannequin summon " + name + " §7to spawn saved config");
            return;
        }
        
        Double health = null;
        String profile = null;
        BotDifficulty difficulty = null;
        
        // Last arg is always difficulty
        try {
            // Example: for 'summon Bob 30 alex hard', args has length 5, so args[4] becomes HARD.
            // An unknown word aborts here, before anything is spawned or saved.
            difficulty = BotDifficulty.valueOf(args[args.length - 1].toUpperCase());
        } catch (IllegalArgumentException e) {
            player.sendMessage("§cInvalid difficulty. Use: easy, normal, hard, monster");
            return;
        }
        
        // Parse optional health and profile
        for (int i = 2; i < args.length - 1; i++) {
            // Scans indices 2 up to length-2. Numeric text sets health and anything else sets
            // profile, and a later value of either kind overwrites an earlier one. For 'summon Bob
            // hard' the loop never runs, so both stay null.
            String arg = args[i];
            
            // Try to parse as health
            try {
                health = Double.parseDouble(arg);
                continue;
            } catch (NumberFormatException ignored) {}
            
            // Otherwise treat as profile name
            profile = arg;
        }
        
        // Spawn with parsed config
        mannequinManager.summon(player, name, health, profile, difficulty);
        
        // Save config
        DatabaseManager.MannequinData data = new DatabaseManager.MannequinData(
            name, health != null ? health : 20.0, profile != null ? profile : "steve", difficulty
        );
        // The record stores 20.0 and 'steve' where health or profile were left out. Equipment is
        // copied from the earlier record so that re-summoning with new stats still carries the
        // editor's items; the argument order matches InventoryManager's setEquipment call.
        if (savedData != null) {
            data.setEquipment(savedData.helmet, savedData.chestplate, savedData.leggings, savedData.boots,
                savedData.offHand, savedData.mainHand, savedData.axe);
        }
        configManager.getPlugin().getDatabaseManager().saveMannequin(data);
    }
    
    /**
     * The name is not checked against saved configs. 'inventory' opens an editor for any name, and
     * closing that editor creates a record with default stats.
     */
    private void handleSelect(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage("§cUsage: /pvpmannequin select <name> <inventory|save>");
            return;
        }
        
        String name = args[1];
        String action = args[2].toLowerCase();
        
        switch (action) {
            case "inventory" -> {
                inventoryManager.openInventory(player, name);
                player.sendMessage("§aOpening inventory for mannequin: §f" + name);
            }
            case "save" -> {
                // Save is automatic when closing inventory
                player.sendMessage("§aConfiguration saved for mannequin: §f" + name);
            }
            default -> player.sendMessage("§cUnknown action. Use: inventory, save");
        }
    }
    
    private void handleDelete(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage("§cUsage: /pvpmannequin delete <name>");
            return;
        }
        
        String name = args[1];
        
        if (configManager.getPlugin().getDatabaseManager().deleteMannequin(name)) {
            player.sendMessage("§aDeleted mannequin config: §f" + name);
        } else {
            player.sendMessage("§cNo config found for: §f" + name);
        }
    }
    
    /**
     * Reloads each saved record to show its stats. Names whose record loads as null are left out
     * silently.
     */
    private void handleList(Player player) {
        List<String> saved = configManager.getPlugin().getDatabaseManager().getSavedMannequinNames();
        
        if (saved.isEmpty()) {
            player.sendMessage("§7No saved mannequins.");
            return;
        }
        
        player.sendMessage("§6Saved Mannequins:");
        for (String name : saved) {
            DatabaseManager.MannequinData data = configManager.getPlugin().getDatabaseManager().loadMannequin(name);
            if (data != null) {
                player.sendMessage("§7- §f" + name + " §7[HP:" + data.health + "] [" + data.difficulty + "] Profile: " + data.profile);
            }
        }
    }
    
    private void sendHelp(Player player) {
        player.sendMessage("§6=== PvpMannequin Commands ===");
        player.sendMessage("§7/pvpmannequin summon <name> [health] [profile] <difficulty>");
        player.sendMessage("§7/pvpmannequin summon <name> §8- Spawn saved mannequin");
        player.sendMessage("§7/pvpmannequin select <name> inventory");
        player.sendMessage("§7/pvpmannequin select <name> save");
        player.sendMessage("§7/pvpmannequin delete <name>");
        player.sendMessage("§7/pvpmannequin list");
    }
    
    /**
     * Collects every candidate for the current argument position, then keeps only those that start
     * with the typed text. The hints '<health>' and '<profile>' survive the filter only while the
     * typed word is empty or starts with '<'.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // First argument: command
            completions.addAll(Arrays.asList("summon", "select", "delete", "list"));
        } else if (args.length == 2) {
            // Second argument: depends on first
            switch (args[0].toLowerCase()) {
                case "summon", "select", "delete" -> {
                    // Add saved mannequin names
                    completions.addAll(configManager.getPlugin().getDatabaseManager().getSavedMannequinNames());
                }
            }
        } else if (args.length == 3) {
            // Third argument
            switch (args[0].toLowerCase()) {
                case "summon" -> {
                    // Difficulty, profile or health
                    completions.addAll(Arrays.asList("easy", "normal", "hard", "monster"));
                    completions.addAll(Arrays.asList("steve", "alex"));
                    completions.add("<health>");
                }
                case "select" -> {
                    // Actions
                    completions.addAll(Arrays.asList("inventory", "save"));
                }
            }
        } else if (args.length == 4 && args[0].equalsIgnoreCase("summon")) {
            // Fourth argument: profile or difficulty
            completions.addAll(Arrays.asList("steve", "alex"));
            completions.add("<profile>");
            completions.addAll(Arrays.asList("easy", "normal", "hard", "monster"));
        } else if (args.length == 5 && args[0].equalsIgnoreCase("summon")) {
            // Fifth argument: difficulty
            completions.addAll(Arrays.asList("easy", "normal", "hard", "monster"));
        }
        
        // Example: 'summon Bob h' leaves only 'hard'. Stream.toList returns an unmodifiable list.
        return completions.stream()
            .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
            .toList();
    }
}
