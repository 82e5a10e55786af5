package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy: follows its placement chain, then chases (even variants) or circles (odd variants)
 * its target and fires one shot when it lines up.
 */
public class Enemy extends Pursuer
{
    /** Actor type id: Hunter 5, Megatron 12, BossEnemy 13, 0 the rest. */
    int type;
    int phase;

    public Enemy(DeviceCheck l, SpawnPoint p, int x, int y, int variant)
    {
        super(l, p);
        position = new Point(x, y);
        this.variant = variant;
        kind = 1;
        hitWidth = width;
        hitHeight = height;
        // The health bar's drain strip starts at the bar's full width.
        shownHitPoints = l.healthBar.frameWidths[0];
        followSpacing = maxSpeed;
        minDistance = 0;
        maxDistance = 6;
        target = l.getPlayer();
        if (l.usesCamera())
        {
            // Camera stages: variant 6 looks like an SUV, 7 a mine, 8 a damaged SUV.
            animator.load(variant == 6 ? l.suvAnimator : variant == 7 ? l.mineAnimator : l.suvDamageAnimator);
        }
        else
        {
            deathAnimator.load(((GameEngine) l).explosionSprites);
        }
        animator.play(0, 2, -1);
    }

    /** Adds the level's sprite set templateId (side-scrolling levels). */
    final void useTemplate(int templateId)
    {
        animator.add(((LevelScreen) level).templateFor(templateId));
        animator.play(0, 2, -1);
    }

    /** Takes life and reward from the placement. */
    public void init()
    {
        hitPoints = maxHitPoints = Math.max(1, leader.hitPoints);
        reward = leader.reward;
    }

    public final void changeState(int p)
    {
        phase = p;
    }

    public void onTick()
    {
        if (tickDeath(this))
        {
            return;
        }
        animator.update(level.engine.time, 0);
        updateFollow();
        if (!position.moving)
        {
            act();
        }
    }

    /** One frame of the enemy's own behaviour once it is not following its chain. */
    void act()
    {
        velocity.x = velocity.y = 0;
        // It acts only while the target is within a screen's size of it.
        if (target == null || Math.abs(target.position.x - position.x) > Engine.toPixels(level.screenWidth)
                || Math.abs(target.position.y - position.y) > Engine.toPixels(level.screenHeight))
        {
            return;
        }
        accelerate();
        final int gap = Math.abs(target.position.x - position.x);
        if ((variant & 1) == 0 ? chaseTarget(gap) : circleTarget(gap))
        {
            spawnChild();
            applyDrag();
        }
        if ((variant & 1) == 0)
        {
            direction = position.x < target.position.x ? 0 : 128;
        }
    }

    public void destroy()
    {
        super.destroy();
        velocity.x = velocity.y = 0;
        deathAnimator.play(0, 1, -1);
    }

    public void drawSprite(Graphics g, Point cam)
    {
        if (!drawDeath(this, g, cam))
        {
            super.drawSprite(g, cam);
        }
    }

    /** Runs a dying actor's death animation (the level ends it when it stops); true unless the actor is live. */
    static boolean tickDeath(Pursuer p)
    {
        if (p.status == 3)
        {
            p.deathAnimator.update(p.level.engine.time, 0);
        }
        return p.status != 0;
    }

    /** Draws a dying actor's death animation; true unless the actor is live. */
    static boolean drawDeath(Pursuer p, Graphics g, Point cam)
    {
        if (p.status == 3)
        {
            p.deathAnimator.render(g, Engine.toWorld(p.position.x - cam.x), Engine.toWorld(p.position.y - cam.y), 3);
        }
        return p.status != 0;
    }
}
