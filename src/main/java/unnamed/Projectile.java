package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shot: flies straight at where the player was when it was first moved; hitPoints is its damage.
 */
public final class Projectile extends SpawnPoint
{
    /** Fixed-point pixels per frame. */
    private static final int SPEED = 768;

    public int vx;
    public int vy;

    public final void copyFrom(Projectile p)
    {
        type = p.type;
        width = p.width;
        height = p.height;
        hitWidth = p.hitWidth;
        hitHeight = p.hitHeight;
        hitPoints = p.hitPoints;
        position.set(p.position);
    }

    /** Stops the shot, so its next move aims again. */
    public final void reset()
    {
        vx = 0;
        vy = 0;
    }

    /** Moves one frame; an unaimed shot first aims at target (a centre, fixed point). */
    public final void move(Point target)
    {
        if (vx == 0 && vy == 0)
        {
            final Point c = new Point();
            c.x = position.x + (width >> 1);
            c.y = position.y + (height >> 1);
            final int a = DeviceCheck.angleBetween(c, target);
            vx = Engine.mul(SPEED, Engine.cos(a));
            vy = Engine.mul(SPEED, Engine.sin(a));
        }
        position.x += vx;
        position.y += vy;
    }

    public final void draw(Graphics g, Point cam)
    {
        g.setColor(0xFFCC00);
        g.fillRect(Engine.toWorld(position.x - cam.x), Engine.toWorld(position.y - cam.y),
                Math.max(2, Engine.toWorld(width)), Math.max(2, Engine.toWorld(height)));
    }
}
