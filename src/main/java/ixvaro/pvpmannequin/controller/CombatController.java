/*
 * Runs one decision step for a bot against its target: it faces the target, then picks chasing,
 * strafing or close combat by distance, and always ends with a dodge check. One instance of each
 * sub-controller is shared by every bot passed in, so any state a sub-controller keeps is held per
 * bot inside that controller. Close combat runs in priority order: blocking first, then shield
 * disabling, then waiting out a shield swap or an active s-tap, then spacing or chasing, and last
 * the attack followed by an s-tap.
 */
package ixvaro.pvpmannequin.controller;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import ixvaro.pvpmannequin.PvpMannequinPlugin;
import ixvaro.pvpmannequin.controller.movement.AttackController;
import ixvaro.pvpmannequin.controller.movement.BlockController;
import ixvaro.pvpmannequin.controller.movement.DodgeController;
import ixvaro.pvpmannequin.controller.movement.MovementController;
import ixvaro.pvpmannequin.controller.movement.ProSpacingController;
import ixvaro.pvpmannequin.controller.movement.STapController;
import ixvaro.pvpmannequin.controller.movement.ShieldDisableController;
import ixvaro.pvpmannequin.controller.movement.StrafeController;
import ixvaro.pvpmannequin.manager.MannequinManager;
import ixvaro.pvpmannequin.util.BotDifficulty;

public class CombatController {
    
    private final PvpMannequinPlugin plugin;
    private final MovementController movement;
    private final AttackController attack;
    private final StrafeController strafe;
    private final ProSpacingController spacing;
    private final BlockController block;
    private final ShieldDisableController shieldDisable;
    private final DodgeController dodge;
    private final STapController sTap;
    
    public CombatController(PvpMannequinPlugin plugin) {
        this.plugin = plugin;
        this.movement = new MovementController(plugin);
        this.attack = new AttackController(plugin);
        this.strafe = new StrafeController();
        this.spacing = new ProSpacingController(plugin);
        this.block = new BlockController(plugin);
        this.shieldDisable = new ShieldDisableController(plugin);
        this.dodge = new DodgeController(plugin);
        this.sTap = new STapController(plugin);
    }
    
    public void control(LivingEntity bot, Player target, MannequinManager.MannequinInstance instance) {
        double distance = bot.getLocation().distance(target.getLocation());
        BotDifficulty difficulty = instance.getDifficulty();
        
        movement.faceTarget(bot, target);
        
        boolean targetSwinging = attack.isTargetSwinging(target);
        boolean targetBlocking = target.isBlocking();
        
        // Example: at 5 blocks a bot that can strafe strafes, at 7 it chases, and at 3.0 it enters
        // close combat.
        if (distance > 3.5) {
            if (difficulty.canStrafe() && distance < 6) {
                strafe.strafe(bot, target, difficulty, distance);
            } else {
                movement.chase(bot, target, difficulty.getMoveSpeed(), instance);
            }
        } else {
            engageCombat(bot, target, difficulty, distance, instance, targetSwinging, targetBlocking);
        }
        
        // This runs after every branch, because the early returns in engageCombat only leave that
        // method.
        dodge.checkAndDodge(bot, target);
    }
    
    private void engageCombat(LivingEntity bot, Player target, BotDifficulty difficulty, double distance, 
                              MannequinManager.MannequinInstance instance, boolean targetSwinging, boolean targetBlocking) {
        block.handleDefense(bot, target, difficulty, targetSwinging);
        
        // While the bot is blocking it neither moves nor attacks on this step.
        if (block.isBlocking(bot)) {
            return;
        }
        
        if (targetBlocking && shieldDisable.shouldDisable(bot, target, difficulty, true)) {
            shieldDisable.execute(bot, target);
            return;
        }
        
        if (shieldDisable.isSwapping(bot)) {
            return;
        }
        
        if (sTap.isSTapActive(bot)) {
            return;
        }
        
        // Example: at 2.8 blocks, or at 2.2 without spacing ability, the bot chases at 80% speed,
        // and since the distance is under 3.0 it may also attack. At 2.0 or less without spacing
        // it neither spaces nor chases and only tries to attack.
        if (difficulty.canSpace() && distance < 2.5) {
            spacing.handleProSpacing(bot, target, difficulty, distance);
        } else if (distance > 2.0) {
            movement.chase(bot, target, difficulty.getMoveSpeed() * 0.8, instance);
        }
        
        // Between 3.0 and 3.5 the bot only closes in. The s-tap starts right after each attack,
        // and while it stays active the later steps return before moving or attacking again.
        if (distance < 3.0 && attack.canAttack(bot, difficulty)) {
            attack.executeAttack(bot, target, difficulty, distance);
            sTap.execute(bot, target, difficulty, distance);
        }
    }
    
    public MovementController getMovement() {
        return movement;
    }
    
    /**
     * CombatListener uses this to record hits on bots for spacing.
     */
    public ProSpacingController getSpacing() {
        return spacing;
    }
}
