/*
 * Fixed behaviour tiers for mannequins. Each constant packs eight tuning values, and they grow
 * stricter from EASY to MONSTER: accuracy, speed and skills rise, the attack cooldown falls, and
 * strafe, spacing and block-hit switch on tier by tier.
 */
package ixvaro.pvpmannequin.util;

public enum BotDifficulty {
    /**
     * Arguments follow the constructor order: accuracy, move speed, cooldown, strafe, spacing,
     * block-hit, spacing skill, reaction skill.
     */
    EASY(0.3, 0.18, 1000, false, false, false, 0.2, 0.4),
    NORMAL(0.5, 0.22, 600, true, false, false, 0.4, 0.6),
    HARD(0.7, 0.26, 400, true, true, false, 0.6, 0.8),
    MONSTER(0.9, 0.30, 200, true, true, true, 0.8, 0.95);

    private final double accuracy;
    private final double moveSpeed;
    private final long attackCooldown;
    private final boolean strafe;
    private final boolean spacing;
    private final boolean blockHit;
    private final double spacingSkill;
    private final double reactionSkill;

    BotDifficulty(double accuracy, double moveSpeed, long attackCooldown,
                  boolean strafe, boolean spacing, boolean blockHit, double spacingSkill, double reactionSkill) {
        this.accuracy = accuracy;
        this.moveSpeed = moveSpeed;
        this.attackCooldown = attackCooldown;
        this.strafe = strafe;
        this.spacing = spacing;
        this.blockHit = blockHit;
        this.spacingSkill = spacingSkill;
        this.reactionSkill = reactionSkill;
    }

    public double getAccuracy() {
        return accuracy;
    }

    /**
     * Set by MannequinManager as the bot's base MOVEMENT_SPEED attribute.
     */
    public double getMoveSpeed() {
        return moveSpeed;
    }

    public long getAttackCooldown() {
        return attackCooldown;
    }

    public boolean canStrafe() {
        return strafe;
    }

    public boolean canSpace() {
        return spacing;
    }

    public boolean canBlockHit() {
        return blockHit;
    }

    public double getSpacingSkill() {
        return spacingSkill;
    }

    public double getReactionSkill() {
        return reactionSkill;
    }
}
