/*
 * Runs the side-scrolling level's per-tick rules on top of DeviceCheck. While state is 2,
 * updateGame ends the level once an engaged boss reaches status 4. Otherwise it prepares the boss
 * fight the first time the boss shows on screen. It then starts a pursuit for each ready
 * SpawnGroup the hero has passed, and while pursuing reports to the owner which side an off-screen
 * pursuer is on. Key input reaches the hero only through advance, and the shared updateGame always
 * runs last.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The side-scroller base: hero, boss, pursuits, scroll limits and parallax; starts a pursuit when
 * the hero passes a ready group and the boss fight when the boss comes into view.
 */
public abstract class GameEngine extends DeviceCheck
{
    public Hero hero;
    public Enemy boss;
    /** The boss bar shows while true. */
    public boolean bossEngaged;
    public boolean pursuing;
    public boolean scrolling;
    public boolean inputLocked;
    public int pursuitWave;
    /** The camera keeps the hero centred with these (fixed point). */
    public int heroWidth;
    public int heroHeight;
    public int maxScrollX;
    public int maxScrollY;
    /** Camera sub-phase 0-3. */
    public int phase;
    public long lastFreeMemory;
    public Vector pursuers;
    public SpawnGroup firstSpawn;
    public SpawnGroup secondSpawn;
    public SpawnGroup thirdSpawn;
    public Point rightEdge;
    /** Parallax layers, far to near. */
    public Point[] layers;
    public Animator explosionSprites;
    public Animator arrowSprites;
    public Animator breakSprites;
    public Animator bossSprites;
    public Object activeItem;
    public LevelEvent pendingEvent;
    public EventSink eventSink;

    private boolean bossSeen;
    /**
     * Last warning sent to the owner: 1 means every pursuer is on screen, 3 means an off-screen
     * pursuer is left of the camera's x, and 2 means one is off screen elsewhere. Among several
     * off-screen pursuers, the last one in the vector decides.
     */
    private int warning;

    public GameEngine(Engine e, int levelId)
    {
        super(e, levelId);
    }

    public void initCollections()
    {
        super.initCollections();
        heroWidth = Engine.toPixels(screenWidth);
        heroHeight = Engine.toPixels(screenHeight);
        pendingEvent = new LevelEvent();
        eventSink = new EventSink(this);
        projectileTemplate = new Projectile();
        projectileTemplate.width = projectileTemplate.height = Engine.toPixels(4);
        projectileTemplate.hitPoints = 5;
    }

    public final void loadScene(int id)
    {
        super.loadScene(id);
        // A stage narrower than the screen clamps to 0 and so never scrolls. A stage of 480 pixels
        // on a 240-pixel screen allows 240 pixels of scroll, converted to fixed point.
        maxScrollX = Engine.toPixels(Math.max(0, stage.width - screenWidth));
        maxScrollY = Engine.toPixels(Math.max(0, stage.height - screenHeight));
    }

    public final void setSpritesVariant(int img, int data, int v)
    {
        loadResources(img, data);
        scenery.image = ImageLoader.loadVariant(img, v);
    }

    public final Boss getPlayer()
    {
        return hero;
    }

    public final long currentTime()
    {
        return engine.nowMillis;
    }

    public final void advance(int keys, long now)
    {
        hero.control(keys);
    }

    public void updateGame(long now)
    {
        if (state == 2)
        {
            // The defeat check comes first, and the else keeps a boss sighting from being handled
            // on the same tick.
            if (bossEngaged && boss.status == 4)
            {
                bossEngaged = false;
                levelEnded = true;
            }
            else if (boss != null && !bossSeen && boss.status == 0 && boss.isOnScreen(cameraPos))
            {
                bossSeen = true;
                // The level must be a LevelScreen for this cast. A focus point that is already set
                // is kept, and the boss position is converted from fixed point back to pixels.
                if (((LevelScreen) this).focusPoint == null)
                {
                    ((LevelScreen) this).focusPoint = new Point(Engine.toWorld(boss.position.x), Engine.toWorld(boss.position.y));
                }
                prepareBossFight();
            }
            // The condition rechecks pursuing and bossEngaged on every pass. If startPursuit sets
            // pursuing, no further group starts this tick.
            for (int i = 0; i < stage.sceneObjects.size() && !pursuing && !bossEngaged; i++)
            {
                // Every scene object must be a SpawnPoint, or this cast fails.
                final SpawnPoint p = (SpawnPoint) stage.sceneObjects.elementAt(i);
                if (p instanceof SpawnGroup && p.ready && hero.position.x >= p.position.x)
                {
                    // Clearing ready first makes each group fire only once.
                    p.ready = false;
                    startPursuit(p);
                }
            }
            if (pursuing)
            {
                int w = 1;
                for (int i = 0; i < pursuers.size(); i++)
                {
                    final Boss b = (Boss) pursuers.elementAt(i);
                    if (!b.isOnScreen(cameraPos))
                    {
                        w = b.position.x < cameraPos.x ? 3 : 2;
                    }
                }
                // The owner is told only when the warning changes.
                if (w != warning && owner != null)
                {
                    owner.setWarning(w);
                }
                warning = w;
            }
        }
        // The base update runs in every state, not only in state 2.
        super.updateGame(now);
    }

    /** The scenery is the nearest parallax layer. */
    final int sceneryX()
    {
        return layers[2].x;
    }

    /** Far layers scroll slower: layer 0 fills the screen, layer 1 the lower half; layer 2 carries the scenery. */
    public final void renderBackground(Graphics g)
    {
        tile(g, heroImage, Engine.toWorld(layers[0].x), 0);
        // Layer 1 is clipped to the lower half, so a 320-pixel-high screen starts it at 160. The
        // full clip is restored afterwards so later drawing is not cut off.
        g.setClip(0, screenHeight >> 1, screenWidth, screenHeight);
        tile(g, backdrop, Engine.toWorld(layers[1].x), 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public abstract void prepareBossFight();

    /** Starts the pursuit waves of group. */
    public abstract void startPursuit(SpawnPoint group);

    public final void onPursuitsDone()
    {
        refreshHud();
    }

    /** Clears the pursuit warning. */
    public final void refreshHud()
    {
        warning = 0;
        if (owner != null)
        {
            owner.setWarning(0);
        }
    }

    public void onTimer(int type, long stall)
    {
    }

    public void onTimerDelayed(int type, long stall)
    {
    }

    /** Pursuits never pause in this build. */
    public static boolean isRestricted()
    {
        return false;
    }

    public static boolean isLocked()
    {
        return false;
    }
}
