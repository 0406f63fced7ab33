/*
 * Exercises the equipment editor opened by select <name> inventory, using the server's click, drag
 * and close commands on raw slots. The tests rely on this layout: 0 helmet, 3 boots, 4 off hand, 5
 * axe, 9 main hand, 6 and 7 blocked by barriers, and 18 upward for the player's inventory, where
 * given items land in order. Empty equipment slots show placeholder panes. Closing the view saves
 * the equipment to the mannequin's config and reports it.
 */
package ixvaro.pvpmannequin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;

import ixvaro.pvpmannequin.manager.DatabaseManager;

class InventoryTest extends ServerTest {
    
    /**
     * Returns the type of the item at a raw slot of Steve's open view.
     */
    private Material at(int rawSlot) {
        return player("Steve").getOpenInventory().getItem(rawSlot).getType();
    }
    
    /**
     * Returns null when nothing is on the cursor.
     */
    private Material cursor() {
        InventoryView view = player("Steve").getOpenInventory();
        return view.getCursor() == null ? null : view.getCursor().getType();
    }
    
    @Test
    void equipmentPlacedInTheViewIsSavedAndWorn() {
        run("join Steve", "Steve /pvpmannequin summon Ann 20 steve normal", "tick 3", "Steve /pvpmannequin select Ann inventory");
        assertEquals(Material.LIGHT_BLUE_STAINED_GLASS_PANE, at(0));
        assertEquals(Material.BARRIER, at(7));
        assertEquals(Material.RED_STAINED_GLASS_PANE, at(9));
        List<String> lines = run("give Steve DIAMOND_HELMET", "give Steve IRON_SWORD", "give Steve SHIELD", "give Steve IRON_AXE",
            "click Steve 18", "click Steve 0", "click Steve 19", "click Steve 9", "click Steve 20", "click Steve 4",
            "click Steve 21", "click Steve 5", "close Steve", "Steve /pvpmannequin summon Ann", "tick 3", "status");
        assertTrue(lines.contains("[Steve] Inventory saved for mannequin: Ann"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[server] MANNEQUIN Ann") && l.endsWith("head=DIAMOND_HELMET main=IRON_SWORD off=SHIELD")));
        // The axe is not worn, but it is kept in the config.
        assertEquals(Material.IRON_AXE, plugin().getDatabaseManager().loadMannequin("Ann").axe.getType());
        
        run("Steve /pvpmannequin select Ann inventory");
        assertEquals(Material.DIAMOND_HELMET, at(0));
        assertEquals(Material.SHIELD, at(4));
        assertEquals(Material.IRON_AXE, at(5));
        assertEquals(Material.IRON_SWORD, at(9));
        
        // Resummoning with a new health, profile and difficulty keeps the saved equipment.
        lines = run("close Steve", "Steve /pvpmannequin summon Ann 30 alex hard", "tick 3", "status");
        assertTrue(lines.stream().anyMatch(l -> l.contains("hp 30.0/30.0") && l.endsWith("head=DIAMOND_HELMET main=IRON_SWORD off=SHIELD")));
        assertEquals(Material.IRON_AXE, plugin().getDatabaseManager().loadMannequin("Ann").axe.getType());
    }
    
    @Test
    void slotsTakeOnlyWhatFitsSwapAndGiveBack() {
        run("join Steve", "Steve /pvpmannequin select Ann inventory", "give Steve IRON_SWORD", "give Steve DIAMOND_SWORD", "give Steve STONE",
            "click Steve 20", "click Steve 9");
        assertEquals(Material.STONE, cursor());
        assertEquals(Material.RED_STAINED_GLASS_PANE, at(9));
        
        // The stone goes back to 20, then the iron sword is placed in 9 without the pane ending up
        // on the cursor.
        run("click Steve 20", "click Steve 18", "click Steve 9");
        assertNull(cursor());
        assertEquals(Material.IRON_SWORD, at(9));
        
        // Placing the diamond sword on 9 sends the iron sword back to the inventory rather than to
        // the cursor.
        run("click Steve 19", "click Steve 9");
        assertNull(cursor());
        assertEquals(Material.DIAMOND_SWORD, at(9));
        assertEquals(Material.IRON_SWORD, at(18));
        
        // Clicking 9 with an empty cursor returns the sword to the first free inventory slot and
        // restores the pane.
        run("click Steve 9");
        assertEquals(Material.RED_STAINED_GLASS_PANE, at(9));
        assertEquals(Material.DIAMOND_SWORD, at(19));
        
        run("click Steve 19", "click Steve 9");
        // Once 34 stones fill the rest of the inventory, the removed sword appears as a dropped
        // ITEM entity in status.
        for (int i = 0; i < 34; i++) {
            run("give Steve STONE");
        }
        assertTrue(run("click Steve 9", "status").stream().anyMatch(l -> l.startsWith("[server] ITEM DIAMOND_SWORD")));
        assertEquals(Material.RED_STAINED_GLASS_PANE, at(9));
    }
    
    @Test
    void blockedSlotsRefuseClicksAndDrags() {
        // A click on barrier 7 and a drag onto barrier 6 are both refused, so the stone stays on
        // the cursor.
        run("join Steve", "Steve /pvpmannequin select Ann inventory", "give Steve STONE", "click Steve 18", "click Steve 7", "drag Steve 6");
        assertEquals(Material.STONE, cursor());
        assertEquals(Material.BARRIER, at(6));
        assertEquals(Material.BARRIER, at(7));
        
        run("drag Steve 12");
        assertNull(cursor());
        assertEquals(Material.STONE, at(12));
        
        run("close Steve");
        // After closing, the stone left in slot 12 is back in the player's first inventory slot.
        assertEquals(Material.STONE, player("Steve").getInventory().getItem(0).getType());
    }
    
    @Test
    void closingCreatesAMissingConfig() {
        List<String> lines = run("join Steve", "Steve /pvpmannequin select Neo inventory", "give Steve DIAMOND_BOOTS",
            "click Steve 18", "click Steve 3", "close Steve");
        assertTrue(lines.contains("[Steve] Inventory saved for mannequin: Neo"));
        DatabaseManager.MannequinData data = plugin().getDatabaseManager().loadMannequin("Neo");
        // A config created on close uses 20 HP, steve and NORMAL, and the empty helmet slot saves
        // as null rather than as its pane.
        assertEquals(20, data.health);
        assertEquals("steve", data.profile);
        assertEquals("NORMAL", data.difficulty);
        assertEquals(Material.DIAMOND_BOOTS, data.boots.getType());
        assertNull(data.helmet);
    }
    
    @Test
    void twoViewersOfOneMannequinEachSaveTheirOwn() {
        run("join Steve", "join Alex", "Steve /pvpmannequin select Neo inventory", "Alex /pvpmannequin select Neo inventory",
            "give Steve DIAMOND_BOOTS", "click Steve 18", "click Steve 3", "close Steve");
        // Steve's close has already saved the boots, and Alex's later close still saves and
        // reports to Alex.
        assertEquals(Material.DIAMOND_BOOTS, plugin().getDatabaseManager().loadMannequin("Neo").boots.getType());
        assertTrue(run("close Alex").contains("[Alex] Inventory saved for mannequin: Neo"));
    }
    
    @Test
    void selectAnswersSaveUnknownActionsAndMissingArguments() {
        List<String> lines = run("join Steve", "Steve /pvpmannequin select Ann save", "Steve /pvpmannequin select Ann fly",
            "Steve /pvpmannequin select Ann");
        // save works for a name with no config, while an unknown action and a missing action each
        // get their own message.
        assertEquals(List.of("[Steve] Configuration saved for mannequin: Ann", "[Steve] Unknown action. Use: inventory, save",
            "[Steve] Usage: /pvpmannequin select <name> <inventory|save>"), lines.stream().filter(l -> l.startsWith("[Steve]")).toList());
    }
}
