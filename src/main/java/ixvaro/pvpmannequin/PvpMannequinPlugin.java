/*
 * Plugin entry point that builds the managers on enable, wires the pvpmannequin command and the
 * event listeners, and starts the mannequin combat task. On disable it despawns all mannequins and
 * only then closes the database. The static instance and the getters give other classes one shared
 * set of managers. CombatListener reads the mannequin and aggro managers through these getters
 * each time an event fires.
 */
package ixvaro.pvpmannequin;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

import ixvaro.pvpmannequin.handler.CommandHandler;
import ixvaro.pvpmannequin.manager.AggroManager;
import ixvaro.pvpmannequin.manager.ConfigManager;
import ixvaro.pvpmannequin.manager.DatabaseManager;
import ixvaro.pvpmannequin.manager.InventoryManager;
import ixvaro.pvpmannequin.manager.MannequinManager;

public final class PvpMannequinPlugin extends JavaPlugin {
    
    private static PvpMannequinPlugin instance;
    private DatabaseManager databaseManager;
    private MannequinManager mannequinManager;
    private InventoryManager inventoryManager;
    private ConfigManager configManager;
    private AggroManager aggroManager;
    
    @Override
    public void onEnable() {
        // Set before any manager is built, so the constructors can already reach the plugin
        // through getInstance.
        instance = this;
        
        createDirectories();
        
        this.databaseManager = new DatabaseManager(this);
        this.configManager = new ConfigManager(this);
        this.inventoryManager = new InventoryManager(this);
        this.mannequinManager = new MannequinManager(this);
        this.aggroManager = new AggroManager(this);
        
        CommandHandler cmdHandler = new CommandHandler(mannequinManager, inventoryManager, configManager);
        // getCommand returns null for a command missing from the plugin descriptor, which would
        // make this line throw and abort the enable.
        getCommand("pvpmannequin").setExecutor(cmdHandler);
        getCommand("pvpmannequin").setTabCompleter(cmdHandler);
        
        // Listeners are registered only after every manager exists, since CombatListener reaches
        // them through the getters on each event.
        getServer().getPluginManager().registerEvents(inventoryManager, this);
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        
        mannequinManager.startCombatTask();
        
        getLogger().info("PvpMannequin enabled!");
    }
    
    @Override
    public void onDisable() {
        // Mannequins are despawned while the database is still open.
        mannequinManager.despawnAll();
        databaseManager.close();
        getLogger().info("PvpMannequin disabled!");
    }
    
    private void createDirectories() {
        // mkdirs also creates the data folder and the config parent, and its result is not
        // checked.
        File configDir = new File(getDataFolder(), "config/mannequin");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
    }
    
    public static PvpMannequinPlugin getInstance() {
        return instance;
    }
    
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }
    
    public MannequinManager getMannequinManager() {
        return mannequinManager;
    }
    
    public InventoryManager getInventoryManager() {
        return inventoryManager;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public AggroManager getAggroManager() {
        return aggroManager;
    }
}
