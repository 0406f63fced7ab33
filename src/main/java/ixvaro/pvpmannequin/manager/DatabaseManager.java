/*
 * Stores mannequin definitions in a SQLite file under the plugin's data folder, one row per
 * mannequin keyed by its name. The constructor opens one connection and creates the table if it is
 * absent. Every later call reuses that connection, so close must come last. Saving turns a
 * MannequinData into a row, serializing each of the seven equipment items to bytes; loading reads
 * the same column positions back into the same slots. SQL failures after construction are logged
 * as warnings and become null, false, or an empty or partial list rather than being thrown.
 */
package ixvaro.pvpmannequin.manager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.util.BotDifficulty;

public class DatabaseManager {
    
    private final PvpMannequinPlugin plugin;
    private final Connection connection;
    
    public DatabaseManager(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
        File file = new File(plugin.getDataFolder(), "config/mannequin/mannequins.db");
        try {
            // The JDBC URL is the sqlite scheme plus this path; SQLite creates the database file
            // if it does not exist yet.
            this.connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
            try (Statement statement = connection.createStatement()) {
                // Column order matters: saveMannequin inserts by position, and loadMannequin reads
                // the seven item BLOBs from column 5 (helmet) to column 11 (axe).
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS mannequins (name TEXT PRIMARY KEY, health REAL, profile TEXT, "
                    + "difficulty TEXT, helmet BLOB, chestplate BLOB, leggings BLOB, boots BLOB, off_hand BLOB, main_hand BLOB, axe BLOB)");
            }
        } catch (SQLException e) {
            // A failure here aborts construction, so a manager never exists without an open
            // connection and the table.
            throw new IllegalStateException("Could not open mannequin database: " + file, e);
        }
    }
    
    public MannequinData loadMannequin(String name) {
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM mannequins WHERE name = ?")) {
            statement.setString(1, name);
            ResultSet result = statement.executeQuery();
            if (!result.next()) {
                // An unknown name gives null, the same result as a SQL error below, so callers
                // can't tell the two apart.
                return null;
            }
            // Difficulty comes back as the stored text through the private constructor and is not
            // checked against BotDifficulty.
            MannequinData data = new MannequinData(name, result.getDouble("health"), result.getString("profile"), result.getString("difficulty"));
            ItemStack[] items = new ItemStack[7];
            for (int i = 0; i < items.length; i++) {
                // Index 5 + i walks the item columns in table order: i = 0 reads helmet at column
                // 5, and i = 6 reads axe at column 11. A SQL NULL becomes an empty slot.
                byte[] bytes = result.getBytes(5 + i);
                items[i] = bytes != null ? ItemStack.deserializeBytes(bytes) : null;
            }
            data.setEquipment(items[0], items[1], items[2], items[3], items[4], items[5], items[6]);
            return data;
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not load mannequin " + name + ": " + e.getMessage());
            return null;
        }
    }
    
    public void saveMannequin(MannequinData data) {
        // INSERT OR REPLACE overwrites any row with the same name, so saving twice under one name
        // keeps only the latest data.
        try (PreparedStatement statement = connection.prepareStatement("INSERT OR REPLACE INTO mannequins VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            statement.setString(1, data.name);
            statement.setDouble(2, data.health);
            statement.setString(3, data.profile);
            statement.setString(4, data.difficulty);
            // This order must match the table's item columns and the order loadMannequin passes to
            // setEquipment.
            ItemStack[] items = {data.helmet, data.chestplate, data.leggings, data.boots, data.offHand, data.mainHand, data.axe};
            for (int i = 0; i < items.length; i++) {
                // Empty slots are stored as SQL NULL, which loadMannequin turns back into null.
                statement.setBytes(5 + i, items[i] != null ? items[i].serializeAsBytes() : null);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not save mannequin " + data.name + ": " + e.getMessage());
        }
    }
    
    public boolean deleteMannequin(String name) {
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM mannequins WHERE name = ?")) {
            statement.setString(1, name);
            // Because name is the primary key, at most one row can match, so this is true only
            // when that row existed and was removed.
            return statement.executeUpdate() > 0;
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not delete mannequin " + name + ": " + e.getMessage());
            return false;
        }
    }
    
    public List<String> getSavedMannequinNames() {
        List<String> names = new ArrayList<>();
        try (Statement statement = connection.createStatement()) {
            // SQLite compares text bytewise by default, so capitals sort first: "Zed" comes before
            // "alpha".
            ResultSet result = statement.executeQuery("SELECT name FROM mannequins ORDER BY name");
            while (result.next()) {
                names.add(result.getString(1));
            }
        } catch (SQLException e) {
            // The names read before the failure are still returned, which may be none.
            plugin.getLogger().warning("Could not list mannequins: " + e.getMessage());
        }
        return names;
    }
    
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close mannequin database: " + e.getMessage());
        }
    }
    
    /**
     * In-memory form of one row: name, health, profile and difficulty are fixed at construction,
     * while the seven equipment slots are public, mutable and null when empty.
     */
    public static class MannequinData {
        public final String name;
        public final double health;
        public final String profile;
        public final String difficulty;
        public ItemStack helmet;
        public ItemStack chestplate;
        public ItemStack leggings;
        public ItemStack boots;
        public ItemStack offHand;
        public ItemStack mainHand;
        public ItemStack axe;
        
        /**
         * Stores the constant's name(), the same text the difficulty column holds and
         * loadMannequin later hands to the private constructor.
         */
        public MannequinData(String name, double health, String profile, BotDifficulty difficulty) {
            this(name, health, profile, difficulty.name());
        }
        
        private MannequinData(String name, double health, String profile, String difficulty) {
            this.name = name;
            this.health = health;
            this.profile = profile;
            this.difficulty = difficulty;
        }
        
        public void setEquipment(ItemStack helmet, ItemStack chestplate, ItemStack leggings, ItemStack boots,
                                 ItemStack offHand, ItemStack mainHand, ItemStack axe) {
            this.helmet = helmet;
            this.chestplate = chestplate;
            this.leggings = leggings;
            this.boots = boots;
            this.offHand = offHand;
            this.mainHand = mainHand;
            this.axe = axe;
        }
    }
}
