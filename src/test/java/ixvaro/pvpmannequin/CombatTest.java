/*
 * Drives the mannequin combat AI through the scripted test server. Each test summons mannequins
 * beside Steve, then moves, hits, shoots or ticks, and checks positions, velocities, health,
 * equipment or the aggro target. Some tests call a controller or attackEntity directly without a
 * tick, so the velocity they read back is exact. Both summon helpers leave Steve at 0.5 64 -1.5,
 * which puts the new mannequin at about 0.5 64 0.5; the coordinates below are measured from that
 * point.
 */
package ixvaro.pvpmannequin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import ixvaro.pvpmannequin.controller.movement.DodgeController;
import ixvaro.pvpmannequin.controller.movement.ProSpacingController;
import ixvaro.pvpmannequin.controller.movement.ShieldDisableController;
import ixvaro.pvpmannequin.controller.movement.StrafeController;
import ixvaro.pvpmannequin.manager.AggroManager;
import ixvaro.pvpmannequin.manager.DatabaseManager;
import ixvaro.pvpmannequin.util.BotDifficulty;

class CombatTest extends ServerTest {
    
    /**
     * Steve is teleported first so that the command's two-block forward offset lands the mannequin
     * at about 0.5 64 0.5. args may be empty to spawn a saved config, and the two ticks let the
     * plugin's delayed setup run.
     */
    private LivingEntity summon(String name, String args) {
        run("tp Steve 0.5 64 -1.5", "Steve /pvpmannequin summon " + name + " " + args, "tick 2");
        return mannequin(name);
    }
    
    /**
     * Saves a 40 HP steve config that holds only the given off hand, a diamond sword and the given
     * axe, where null leaves a slot empty. It then summons by name, so the mannequin is built from
     * that saved equipment.
     */
    private LivingEntity summonEquipped(String name, BotDifficulty difficulty, Material offHand, Material axe) {
        DatabaseManager.MannequinData data = new DatabaseManager.MannequinData(name, 40, "steve", difficulty);
        data.setEquipment(null, null, null, null, offHand == null ? null : new ItemStack(offHand),
            new ItemStack(Material.DIAMOND_SWORD), axe == null ? null : new ItemStack(axe));
        plugin().getDatabaseManager().saveMannequin(data);
        return summon(name, "");
    }
    
    private Player steve() {
        return player("Steve");
    }
    
