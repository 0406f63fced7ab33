/*
 * Runs an 18-slot editor in which a player sets the equipment stored for a named mannequin, and
 * applies that equipment to entities. openInventory fills labelled placeholder panes from the
 * saved record and registers the window for that player. The click, drag and close listeners act
 * only for registered players. Clicks on the equipment slots are cancelled and done by hand, so
 * each slot accepts only fitting items. Closing the window hands back the items in slots 10-17 and
 * saves the equipment through the database manager.
 */
package ixvaro.pvpmannequin.manager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.util.BotDifficulty;

public class InventoryManager implements Listener {
    
    private final PvpMannequinPlugin plugin;
    /**
     * openInventory fills both maps together and onInventoryClose empties them together, so a name
     * in openInventories means a window is also stored.
     */
    private final Map<UUID, String> openInventories; // Player UUID -> Mannequin name
    private final Map<UUID, Inventory> mannequinInventories; // Player UUID -> Inventory
    
    public InventoryManager(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
        this.openInventories = new HashMap<>();
        this.mannequinInventories = new HashMap<>();
    }
    
    public void openInventory(Player player, String mannequinName) {
        // Layout: slots 0-3 hold armor, 4 the off hand, 5 the axe, 6-8 barriers and 9 the main
        // hand, while 10-17 are free scratch space. Windows are recognised by player UUID, not by
        // title.
        Inventory inv = Bukkit.createInventory(null, 18, "§8Mannequin: §7" + mannequinName);
        
        // Armor slots (0-3) - light blue, can place armor
        setLockedSlot(inv, 0, Material.LIGHT_BLUE_STAINED_GLASS_PANE, "§b§lHELMET SLOT");
        setLockedSlot(inv, 1, Material.LIGHT_BLUE_STAINED_GLASS_PANE, "§b§lCHESTPLATE SLOT");
        setLockedSlot(inv, 2, Material.LIGHT_BLUE_STAINED_GLASS_PANE, "§b§lLEGGINGS SLOT");
        setLockedSlot(inv, 3, Material.LIGHT_BLUE_STAINED_GLASS_PANE, "§b§lBOOTS SLOT");
        
        // Offhand (4) - yellow
        setLockedSlot(inv, 4, Material.YELLOW_STAINED_GLASS_PANE, "§e§lOFFHAND (SHIELD)");
        
        // Axe slot (5) - orange
        setLockedSlot(inv, 5, Material.ORANGE_STAINED_GLASS_PANE, "§6§lAXE SLOT", 
            Arrays.asList("§7Place axe here", "§7Bot will swap to disable shields"));
        
        // Blocked slots (6-8)
        for (int i = 6; i < 9; i++) {
            setBarrier(inv, i);
        }
        
        // Main Hand (9) - red
        setLockedSlot(inv, 9, Material.RED_STAINED_GLASS_PANE, "§c§lMAINHAND (WEAPON)");
        
        // Load existing config
        DatabaseManager.MannequinData data = plugin.getDatabaseManager().loadMannequin(mannequinName);
        // Saved items overwrite the panes; a null field leaves its pane showing.
        if (data != null) {
            if (data.helmet != null) inv.setItem(0, data.helmet);
            if (data.chestplate != null) inv.setItem(1, data.chestplate);
            if (data.leggings != null) inv.setItem(2, data.leggings);
            if (data.boots != null) inv.setItem(3, data.boots);
            if (data.offHand != null) inv.setItem(4, data.offHand);
            if (data.axe != null) inv.setItem(5, data.axe);
            if (data.mainHand != null) inv.setItem(9, data.mainHand);
        }
        
        mannequinInventories.put(player.getUniqueId(), inv);
        openInventories.put(player.getUniqueId(), mannequinName);
        player.openInventory(inv);
    }
    
    private void setLockedSlot(Inventory inv, int slot, Material material, String name) {
        setLockedSlot(inv, slot, material, name, Arrays.asList("§7Place item here", "§7Cannot be removed"));
    }
    
    /**
     * If the material yields no ItemMeta, the pane is placed without a label.
     */
    private void setLockedSlot(Inventory inv, int slot, Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        inv.setItem(slot, item);
    }
    
    private void setBarrier(Inventory inv, int slot) {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§c§lBLOCKED");
            item.setItemMeta(meta);
        }
        inv.setItem(slot, item);
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        
        String mannequinName = openInventories.get(player.getUniqueId());
        if (mannequinName == null) return;
        
