package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The generic actor: position and size in fixed point (position is the centre), life and the
 * per-frame hooks the level calls.
 */
public abstract class Boss
{
    DeviceCheck level;
    /** 1 enemies, 2 the player. */
    int side;
    /** 1 for an Enemy. */
    int kind;
    /** 0 live, 3 dying, 4 gone. */
    int status;
    Point position;
    Point velocity;
    int width;
    int height;
    int offsetX;
    int offsetY;
    int hitWidth;
    int hitHeight;
    int speed;
    int maxSpeed;
    int acceleration;
    /** 0 facing right, 128 facing left. */
    int direction;
    /** Frames until the next attack. */
    int timer;
    /** Index into level.effects of the weapon drawn with the actor, -1 for none. */
    int weaponIndex;
    int hitPoints;
    int maxHitPoints;
    /** The lagging value of a health bar. */
    int shownHitPoints;
    int reward;
    /** The player's gauge, 0 to 40000. */
    int depth;
    Boss target;
    /** True while a script, not the actor's own logic, moves it. */
    boolean active;
    long startTime;
    long startTick;

    public final void setActive(boolean b)
    {
        active = b;
    }

    public final boolean isDying()
    {
        return status == 3;
    }

    /** Is the other actor's centre within half this actor's height, vertically? */
    public final boolean isInLine(Boss o)
    {
        return Math.abs(o.position.y + o.offsetY - position.y - offsetY) < height >> 1;
    }

    /** Does this actor overlap the view whose top-left is cam? */
    public final boolean isOnScreen(Point cam)
    {
        return position.x + (width >> 1) > cam.x
                && position.x - (width >> 1) < cam.x + Engine.toPixels(level.screenWidth)
                && position.y + (height >> 1) > cam.y
                && position.y - (height >> 1) < cam.y + Engine.toPixels(level.screenHeight);
    }

    /** Keeps the actor within the view, left to right. */
    final void keepInView()
    {
        final int left = level.cameraPos.x + (width >> 1);
        position.x = Math.max(left, Math.min(left + Engine.toPixels(level.screenWidth) - width, position.x));
    }

    /** Strikes every live actor of the other side whose centre lies within the box; returns the count. */
    final int strike(int x, int y, int w, int h, int damage)
    {
        int hits = 0;
        for (int i = 0; i < level.entities.size(); i++)
        {
            final Boss o = (Boss) level.entities.elementAt(i);
            if (o.side != side && o.status == 0 && Math.abs(o.position.x - x) < (w + o.width) >> 1
                    && Math.abs(o.position.y + o.offsetY - y) < (h + o.height) >> 1)
            {
                o.hitPoints -= damage;
                o.onCollision(this);
                hits++;
            }
        }
        return hits;
    }

    /** Takes the held keys (Engine.isKeyDown bits) once a frame; the player overrides it. */
    public void control(int keys)
    {
    }

    public void onCollision(Boss o)
    {
    }

    public void destroy()
    {
        status = 3;
    }

    public void onTick()
    {
    }

    public void drawSprite(Graphics g, Point cam)
    {
    }
}
