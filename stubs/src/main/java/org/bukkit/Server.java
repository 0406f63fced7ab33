// Stand-in for the Paper server (stubs/): not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

public class Server {
    private static final Pattern YAML = Pattern.compile("( *)([\\w-]+):(.*)");
    private static final Pattern SUMMON = Pattern.compile("execute as (\\S+) at @s run summon minecraft:mannequin (?:~ ~ ~|\\^ \\^ \\^(\\S+)) (\\{.*})");
    private static final Pattern CUSTOM_NAME = Pattern.compile("CustomName:'((?:[^'\\\\]|\\\\.)*)'");

    private final File root;
    private final Consumer<String> out;
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = message -> print("[console] " + message);
    private JavaPlugin plugin;
    private long lastTick;

    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out::println);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!server.line(line)) {
                return;
            }
        }
        server.stop();
    }

    public void load(ClassLoader loader) throws Exception {
        Map<String, String> description = new HashMap<>();
        String section = "";
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            for (String entry : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                Matcher m = YAML.matcher(entry);
                if (m.matches() && m.group(1).isEmpty()) {
                    section = m.group(2);
                    description.put(section, m.group(3).trim());
                } else if (m.matches() && m.group(1).length() == 2 && section.equals("commands")) {
                    commands.put(m.group(2), new PluginCommand());
                }
            }
        }
        String name = description.get("name");
        plugin = (JavaPlugin) loader.loadClass(description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        plugin.onEnable();
    }

    private void stop() {
        plugin.onDisable();
    }

    public void print(String text) {
        out.accept(text.replaceAll("§.", ""));
    }

    public boolean line(String line) {
        if (line.isBlank() || line.startsWith("#")) {
            return true;
        }
        print("> " + line);
        String[] words = line.trim().split(" +");
        String command = line.substring(line.indexOf('/') + 1);
        try {
            switch (words[0]) {
                case "stop" -> {
                    stop();
                    return false;
                }
                case "join" -> {
                    new Player(words[1], words.length > 4 ? location(words, 2) : new Location(world, 0.5, 64, 0.5));
                    print("[server] " + words[1] + " joined the game");
                }
                case "console" -> command(console, command, false);
                case "tab" -> command(player(words[1]), command, true);
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        tick();
                    }
                }
                case "tp" -> player(words[1]).teleport(location(words, 2));
                case "give" -> give(player(words[1]), new ItemStack(Material.valueOf(words[2])), words.length > 3);
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
                case "drag" -> drag(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                case "close" -> close(player(words[1]));
                case "attack" -> attack(player(words[1]), words.length > 2 ? Double.parseDouble(words[2]) : 1);
                case "shoot" -> shoot(player(words[1]));
                case "shield" -> player(words[1]).setShieldUp(words[2].equals("up"));
                case "setblock" -> location(words, 1).getBlock().setType(Material.valueOf(words[4]));
                case "status" -> world.getEntities().forEach(entity -> print("[server] " + entity));
                default -> command(player(words[0]), command, false);
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            print("[server] error: " + trace);
        }
        return true;
    }

    private void tick() throws InterruptedException {
        Thread.sleep(Math.max(0, lastTick + 50 - System.currentTimeMillis()));
        lastTick = System.currentTimeMillis();
        scheduler.tick();
        world.tick();
    }

    private void command(CommandSender sender, String text, boolean tab) {
        String[] words = text.split(" ", tab ? -1 : 0);
        PluginCommand command = commands.get(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            print("[server] Unknown command: /" + text);
        } else if (tab) {
            print("[server] completions: " + String.join(", ", command.getTabCompleter().onTabComplete(sender, command, words[0], args)));
        } else {
            command.getExecutor().onCommand(sender, command, words[0], args);
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        print("[server] dispatched: " + commandLine);
        Matcher summon = SUMMON.matcher(commandLine);
        Player player = summon.matches() ? getPlayer(summon.group(1)) : null;
        if (player == null) {
            print("[server] Unknown command: " + commandLine);
            return false;
        }
        Matcher customName = CUSTOM_NAME.matcher(summon.group(3));
        String name = customName.find() ? customName.group(1).replaceAll("\\\\(.)", "$1") : "Mannequin";
        double forward = summon.group(2) == null ? 0 : Double.parseDouble(summon.group(2));
        new LivingEntity(EntityType.MANNEQUIN, name, player.getLocation().add(player.getLocation().getDirection().multiply(forward)));
        print("[server] Summoned new Mannequin: " + name);
        return true;
    }

    private void give(Player player, ItemStack item, boolean offHand) {
        if (offHand) {
            player.getEquipment().setItemInOffHand(item);
        } else {
            player.getInventory().addItem(item);
        }
    }

    private void click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, slot);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            ItemStack cursor = view.getCursor();
            view.setCursor(view.getItem(slot));
            view.setItem(slot, cursor);
        }
    }

    private void drag(Player player, String[] slots) {
        InventoryView view = player.getOpenInventory();
        Set<Integer> rawSlots = new LinkedHashSet<>();
        for (String slot : slots) {
            rawSlots.add(Integer.parseInt(slot));
        }
        InventoryDragEvent event = new InventoryDragEvent(view, rawSlots);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            view.setItem(rawSlots.iterator().next(), view.getCursor());
            view.setCursor(null);
        }
    }

    private void close(Player player) {
        InventoryView view = player.getOpenInventory();
        pluginManager.callEvent(new InventoryCloseEvent(view));
        if (view.getCursor() != null) {
            player.getInventory().addItem(view.getCursor());
        }
        player.closeInventory();
    }

    private void attack(Player player, double damage) {
        player.resetCooldown();
        LivingEntity target = nearest(player);
        if (target != null && target.getLocation().distance(player.getLocation()) <= 3.5) {
            target.damage(damage, player);
        }
    }

    private void shoot(Player player) {
        LivingEntity target = nearest(player);
        Location eye = player.getEyeLocation();
        Vector aim = target.getLocation().add(new Vector(0, 0.9, 0)).toVector().subtract(eye.toVector());
        new Arrow(player, eye, aim.normalize().multiply(3));
    }

    private LivingEntity nearest(Player player) {
        return world.getEntities().stream()
                .filter(entity -> entity instanceof LivingEntity && entity != player)
                .map(LivingEntity.class::cast)
                .min(Comparator.comparingDouble(entity -> entity.getLocation().distance(player.getLocation())))
                .orElse(null);
    }

    private Location location(String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    /**
     * Matches the exact, case-sensitive name only, whereas Bukkit's getPlayer(String) also accepts
     * a case-insensitive prefix of an online player's name.
     */
    public Player getPlayer(String name) {
        return world.getPlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        return world.getPlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