    @Test
    void chasesAndAttacksWithItsWeapon() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve normal");
        run("tp Steve 8.5 64 0.5", "tick 80");
        // Bob starts at x 0.5 and Steve waits at 8.5, so an x above 4 means Bob closed more than
        // half the gap.
        assertTrue(bob.getLocation().toVector().getX() > 4);
        assertTrue(steve().getHealth() < 20);
        // A zero remainder means every hit took whole health points.
        assertEquals(0, steve().getHealth() % 1.0);
    }
    
    @Test
    void playerHitKnocksTheMannequinBackAndDrawsAggro() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve normal");
        // Steve at x 2.5 is about 2 blocks from Bob, inside the attack command's 3.5 reach, and
        // its default 1 damage gives 39.
        run("tp Steve 2.5 64 0.5", "attack Steve");
        // Steve is on the +x side, so Bob must be pushed toward -x and upward.
        assertTrue(bob.getVelocity().getX() < -0.3);
        assertTrue(bob.getVelocity().getY() > 0.3);
        assertEquals(39, bob.getHealth());
        assertEquals(steve(), plugin().getAggroManager().getTarget(bob));
        
        // The reverse hit goes straight through the manager and must push Steve away toward +x.
        plugin().getMannequinManager().attackEntity(bob, steve());
        assertTrue(steve().getVelocity().getX() > 0.3);
    }
    
    @Test
    void arrowKnocksTheMannequinBackOnce() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve normal");
        run("tp Steve 13.5 64 0.5", "shoot Steve");
        // The loop stops at the first tick on which health drops, so velocity is read before later
        // ticks change it.
        for (int i = 0; i < 8 && bob.getHealth() == 40; i++) {
            run("tick");
        }
        assertEquals(38, bob.getHealth());
        // Exactly 0.3 upward shows the knockback was applied once, not added twice.
        assertEquals(0.3, bob.getVelocity().getY(), 1e-9);
    }
    
    @Test
    void adStrafeKeepsItsSideThroughTheSwing() throws Exception {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve normal");
        run("tp Steve 5 64 0.5");
        // sin(ms / 200) repeats about every 1257 ms and stays at or below -0.5 for a third of
        // that, roughly 419 ms. The tickless pairs below all run inside that window of the wall
        // clock.
        while (Math.sin(System.currentTimeMillis() / 200.0) > -0.5) {
            Thread.sleep(5);
        }
        for (int i = 0; i < 16; i++) {
            // A fresh controller for each pair means only two consecutive calls on one controller
            // are compared.
            StrafeController strafe = new StrafeController();
            strafe.strafe(bob, steve(), BotDifficulty.NORMAL, 4.5);
            double side = bob.getVelocity().getZ();
            strafe.strafe(bob, steve(), BotDifficulty.NORMAL, 4.5);
            assertEquals(side, bob.getVelocity().getZ());
        }
    }
    
    @Test
    void shieldedMannequinCrouchesWhenThePlayerSwings() {
        run("join Steve");
        LivingEntity mo = summonEquipped("Mo", BotDifficulty.MONSTER, Material.SHIELD, null);
        run("attack Steve");
        // The crouch may last a single tick, so each of four ticks is sampled and any match
        // passes.
        boolean crouched = false;
        for (int i = 0; i < 4; i++) {
            run("tick");
            crouched |= mo.getPose() == Pose.SNEAKING;
        }
        assertTrue(crouched);
    }
    
    @Test
    void axeDisablesABlockingShieldAndSwapsBack() {
        run("join Steve");
        LivingEntity mo = summonEquipped("Mo", BotDifficulty.MONSTER, Material.SHIELD, Material.IRON_AXE);
        // One tick after Steve raises an off-hand shield, the mannequin must hold the axe with its
        // off hand emptied.
        run("give Steve SHIELD offhand", "shield Steve up", "tick");
        assertEquals(Material.IRON_AXE, mo.getEquipment().getItemInMainHand().getType());
        assertEquals(Material.AIR, mo.getEquipment().getItemInOffHand().getType());
        // Two ticks later the axe hit has taken Steve from 20 to 15, and the sword and shield are
        // back in place.
        run("tick 2");
        assertEquals(15, steve().getHealth());
        assertEquals(Material.DIAMOND_SWORD, mo.getEquipment().getItemInMainHand().getType());
        assertEquals(Material.SHIELD, mo.getEquipment().getItemInOffHand().getType());
    }
    
    @Test
    void dodgesAnArrowFromItsTarget() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve normal");
        run("tp Steve 8.5 64 0.5", "shoot Steve", "tick 3");
        // A z more than 0.1 from 0.5 means Bob sidestepped, while a negative x velocity is a push
        // away from Steve on +x.
        assertNotEquals(0.5, bob.getLocation().toVector().getZ(), 0.1);
        assertEquals(38, bob.getHealth());
        assertTrue(bob.getVelocity().getX() < 0);
        assertEquals(steve(), plugin().getAggroManager().getTarget(bob));
    }
    
    @Test
    void leavesLava() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve hard");
        // 0 64 0 is the block Bob stands in, and Steve is 10 blocks away along +z.
        run("tp Steve 0.5 64 10.5", "setblock 0 64 0 LAVA", "tick 2");
        assertNotEquals(Material.LAVA, bob.getLocation().getBlock().getType());
    }
    
    @Test
    void leavingLavaPrefersWater() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve hard");
        // The water is two blocks toward -x, and after only one tick Bob must already be moving
        // that way faster than 0.3.
        run("tp Steve 0.5 64 10.5", "setblock 0 64 0 LAVA", "setblock -2 64 0 WATER", "tick");
        assertTrue(bob.getVelocity().getX() < -0.3);
    }
    
    @Test
    void deadMannequinsLeaveAndStopRemovesTheRest() throws Exception {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve easy");
        run("attack Steve 100", "tick 2");
        assertTrue(plugin().getMannequinManager().getAllInstances().isEmpty());
        assertNull(plugin().getAggroManager().getAggroData(bob.getUniqueId()));
        
        summon("Zed", "40 steve easy");
        // The world is kept because restart builds a new server and world. A single entity left in
        // the old world, Steve, means stopping the plugin removed Zed.
        World world = steve().getWorld();
        restart();
        assertEquals(1, world.getEntities().size());
    }
    
    @Test
    void knockbackModifiers() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve easy");
        run("tp Steve 2.5 64 0.5");
        double[] expected = {0.65, 0.65 + 0.6, 0.65 * 0.9, 0.65 * 0.6};
        ItemStack knockbackSword = new ItemStack(Material.STONE_SWORD);
        ItemMeta meta = knockbackSword.getItemMeta();
        meta.addEnchant(Enchantment.KNOCKBACK, 1, true);
        knockbackSword.setItemMeta(meta);
        ItemStack[] weapons = {new ItemStack(Material.STONE_SWORD), knockbackSword, new ItemStack(Material.IRON_AXE),
            new ItemStack(Material.STONE_SWORD)};
        for (int i = 0; i < weapons.length; i++) {
            steve().setPose(i == 3 ? Pose.SNEAKING : Pose.STANDING);
            steve().setHealth(20);
            steve().setVelocity(new Vector());
            bob.getEquipment().setItemInMainHand(weapons[i]);
            plugin().getMannequinManager().attackEntity(bob, steve());
            assertEquals(expected[i], steve().getVelocity().getX(), 1e-9);
        }
        
        steve().setSprinting(true);
        bob.setVelocity(new Vector());
        run("attack Steve");
        // When a sprinting Steve hits Bob, the push must be -(0.4 + 0.05 + 0.5) × 0.8 = -0.76
        // along x.
        assertEquals(-(0.4 + 0.05 + 0.5) * 0.8, bob.getVelocity().getX(), 1e-9);
    }
    
    @Test
    void weaponDamageTable() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve easy");
        Material[] weapons = {Material.AIR, Material.IRON_SWORD, Material.NETHERITE_AXE, Material.TRIDENT, Material.BOW};
        // Expected damage: bare hand 1, iron sword 6, netherite axe 7, trident 9, and a bow used
        // in melee 1.
        double[] damage = {1, 6, 7, 9, 1};
        for (int i = 0; i < weapons.length; i++) {
            steve().setHealth(20);
            bob.getEquipment().setItemInMainHand(new ItemStack(weapons[i]));
            plugin().getMannequinManager().attackEntity(bob, steve());
            assertEquals(20 - damage[i], steve().getHealth());
        }
    }
    
    @Test
    void aggroSwitchesAtFifteenPercentMoreAndChoosesTheTarget() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve easy");
        // Alex stands 3 blocks from Bob on +x, and Steve stands 2 blocks from Bob on -z.
        run("tp Steve 0.5 64 -1.5", "join Alex 3.5 64 0.5");
        AggroManager aggro = plugin().getAggroManager();
        aggro.registerDamage(bob, steve(), 10);
        // 11 is below 10 × 1.15 = 11.5, so Steve keeps the aggro.
        aggro.registerDamage(bob, player("Alex"), 11);
        assertEquals(steve(), aggro.getTarget(bob));
        // Alex's total of 12 passes 11.5 and takes over.
        aggro.registerDamage(bob, player("Alex"), 1);
        assertEquals(player("Alex"), aggro.getTarget(bob));
        
        run("tick");
        // Under Location.getDirection, yaw -90 faces +x, so after one tick Bob must face Alex
        // within 20 degrees.
        assertEquals(-90, bob.getLocation().getYaw(), 20);
    }
    
    @Test
    void aggroMovesToTheActiveAttackerAsThreatDecays() throws Exception {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve easy");
        run("join Alex");
        AggroManager aggro = plugin().getAggroManager();
        aggro.registerDamage(bob, steve(), 10);
        // After two idle seconds Alex's 9.5 wins, which under the 15% rule needs Steve's 10 to
        // have decayed below about 8.26.
        Thread.sleep(2000);
        aggro.registerDamage(bob, player("Alex"), 9.5);
        assertEquals(player("Alex"), aggro.getTarget(bob));
    }
    
    @Test
    void spacingUnderAPlayerOverheadKeepsAFiniteVelocity() {
        run("join Steve");
        LivingEntity bob = summon("Bob", "40 steve monster");
        Vector at = bob.getLocation().toVector();
        // Steve stands straight above Bob, so their horizontal offset is zero, the case where
        // normalising a direction would divide by zero.
        run("tp Steve " + at.getX() + " " + (at.getY() + 2) + " " + at.getZ());
        for (int i = 0; i < 60; i++) {
            new ProSpacingController(plugin()).handleProSpacing(bob, steve(), BotDifficulty.MONSTER, 2);
            assertTrue(Double.isFinite(bob.getVelocity().getX()));
        }
    }
    
    @Test
    void arrowDodgeWindowGrowsWithDifficulty() {
        run("join Steve");
        LivingEntity normal = summon("Nia", "20 steve normal");
        LivingEntity hard = summon("Hal", "20 steve hard");
        run("tp Steve 6.5 64 0.5", "shoot Steve");
        DodgeController dodge = new DodgeController(plugin());
        // Velocities are cleared and no tick runs, so any z velocity afterwards comes from
        // checkAndDodge alone, with the arrow still about 6 blocks away.
        normal.setVelocity(new Vector());
        hard.setVelocity(new Vector());
        dodge.checkAndDodge(normal, steve());
        dodge.checkAndDodge(hard, steve());
        // At this distance the hard mannequin dodges and the normal one does not.
        assertEquals(0, normal.getVelocity().getZ());
        assertNotEquals(0, hard.getVelocity().getZ());
    }
    
    @Test
    void shieldDisableRefusals() {
        run("join Steve", "give Steve SHIELD offhand");
        LivingEntity ax = summonEquipped("Ax", BotDifficulty.NORMAL, null, Material.IRON_AXE);
        LivingEntity bare = summonEquipped("Bare", BotDifficulty.NORMAL, null, null);
        ShieldDisableController shieldDisable = new ShieldDisableController(plugin());
        // Easy refuses even with an axe, and normal refuses without an axe but accepts with one.
        assertFalse(shieldDisable.shouldDisable(ax, steve(), BotDifficulty.EASY, true));
        assertFalse(shieldDisable.shouldDisable(bare, steve(), BotDifficulty.NORMAL, true));
        assertTrue(shieldDisable.shouldDisable(ax, steve(), BotDifficulty.NORMAL, true));
        shieldDisable.execute(ax, steve());
        // Right after execute, the same pair is refused.
        assertFalse(shieldDisable.shouldDisable(ax, steve(), BotDifficulty.NORMAL, true));
    }
}
