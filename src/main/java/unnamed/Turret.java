package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A fixed gun of camera stages: turns to the target and fires its one shot once the target is in
 * line or passes over it.
 */
public final class Turret extends Pursuer
{
    public Turret(DeviceCheck l, SpawnPoint p, int x, int y)
    {
        super(l, p);
        position = new Point(x, y);
        hitWidth = width;
        hitHeight = height;
        shownHitPoints = l.healthBar.frameWidths[0];
        target = l.getPlayer();
        animator.load(l.mineAnimator);
        animator.play(0, 2, -1);
    }

    public final void onTick()
    {
        if (Enemy.tickDeath(this))
        {
            return;
        }
        animator.update(level.engine.time, 0);
        if (target != null && isOnScreen(level.cameraPos))
        {
            direction = position.x < target.position.x ? 0 : 128;
            if (isInLine(target) || target.position.y > position.y)
            {
                spawnChild();
            }
        }
    }

    public final void destroy()
    {
        super.destroy();
        deathAnimator.play(0, 1, -1);
    }

    public final void drawSprite(Graphics g, Point cam)
    {
        if (!Enemy.drawDeath(this, g, cam))
        {
            super.drawSprite(g, cam);
        }
    }
}
