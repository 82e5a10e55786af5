package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The boss of levels 2 and 12: waits (phase 0), walks to its anchor (1), opens the boss cutscene
 * (2) and fights from phase 19 within the view, chasing the hero (circling in mode 1) and firing
 * plasma blasts.
 */
public final class BossEnemy extends Enemy
{
    SpawnGroup spawnGroup;
    int mode;
    /** The placement it came from. */
    SpawnPoint source;
    Point home;
    /** Where it walks to before the fight. */
    Point anchor;
    Bounds bounds = new Bounds();

    public BossEnemy(DeviceCheck l, SpawnPoint p, int x, int y)
    {
        super(l, p, x, y, 0);
        type = 13;
        useTemplate(42);
    }

    public final void onTick()
    {
        if (tickDeath(this))
        {
            return;
        }
        animator.update(level.engine.time, 0);
        ((GameEngine) level).bossSprites.update(level.engine.time, 0);
        position.step();
        velocity.x = velocity.y = 0;
        switch (phase)
        {
            case 1:
                position.moveTo(Engine.toWorld(anchor.x), Engine.toWorld(anchor.y), maxSpeed);
                phase = 2;
                break;

            case 2:
                if (!position.moving)
                {
                    phase = 3;
                    level.changeState(3);
                }
                break;

            case 19:
                fight();
                break;
        }
    }

    private void fight()
    {
        if (timer > 0)
        {
            timer--;
        }
        if (target == null)
        {
            return;
        }
        accelerate();
        final int gap = Math.abs(target.position.x - position.x);
        if ((mode == 1 ? circleTarget(gap) : chaseTarget(gap)) && timer == 0)
        {
            spawnChild();
            final Animator blast = ((GameEngine) level).bossSprites;
            blast.position.set(target.position);
            blast.play(0, 1, -1);
            strike(target.position.x, target.position.y + target.offsetY, Engine.toPixels(32), Engine.toPixels(32), 10);
            timer = 50;
        }
        keepInView();
    }

    /** Drawn by draw() instead, over the rest of the scene. */
    public final void drawSprite(Graphics g, Point cam)
    {
    }

    /** Draws the boss and its plasma blast. */
    public final void draw(Graphics g, Point cam)
    {
        super.drawSprite(g, cam);
        final Animator blast = ((GameEngine) level).bossSprites;
        if (blast.playing)
        {
            blast.render(g, Engine.toWorld(blast.position.x - cam.x), Engine.toWorld(blast.position.y - cam.y), 3);
        }
    }
}
