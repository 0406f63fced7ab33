/*
 * Checks the /pvpmannequin command as the scripted server runs it. It covers how summon turns its
 * arguments into a vanilla summon command, what summon prints and saves, and the answers from
 * select, list, delete and tab completion, including usage and error lines. Summoning takes two
 * stages: the summon command is dispatched at once, but the plugin's setup and its Spawned message
 * come only after ticks, which is why most tests end with tick 3.
 */
package ixvaro.pvpmannequin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

import ixvaro.pvpmannequin.manager.DatabaseManager;

class CommandTest extends ServerTest {
    
    /**
     * Uses a substring match, because the full output lines are longer than the part being
     * checked.
     */
    private static boolean has(List<String> lines, String part) {
        return lines.stream().anyMatch(line -> line.contains(part));
    }
    
    @Test
    void summonSpawnsSetsUpAndSaves() {
        // Steve stands at the default 0.5 64 0.5 facing +z, so ^ ^ ^2 puts Bob at z 2.5 before any
        // tick.
        List<String> lines = run("join Steve", "Steve /pvpmannequin summon Bob 30 alex hard");
        assertEquals(2.5, mannequin("Bob").getLocation().toVector().getZ());
        // run returns a fresh list, so later output can be appended to it.
        lines.addAll(run("tick 3"));
        assertTrue(has(lines, "[server] dispatched: execute as Steve at @s run summon minecraft:mannequin ^ ^ ^2 "
            + "{CustomName:'Bob',CustomNameVisible:1b,profile:{texture:\"entity/player/slim/alex\"}"));
        assertTrue(lines.contains("[server] Summoned new Mannequin: Bob"));
        assertTrue(lines.contains("[Steve] Spawned mannequin: Bob [HP: 30.0] [HARD]"));
        LivingEntity bob = mannequin("Bob");
        assertEquals(30, bob.getHealth());
        assertEquals(30, bob.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
        // Hard difficulty gives this mannequin a base movement speed of 0.26.
        assertEquals(0.26, bob.getAttribute(Attribute.MOVEMENT_SPEED).getBaseValue());
        assertTrue(plugin().getMannequinManager().isMannequin(bob));
        // The difficulty is stored as its upper-case name.
        assertEquals("HARD", plugin().getDatabaseManager().loadMannequin("Bob").difficulty);
    }
    
    @Test
    void summonParsesHealthProfileAndDifficulty() {
        // Tests three forms. A skin URL gives its last path part, abc123, as the texture. A player
        // name with no health defaults to 20 HP. A health with no profile emits no profile tag but
        // saves steve.
        List<String> lines = run("join Steve", "Steve /pvpmannequin summon Ann 15 https://skins.example/skin/abc123 monster",
            "Steve /pvpmannequin summon Bea Notch hard", "Steve /pvpmannequin summon Cid 12 easy", "tick 3");
        assertTrue(has(lines, "'Ann',CustomNameVisible:1b,profile:{texture:\"abc123\"}"));
        assertTrue(has(lines, "'Bea',CustomNameVisible:1b,profile:{name:\"Notch\"}"));
        assertTrue(has(lines, "'Cid',CustomNameVisible:1b,NoBasePlate:1b"));
        assertTrue(lines.contains("[Steve] Spawned mannequin: Ann [HP: 15.0] [MONSTER]"));
        assertTrue(lines.contains("[Steve] Spawned mannequin: Bea [HP: 20.0] [HARD]"));
        assertTrue(lines.contains("[Steve] Spawned mannequin: Cid [HP: 12.0] [EASY]"));
        DatabaseManager.MannequinData cid = plugin().getDatabaseManager().loadMannequin("Cid");
        assertEquals("steve", cid.profile);
        assertEquals(12, cid.health);
    }
    
    @Test
    void savedConfigSurvivesRestartAndSummonsByName() throws Exception {
        run("join Steve", "Steve /pvpmannequin summon Bob 30 alex hard", "tick 3");
        // Restart keeps the temp folder and so the database, and summoning by name alone must
        // rebuild the same profile, health and difficulty.
        restart();
        List<String> lines = run("join Steve", "Steve /pvpmannequin summon Bob", "tick 3");
        assertTrue(has(lines, "{CustomName:'Bob',CustomNameVisible:1b,profile:{texture:\"entity/player/slim/alex\"}"));
        assertTrue(lines.contains("[Steve] Spawned mannequin: Bob [HP: 30.0] [HARD]"));
        assertEquals(30, mannequin("Bob").getHealth());
    }
    
    @Test
    void summonErrorPaths() {
        List<String> lines = run("join Steve", "Steve /pvpmannequin summon", "Steve /pvpmannequin summon Nobody",
            "Steve /pvpmannequin summon Bob 25 weird", "Steve /pvpmannequin delete");
        assertEquals(2, lines.stream().filter(l -> l.equals("[Steve] Usage: /pvpmannequin summon <name> [health] [profile] <difficulty>")).count());
        assertTrue(lines.contains("[Steve] Or use /pvpmannequin summon Nobody to spawn saved config"));
        assertTrue(lines.contains("[Steve] Invalid difficulty. Use: easy, normal, hard, monster"));
        assertTrue(lines.contains("[Steve] Usage: /pvpmannequin delete <name>"));
        assertNull(plugin().getDatabaseManager().loadMannequin("Bob"));
        
        // Ghost spawns 2 blocks in front of Steve, inside attack reach, and is killed by 100
        // damage before the ticks, so setup cannot find it and no instance is kept.
        lines = run("Steve /pvpmannequin summon Ghost 20 easy", "attack Steve 100", "tick 3");
        assertTrue(lines.contains("[Steve] Failed to find spawned mannequin."));
        assertTrue(plugin().getMannequinManager().getAllInstances().isEmpty());
    }
    
    @Test
    void listAndDelete() {
        run("join Steve", "Steve /pvpmannequin summon Bob 30 alex hard", "Steve /pvpmannequin summon Zed 10 steve easy");
        List<String> lines = run("Steve /pvpmannequin list", "Steve /pvpmannequin delete Zed", "Steve /pvpmannequin delete Zed",
            "Steve /pvpmannequin list");
        // The whole output is compared, echoes included, so the wording and order of both listings
        // and both delete answers are fixed; the second delete finds nothing.
        assertEquals(List.of("> Steve /pvpmannequin list", "[Steve] Saved Mannequins:",
            "[Steve] - Bob [HP:30.0] [HARD] Profile: alex", "[Steve] - Zed [HP:10.0] [EASY] Profile: steve",
            "> Steve /pvpmannequin delete Zed", "[Steve] Deleted mannequin config: Zed",
            "> Steve /pvpmannequin delete Zed", "[Steve] No config found for: Zed",
            "> Steve /pvpmannequin list", "[Steve] Saved Mannequins:", "[Steve] - Bob [HP:30.0] [HARD] Profile: alex"), lines);
    }
    
    @Test
    void tabCompletesNamesAndArguments() {
        run("join Steve", "Steve /pvpmannequin summon Bob 30 alex hard", "Steve /pvpmannequin summon Zed 10 steve easy");
        // A trailing space leaves an empty last argument because tab completion splits with limit
        // -1. The suggestions after the name depend on position: difficulties, profiles and
        // <health> come first, and after a health come profiles, <profile> and difficulties.
        List<String> lines = run("tab Steve /pvpmannequin delete ", "tab Steve /pvpmannequin select B",
            "tab Steve /pvpmannequin summon Z", "tab Steve /pvpmannequin select Bob ", "tab Steve /pvpmannequin summon Bob ",
            "tab Steve /pvpmannequin summon Bob 20 ", "tab Steve /pvpmannequin summon Bob 20 alex h");
        assertEquals(List.of("[server] completions: Bob, Zed", "[server] completions: Bob", "[server] completions: Zed",
            "[server] completions: inventory, save",
            "[server] completions: easy, normal, hard, monster, steve, alex, <health>",
            "[server] completions: steve, alex, <profile>, easy, normal, hard, monster",
            "[server] completions: hard"), lines.stream().filter(l -> l.startsWith("[server]")).toList());
    }
    
    @Test
    void secondSummonSetsUpTheNewMannequin() {
        // Both summons happen before the ticks, and each mannequin must still get its own health
        // and instance name.
        run("join Steve", "Steve /pvpmannequin summon Bob 30 alex hard", "Steve /pvpmannequin summon Zed 10 steve easy", "tick 3");
        assertEquals(30, mannequin("Bob").getHealth());
        assertEquals(10, mannequin("Zed").getHealth());
        assertEquals("Zed", plugin().getMannequinManager().getInstance(mannequin("Zed")).getName());
        assertEquals(2, plugin().getMannequinManager().getAllInstances().size());
    }
}
