// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private final EntityEquipment equipment;

    public PlayerInventory(EntityEquipment equipment) {
        super(36, "Inventory");
        this.equipment = equipment;
    }

    public void addItem(ItemStack item) {
        for (int slot = 0; slot < getSize(); slot++) {
            if (getItem(slot) == null) {
                setItem(slot, item);
                return;
            }
        }
    }

    public ItemStack getItemInOffHand() {
        return equipment.getItemInOffHand();
    }
}
