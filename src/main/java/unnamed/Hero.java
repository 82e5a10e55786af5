package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player of side-scrolling levels: walks in the four directions under the keys and strikes
 * what stands in line in front of it with fire.
 */
public final class Hero extends Boss
{
    /** 5 keeps the camera from following the hero. */
    int action;
    /** Standing still on the ground; the camera follows only a moving hero. */
    boolean grounded = true;
    /** Upward speed of a hop (fixed point); gravity takes it down to the landing. */
    int jumpSpeed;
    /** offsetY where the hop lands. */
    int jumpTargetY;
    Animator animator = new Animator();
    /** The animation drawn: 0 standing or walking, 2 striking. */
    int frame;

    /** look picks the art: 0 one hero, any other the second. */
    public Hero(DeviceCheck l, int look)
    {
        level = l;
        side = 2;
        position = new Point();
        velocity = new Point();
        width = hitWidth = Engine.toPixels(24);
        height = hitHeight = Engine.toPixels(40);
        speed = Engine.toPixels(2);
        animator.add(((LevelScreen) l).templateFor(look == 0 ? 30 : 56));
        animator.play(0, 2, -1);
    }

    public final void init()
    {
        hitPoints = maxHitPoints = level.totalHealth();
    }

    /** Walks with the arrows; fire strikes a box one body wide in front of the hero. */
    public final void control(int keys)
    {
        velocity.x = velocity.y = 0;
        if (active || ((GameEngine) level).inputLocked || level.state != 2 || hitPoints <= 0)
        {
            return;
        }
        if ((keys & 4) != 0)
        {
            velocity.x = -speed;
            direction = 128;
        }
        else if ((keys & 8) != 0)
        {
            velocity.x = speed;
            direction = 0;
        }
        if ((keys & 1) != 0)
        {
            velocity.y = -speed;
        }
        else if ((keys & 2) != 0)
        {
            velocity.y = speed;
        }
        if ((keys & 16) != 0 && timer == 0)
        {
            strike(position.x + (direction == 0 ? width : -width), position.y + offsetY, width, height, 10);
            timer = 12;
        }
    }

    public final void onTick()
    {
        if (jumpSpeed != 0 || offsetY < jumpTargetY)
        {
            offsetY -= jumpSpeed;
            jumpSpeed -= 128;
            if (jumpSpeed < 0 && offsetY >= jumpTargetY)
            {
                offsetY = jumpTargetY;
                jumpSpeed = 0;
            }
        }
        if (timer > 0)
        {
            timer--;
        }
        frame = timer > 6 ? 2 : 0;
        position.x = Math.max(0, Math.min(Engine.toPixels(level.viewWidth), position.x));
        position.y = Math.max(0, Math.min(Engine.toPixels(level.stage.height), position.y));
        grounded = jumpSpeed == 0 && velocity.x == 0 && velocity.y == 0;
    }

    public final void drawSprite(Graphics g, Point cam)
    {
        animator.drawAnimation(g, frame, Engine.toWorld(position.x - cam.x), Engine.toWorld(position.y + offsetY - cam.y), 3,
                direction == 0 ? 0 : 2);
    }
}
