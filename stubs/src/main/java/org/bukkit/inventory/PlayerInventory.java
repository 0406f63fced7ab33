// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {
    private final EntityEquipment equipment;

    public PlayerInventory(EntityEquipment equipment) {
        super(36, "Inventory");
        this.equipment = equipment;
    }

    /**
     * Uses only the first empty slot; Paper also merges matching partial stacks.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack item) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int slot = 0; slot < getSize(); slot++) {
            if (getItem(slot) == null) {
                setItem(slot, item);
                return leftover;
            }
        }
        leftover.put(0, item);
        return leftover;
    }

    public ItemStack getItemInOffHand() {
        return equipment.getItemInOffHand();
    }
}