        int slot = event.getRawSlot();
        Inventory inv = event.getInventory();
        
        // Raw slots at or above the window size belong to the player's own inventory, and -999 is
        // a click outside the window. These are left to vanilla handling.
        if (slot < 0 || slot >= inv.getSize()) return; // Player inventory - allow
        
        // Blocked slots (6-8)
        if (isBlockedSlot(slot)) {
            event.setCancelled(true);
            return;
        }
        
        // Locked frame slots (0-5, 9)
        if (isLockedSlot(slot)) {
            // Slots 10-17 are never cancelled, so items move there by vanilla rules.
            handleLockedSlotClick(event, player, inv, slot);
        }
        // Remaining slots (10-17) - allow normal interaction
    }
    
    private boolean isBlockedSlot(int slot) {
        return slot >= 6 && slot <= 8;
    }
    
    private boolean isLockedSlot(int slot) {
        return (slot >= 0 && slot <= 5) || slot == 9;
    }
    
    /**
     * Every branch cancels the event and edits the slot directly, so panes can't be picked up.
     * Only items passing isValidItemForSlot land on an equipment slot, and the whole cursor stack
     * moves in. An item that doesn't fit stays on the cursor.
     */
    private void handleLockedSlotClick(InventoryClickEvent event, Player player, Inventory inv, int slot) {
        ItemStack cursor = event.getCursor();
        ItemStack current = event.getCurrentItem();
        
        // Cursor has item
        if (cursor != null && cursor.getType() != Material.AIR) {
            if (isPlaceholder(current)) {
                // Slot empty - handle placement
                if (isValidItemForSlot(slot, cursor)) {
                    inv.setItem(slot, cursor.clone());
                    event.getView().setCursor(null);
                }
                event.setCancelled(true);
            } else {
                // Slot has item - SWAP
                returnItem(player, current.clone());
                
                // Swap: the old item always goes back to the player first. If the cursor item
                // doesn't fit, the slot reverts to its pane and the cursor keeps its item.
                if (isValidItemForSlot(slot, cursor)) {
                    inv.setItem(slot, cursor.clone());
                    event.getView().setCursor(null);
                } else {
                    setPlaceholder(inv, slot);
                }
                event.setCancelled(true);
            }
        } 
        // Cursor empty - handle removal
        else {
            // The item goes to the player's inventory rather than onto the cursor.
            if (current != null && !isPlaceholder(current)) {
                returnItem(player, current.clone());
                setPlaceholder(inv, slot);
            }
            event.setCancelled(true);
        }
    }
    
    private void returnItem(Player player, ItemStack item) {
        // addItem returns the stacks that did not fit, and each of them is dropped at the player's
        // location.
        player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
    }
    
    /**
     * Null counts as a placeholder, and so does any item made of a pane or barrier material.
     */
    private boolean isPlaceholder(ItemStack item) {
        if (item == null) return true;
        Material type = item.getType();
        return type == Material.LIGHT_BLUE_STAINED_GLASS_PANE ||
               type == Material.YELLOW_STAINED_GLASS_PANE ||
               type == Material.ORANGE_STAINED_GLASS_PANE ||
               type == Material.RED_STAINED_GLASS_PANE ||
               type == Material.BARRIER;
    }
    
    /**
     * Rebuilds the pane that openInventory placed in this slot; other slot numbers are ignored.
     */
    private void setPlaceholder(Inventory inv, int slot) {
        switch (slot) {
            case 0, 1, 2, 3 -> setLockedSlot(inv, slot, Material.LIGHT_BLUE_STAINED_GLASS_PANE, 
                slot == 0 ? "§b§lHELMET SLOT" : slot == 1 ? "§b§lCHESTPLATE SLOT" : slot == 2 ? "§b§lLEGGINGS SLOT" : "§b§lBOOTS SLOT");
            case 4 -> setLockedSlot(inv, slot, Material.YELLOW_STAINED_GLASS_PANE, "§e§lOFFHAND (SHIELD)");
            case 5 -> setLockedSlot(inv, slot, Material.ORANGE_STAINED_GLASS_PANE, "§6§lAXE SLOT", 
                Arrays.asList("§7Place axe here", "§7Bot will swap to disable shields"));
            case 9 -> setLockedSlot(inv, slot, Material.RED_STAINED_GLASS_PANE, "§c§lMAINHAND (WEAPON)");
        }
    }
    
    /**
     * Matches on the Material enum name. Slot 5 needs '_AXE', so IRON_AXE fits but
     * NETHERITE_PICKAXE does not. Slot 9 only looks for 'AXE', so it accepts both.
     */
    private boolean isValidItemForSlot(int slot, ItemStack item) {
        if (item == null) return false;
        String type = item.getType().name();
        
        return switch (slot) {
            case 0 -> type.endsWith("_HELMET");
            case 1 -> type.endsWith("_CHESTPLATE");
            case 2 -> type.endsWith("_LEGGINGS");
            case 3 -> type.endsWith("_BOOTS");
            case 4 -> type.contains("SHIELD") || type.contains("TOTEM") || type.contains("ARROW");
            case 5 -> type.contains("_AXE");
            case 9 -> type.contains("SWORD") || type.contains("AXE") || type.contains("TRIDENT") ||
                     type.contains("MACE") || type.contains("PICKAXE") || type.contains("SHOVEL") ||
                     type.contains("HOE") || type.contains("BOW") || type.contains("CROSSBOW");
            default -> false;
        };
    }
    
    /**
     * Cancels the whole drag if it touches any barrier slot.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!openInventories.containsKey(player.getUniqueId())) return;
        
        for (int slot : event.getRawSlots()) {
            if (isBlockedSlot(slot)) {
                event.setCancelled(true);
                return;
            }
        }
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        
        // Unregistering here means later clicks by this player are no longer intercepted.
        String mannequinName = openInventories.remove(player.getUniqueId());
        if (mannequinName == null) return;
        
        // This is never null, because both maps are filled and emptied together. Equipment slots
        // are saved, not returned.
        Inventory inv = mannequinInventories.remove(player.getUniqueId());
        for (int i = 10; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) returnItem(player, inv.getItem(i));
        }
        
        // Save inventory
        saveInventoryToConfig(mannequinName, inv);
        player.sendMessage("§aInventory saved for mannequin: §f" + mannequinName);
    }
    
    /**
     * Keeps health, profile and difficulty from an existing record and replaces only the
     * equipment. With no record, it creates one with 20.0 health, 'steve' and NORMAL.
     */
    public void saveInventoryToConfig(String mannequinName, Inventory inv) {
        DatabaseManager.MannequinData data = plugin.getDatabaseManager().loadMannequin(mannequinName);
        if (data == null) {
            data = new DatabaseManager.MannequinData(mannequinName, 20.0, "steve", BotDifficulty.NORMAL);
        }
        
        // itemOrNull turns panes into null, so an empty slot clears the stored item.
        data.setEquipment(
            itemOrNull(inv.getItem(0)),  // Helmet
            itemOrNull(inv.getItem(1)),  // Chestplate
            itemOrNull(inv.getItem(2)),  // Leggings
            itemOrNull(inv.getItem(3)),  // Boots
            itemOrNull(inv.getItem(4)),  // OffHand
            itemOrNull(inv.getItem(9)),  // MainHand
            itemOrNull(inv.getItem(5))   // Axe
        );
        
        plugin.getDatabaseManager().saveMannequin(data);
    }
    
    private ItemStack itemOrNull(ItemStack item) {
        return (item != null && !isPlaceholder(item)) ? item : null;
    }
    
    /**
     * Null saved fields leave whatever the entity already wears. The axe is never equipped; only
     * hasAxe reports it.
     */
    public void applyEquipmentToMannequin(Entity mannequin, String mannequinName) {
        DatabaseManager.MannequinData data = plugin.getDatabaseManager().loadMannequin(mannequinName);
        if (data == null) return;
        
        if (mannequin instanceof LivingEntity living) {
            EntityEquipment eq = living.getEquipment();
            if (eq == null) return;
            
            if (data.helmet != null) eq.setHelmet(data.helmet);
            if (data.chestplate != null) eq.setChestplate(data.chestplate);
            if (data.leggings != null) eq.setLeggings(data.leggings);
            if (data.boots != null) eq.setBoots(data.boots);
            if (data.mainHand != null) eq.setItemInMainHand(data.mainHand);
            if (data.offHand != null) eq.setItemInOffHand(data.offHand);
        }
    }
    
    /**
     * Answers from the saved record alone, so it reflects slot 5 as last saved.
     */
    public boolean hasAxe(LivingEntity bot, String mannequinName) {
        DatabaseManager.MannequinData data = plugin.getDatabaseManager().loadMannequin(mannequinName);
        return data != null && data.axe != null;
    }
}
