// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {
    private final EntityEquipment equipment;

    public PlayerInventory(EntityEquipment equipment) {
        super(36, "Inventory");
        this.equipment = equipment;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            leftover.put(i, items[i]);
            for (int slot = 0; slot < getSize() && leftover.containsKey(i); slot++) {
                if (getItem(slot) == null) {
                    setItem(slot, leftover.remove(i));
                }
            }
        }
        return leftover;
    }

    public ItemStack getItemInOffHand() {
        return equipment.getItemInOffHand();
    }
}
