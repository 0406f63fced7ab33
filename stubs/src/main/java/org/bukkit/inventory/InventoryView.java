// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class InventoryView {
    private final Player player;
    private final Inventory top;
    private ItemStack cursor;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    public ItemStack getItem(int rawSlot) {
        // Raw slots past the top map straight onto player inventory indexes here; on a server the
        // main rows come first and the hotbar last.
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : player.getInventory().getItem(rawSlot - top.getSize());
    }

    public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot < top.getSize()) {
            top.setItem(rawSlot, item);
        } else {
            player.getInventory().setItem(rawSlot - top.getSize(), item);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("view \"" + top.getTitle() + "\" cursor=" + cursor + " slots");
        for (int slot = 0; slot < top.getSize() + 36; slot++) {
            if (getItem(slot) != null) {
                text.append(' ').append(slot).append('=').append(getItem(slot));
            }
        }
        return text.toString();
    }
}
