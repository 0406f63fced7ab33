// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;

public class EntityEquipment {
    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;
    private ItemStack mainHand;
    private ItemStack offHand;

    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet;
    }

    public void setChestplate(ItemStack chestplate) {
        this.chestplate = chestplate;
    }

    public void setLeggings(ItemStack leggings) {
        this.leggings = leggings;
    }

    public void setBoots(ItemStack boots) {
        this.boots = boots;
    }

    public ItemStack getItemInMainHand() {
        return mainHand == null ? new ItemStack(Material.AIR) : mainHand;
    }

    public void setItemInMainHand(ItemStack mainHand) {
        this.mainHand = mainHand;
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR) : offHand;
    }

    public void setItemInOffHand(ItemStack offHand) {
        this.offHand = offHand;
    }

    @Override
    public String toString() {
        String[] names = {"head", "chest", "legs", "feet", "main", "off"};
        ItemStack[] items = {helmet, chestplate, leggings, boots, mainHand, offHand};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && !items[i].getType().isAir()) {
                text.append(' ').append(names[i]).append('=').append(items[i]);
            }
        }
        return text.toString();
    }
}
