package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The player's craft in camera stages: descends with the level, steers left and right, and at a
 * full gauge fires a blast that falls ahead of it.
 */
public final class Sentinel extends Pursuer
{
    /** Blasts in flight (Projectile). */
    Vector projectiles = new Vector();
    /** True from the fire key until the fire animation (sequence 4) ends. */
    boolean firing;

    public Sentinel(DeviceCheck l)
    {
        super(l, null);
    }

    public final void setup()
    {
        side = 2;
        hitWidth = width;
        hitHeight = height;
        animator.load(level.shipAnimator);
        animator.play(0, 2, -1);
    }

    public final void setAnimation(int id)
    {
        animationId = id;
    }

    /** Steers left and right while the stage plays. */
    public final void control(int keys)
    {
        velocity.x = level.state != 2 ? 0 : (keys & 4) != 0 ? -maxSpeed : (keys & 8) != 0 ? maxSpeed : 0;
    }

    public final void onTick()
    {
        animator.update(level.engine.time, 0);
        if (firing && animator.sequence != 4)
        {
            // The fire animation has ended: release the blast.
            firing = false;
            setAnimation(0);
            final Projectile shot = new Projectile();
            shot.copyFrom(level.projectileTemplate);
            // The blast is as large as the template's hit box (enemy shots keep its small size), and
            // centred on the craft, so that it also meets an enemy that trails beside it.
            shot.width = shot.hitWidth;
            shot.height = shot.hitHeight;
            shot.position = new Point(Engine.toWorld(position.x - (shot.width >> 1)), Engine.toWorld(position.y - (shot.height >> 1)));
            projectiles.addElement(shot);
        }
        // Accelerating adds a boost to the descent that drag wears off.
        position.y += speed;
        applyDrag();
        keepInView();
        for (int i = projectiles.size() - 1; i >= 0; i--)
        {
            final Projectile shot = (Projectile) projectiles.elementAt(i);
            shot.position.y += velocity.y + Engine.toPixels(4);
            if (strike(shot.position.x + (shot.width >> 1), shot.position.y + (shot.height >> 1), shot.width, shot.height, 50) > 0
                    || shot.position.y > level.cameraPos.y + Engine.toPixels(level.screenHeight))
            {
                projectiles.removeElementAt(i);
            }
        }
    }

    /** The player's loss is no kill. */
    public final void destroy()
    {
        status = 3;
    }

    public final void drawSprite(Graphics g, Point cam)
    {
        super.drawSprite(g, cam);
        for (int i = 0; i < projectiles.size(); i++)
        {
            ((Projectile) projectiles.elementAt(i)).draw(g, cam);
        }
    }
}
