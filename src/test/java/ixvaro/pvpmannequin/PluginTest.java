/*
 * Checks the plugin's lifecycle and storage. Enabling logs a line and creates the database file
 * under the plugin folder. The bare command shows help, the console is refused, and tab completes
 * the first word. A saved config, including an item's §-coloured display name and its
 * enchantments, must load unchanged after a restart. Deleting reports true the first time and
 * false after that.
 */
package ixvaro.pvpmannequin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import ixvaro.pvpmannequin.manager.DatabaseManager;
import ixvaro.pvpmannequin.util.BotDifficulty;

class PluginTest extends ServerTest {
    
    @Test
    void enablesAnswersAndDisables() throws Exception {
        // output holds everything since the server started, so the startup lines can be checked
        // without run.
        assertTrue(output.contains("[PvpMannequin] PvpMannequin enabled!"));
        assertTrue(new File(folder, "plugins/PvpMannequin/config/mannequin/mannequins.db").isFile());
        
        List<String> lines = run("join Steve", "Steve /pvpmannequin", "console /pvpmannequin list",
            "Steve /pvpmannequin list", "tab Steve /pvpmannequin s");
        assertTrue(lines.contains("[Steve] === PvpMannequin Commands ==="));
        assertTrue(lines.contains("[console] Only players can use this command."));
        assertTrue(lines.contains("[Steve] No saved mannequins."));
        assertTrue(lines.contains("[server] completions: summon, select"));
        
        restart();
        // The disable line comes from the stop inside restart.
        assertTrue(output.contains("[PvpMannequin] PvpMannequin disabled!"));
    }
    
    @Test
    void databaseKeepsConfigsAcrossRestart() throws Exception {
        ItemStack helmet = new ItemStack(Material.DIAMOND_HELMET);
        ItemMeta meta = helmet.getItemMeta();
        meta.setDisplayName("§bLucky");
        meta.addEnchant(Enchantment.KNOCKBACK, 2, true);
        helmet.setItemMeta(meta);
        DatabaseManager.MannequinData data = new DatabaseManager.MannequinData("Ann", 32, "alex", BotDifficulty.HARD);
        data.setEquipment(helmet, null, null, null, new ItemStack(Material.SHIELD), null, new ItemStack(Material.IRON_AXE));
        plugin().getDatabaseManager().saveMannequin(data);
        
        restart();
        DatabaseManager db = plugin().getDatabaseManager();
        DatabaseManager.MannequinData loaded = db.loadMannequin("Ann");
        assertEquals(32, loaded.health);
        assertEquals("alex", loaded.profile);
        assertEquals("HARD", loaded.difficulty);
        // print strips § codes only from console text; the item meta is compared directly, so the
        // colour code must survive storage.
        assertEquals("§bLucky", loaded.helmet.getItemMeta().getDisplayName());
        assertEquals(Map.of(Enchantment.KNOCKBACK, 2), loaded.helmet.getItemMeta().getEnchants());
        assertEquals(Material.SHIELD, loaded.offHand.getType());
        assertEquals(Material.IRON_AXE, loaded.axe.getType());
        // The main hand was saved as null and must stay null.
        assertNull(loaded.mainHand);
        assertEquals(List.of("Ann"), db.getSavedMannequinNames());
        
        assertTrue(db.deleteMannequin("Ann"));
        assertFalse(db.deleteMannequin("Ann"));
        assertNull(db.loadMannequin("Ann"));
    }
}
