/*
 * Holds the plugin instance so that callers can reach its services, such as the database manager,
 * through getPlugin().
 */
package ixvaro.pvpmannequin.manager;

import ixvaro.pvpmannequin.PvpMannequinPlugin;

public class ConfigManager {
    
    private final PvpMannequinPlugin plugin;
    
    public ConfigManager(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
    }
    
    public PvpMannequinPlugin getPlugin() {
        return plugin;
    }
}
