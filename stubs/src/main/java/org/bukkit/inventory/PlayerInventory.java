// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {
    private final EntityEquipment equipment;

    public PlayerInventory(EntityEquipment equipment) {
        super(36, "Inventory");
        this.equipment = equipment;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int slot = 0;
            while (slot < getSize() && getItem(slot) != null) {
                slot++;
            }
            if (slot < getSize()) {
                setItem(slot, stacks[i]);
            } else {
                leftOver.put(i, stacks[i]);
            }
        }
        return leftOver;
    }

    public ItemStack getItemInOffHand() {
        return equipment.getItemInOffHand();
    }
}
