// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory(getEquipment());
    private InventoryView openView;
    private boolean sprinting;
    private boolean shieldUp;
    private int attackTick = -12;

    public Player(String name, Location location) {
        super(name, location);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + getName() + "] " + message);
    }

    /**
     * Fixed at SURVIVAL here; on a server this reports the player's current game mode.
     */
    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /**
     * The recharge time is fixed at 12 ticks here, whereas Bukkit derives it from the player's
     * attack speed.
     */
    public float getAttackCooldown() {
        return Math.min(1, (Bukkit.getScheduler().getCurrentTick() - attackTick) / 12f);
    }

    public void resetCooldown() {
        attackTick = Bukkit.getScheduler().getCurrentTick();
    }

    public boolean isBlocking() {
        return shieldUp && getEquipment().getItemInOffHand().getType() == Material.SHIELD;
    }

    public void setShieldUp(boolean shieldUp) {
        this.shieldUp = shieldUp;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top);
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }

    @Override
    public String toString() {
        return super.toString() + (openView == null ? "" : " " + openView);
    }
}
