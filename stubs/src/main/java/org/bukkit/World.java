// Stand-in for the Paper API (stubs/): not the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class World {
    private final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public List<Entity> getNearbyEntities(Location loc, double x, double y, double z) {
        return entities.stream().filter(e -> {
            Vector d = e.getLocation().toVector().subtract(loc.toVector());
            return Math.abs(d.getX()) <= x && Math.abs(d.getY()) <= y && Math.abs(d.getZ()) <= z;
        }).toList();
    }

    public Entity dropItem(Location location, ItemStack item) {
        return new Entity(EntityType.ITEM, item.getType().name(), location);
    }

    public Material getType(int x, int y, int z) {
        // Unset blocks read as STONE below y 64 and AIR from 64 up, unlike Paper, which returns
        // the world's actual block.
        return blocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public void tick() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isDead()) {
                entity.tick();
            }
        }
    }
}
