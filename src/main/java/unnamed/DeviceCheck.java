package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level base the screens see: loading steps 0-2, the world step, drawing, the cutscene
 * protocol, pause and restart, and the end of a level.
 */
public abstract class DeviceCheck
{
    /** Tutorial index shown at the start of each level id, -1 for none. */
    private static final byte[] TUTORIAL = { 0, 0, 1, 2, 3, 1, 2, 3, 4, 5, -1, -1, -1, -1, -1 };
    /** The cutscene that opens each level id, -1 for none; scripts with camera cues are kept for bosses. */
    private static final byte[] INTRO = { 0, 1, 2, 3, 23, -1, 6, 7, 17, 9, 10, 11, 12, 13, 14 };
    /** Frames the GET READY / COMPLETE banner and the dying player stay. */
    private static final int BANNER_FRAMES = 60;

    public Engine engine;
    public int levelId;
    /** 1 ready, 2 play, 3 cutscene, 6 dying, 7 complete, 9 game over. */
    public int state;
    /** The cutscene script StoryScene plays. */
    public int subState;
    /** Frames since the last changeState. */
    public int frameCounter;
    public int screenWidth;
    public int screenHeight;
    /** Map width in px. */
    public int viewWidth;
    /** Top-left of the view, fixed point. */
    public Point cameraPos;
    public StageMap stage;
    /** Live actors, the player included. */
    public Vector entities;
    /** Placements whose actors exist. */
    public Vector spawnedPoints;
    public Animator[] effects;
    public Animator deathSprites;
    public Animation healthBar;
    public Image backdrop;
    public Image heroImage;
    public Image frameImage;
    public Image overlayImage;
    public Animator suvAnimator;
    public Animator mineAnimator;
    public Animator suvDamageAnimator;
    public Animator shipAnimator;
    public Animation shipSprite;
    public Animation shipOverlay;
    public Sentinel sentinel;
    public Point[] payload;
    /** Copied by every shot an enemy fires. */
    public Projectile projectileTemplate;
    /** [0][1] max speed, [0][2] acceleration of pursuers (fixed point per frame). */
    public int[][] moveStats;
    public LevelStats stats;
    /** The HUD, set when it opens. */
    public BattleScene owner;
    public boolean demo;
    public boolean levelEnded;
    /** True while the pause screen is open; the engine then skips advance and updateGame. */
    public boolean paused;

    /** The tiles of the stage. */
    Animation scenery;
    private LevelTimer timer;
    private int playMillis;
    private int hurtFrames;
    /** Frames since loading ended. */
    private int shownFrames;

    public DeviceCheck(Engine e, int levelId)
    {
        engine = e;
        this.levelId = levelId;
    }

    /** A new level starts with no cutscene open, even if the last one was left during one. */
    public void initCollections()
    {
        engine.cutscene.current = null;
        entities = new Vector();
        spawnedPoints = new Vector();
        stats = new LevelStats();
        timer = new LevelTimer();
        moveStats = new int[][] { { 0, 512, 64 } };
        cameraPos = new Point();
        effects = new Animator[5];
    }

    /** Steps 0-2: lists, screen size and the common art; later steps belong to the subclass. */
    public void loadStage()
    {
        switch (engine.loadingStep())
        {
            case 0:
                screenWidth = engine.screenWidth;
                screenHeight = engine.screenHeight;
                initCollections();
                break;

            case 1:
                final SpriteSet death = new SpriteSet(29);
                death.addAnimation("cannon_explosion", new Animation(27, 28));
                deathSprites = new Animator();
                deathSprites.add(death);
                healthBar = new Animation(186, 187);
                break;

            case 2:
                final SpriteSet spark = new SpriteSet(92);
                spark.addAnimation("electricity", new Animation(93, 94));
                for (int i = 0; i < effects.length; i++)
                {
                    effects[i] = new Animator();
                    effects[i].add(spark);
                }
                break;
        }
    }

    /** Reads map id into stage. */
    public void loadScene(int id)
    {
        stage = new StageMap(id, usesCamera());
        viewWidth = stage.width;
        timer.limit = stage.time;
    }

    public final void loadResources(int img, int data)
    {
        scenery = new Animation(img, data);
    }

    /** The player's full hit points: 100, and 20 more for each bought item of the life line (11-15). */
    public final int totalHealth()
    {
        int health = 100;
        for (int i = 11; i <= 15; i++)
        {
            health += engine.highScores.progress.purchased[i] ? 20 : 0;
        }
        return health;
    }

    /** Centres the view on p (fixed point) within the map. */
    public final void focusOn(Point p)
    {
        cameraPos.x = clamp(p.x - Engine.toPixels(screenWidth >> 1), stage.width - screenWidth);
        cameraPos.y = clamp(p.y - Engine.toPixels(screenHeight >> 1), stage.height - screenHeight);
    }

    private static int clamp(int fx, int maxPx)
    {
        return Math.min(Engine.toPixels(Math.max(0, maxPx)), Math.max(0, fx));
    }

    public void changeState(int s)
    {
        if (s == 2 && state != 2 && !levelEnded && playMillis == 0 && owner != null && TUTORIAL[levelId] >= 0)
        {
            owner.showTutorial(TUTORIAL[levelId]);
        }
        state = s;
        frameCounter = 0;
    }

    /** The world step: actors, shots, hits, deaths, the clock, and the level's end. */
    public void updateGame(long now)
    {
        final Boss player = getPlayer();
        final int ms = (int) engine.time;
        for (int i = 0; i < entities.size() && state != 1; i++)
        {
            final Boss b = (Boss) entities.elementAt(i);
            if (b != sentinel)
            {
                b.onTick();
            }
            b.position.x += b.velocity.x;
            b.position.y += b.velocity.y;
        }
        final Vector shots = stage.collisionList;
        for (int i = 0; i < shots.size(); i++)
        {
            final Projectile p = (Projectile) shots.elementAt(i);
            p.move(player.position);
            final boolean hit = player.status == 0 && overlaps(player, p);
            if (hit)
            {
                player.hitPoints -= p.hitPoints;
                flashHealth();
            }
            if (hit || isOffscreen(p))
            {
                shots.removeElementAt(i--);
                stage.renderList.removeElement(p);
                stage.sceneObjects.removeElement(p);
            }
        }
        for (int i = 0; i < entities.size(); i++)
        {
            final Boss a = (Boss) entities.elementAt(i);
            for (int j = i + 1; j < entities.size(); j++)
            {
                final Boss b = (Boss) entities.elementAt(j);
                if (a.side != b.side && a.status == 0 && b.status == 0 && !(player.active && (a == player || b == player))
                        && overlaps(a, b))
                {
                    hurt(a);
                    hurt(b);
                    a.onCollision(b);
                    b.onCollision(a);
                }
            }
        }
        if (hurtFrames > 0)
        {
            hurtFrames--;
        }
        for (int i = 0; i < entities.size(); i++)
        {
            final Boss b = (Boss) entities.elementAt(i);
            if (b.status == 3 && (!(b instanceof Pursuer) || !((Pursuer) b).deathAnimator.playing))
            {
                b.status = 4;
            }
            if (b.status == 4 && b != player)
            {
                entities.removeElementAt(i--);
                if (b.side != player.side)
                {
                    stats.energon += b.reward;
                    stats.destroyed += b.maxHitPoints;
                    addDepth(player, 5000);
                    if (b.reward > 0 && owner != null)
                    {
                        owner.flashEng();
                    }
                }
            }
        }
        if (sentinel != null && sentinel.firing)
        {
            sentinel.depth = 0;
        }
        switch (state)
        {
            case 1:
                if (frameCounter >= BANNER_FRAMES)
                {
                    layoutHud();
                    subState = INTRO[levelId];
                    changeState(subState >= 0 ? 3 : 2);
                }
                break;

            case 2:
                playMillis += ms;
                timer.elapsed = playMillis / 1000;
                addDepth(player, ms << 1);
                if (player.hitPoints <= 0)
                {
                    changeState(6);
                }
                else if (usesCamera() ? player.position.y >= Engine.toPixels(stage.height)
                        : player.position.x >= Engine.toPixels(viewWidth - 8))
                {
                    levelEnded = true;
                }
                if (levelEnded)
                {
                    finishLevel();
                }
                break;

            case 6:
                if (frameCounter >= BANNER_FRAMES)
                {
                    changeState(9);
                    engine.context.showScreen("gameover");
                }
                break;

            case 7:
                if (frameCounter == BANNER_FRAMES)
                {
                    engine.context.showScreen("result");
                }
                break;
        }
    }

    private void addDepth(Boss p, int amount)
    {
        if (p.depth < 40000 && p.depth + amount >= 40000 && owner != null)
        {
            owner.flashDeep();
        }
        p.depth = Math.min(40000, p.depth + amount);
    }

    /**
     * Contact costs an enemy 1 hit point a frame, the player 5 at most every 20 frames; none while a
     * script holds the player (active).
     */
    private void hurt(Boss b)
    {
        if (b != getPlayer())
        {
            b.hitPoints--;
        }
        else if (hurtFrames == 0)
        {
            b.hitPoints -= 5;
            hurtFrames = 20;
            flashHealth();
        }
    }

    private void flashHealth()
    {
        if (owner != null)
        {
            owner.flashHealth();
        }
    }

    private static boolean overlaps(Boss a, Boss b)
    {
        final int aw = a.hitWidth > 0 ? a.hitWidth : a.width;
        final int ah = a.hitHeight > 0 ? a.hitHeight : a.height;
        final int bw = b.hitWidth > 0 ? b.hitWidth : b.width;
        final int bh = b.hitHeight > 0 ? b.hitHeight : b.height;
        return Math.abs(a.position.x + a.offsetX - b.position.x - b.offsetX) < (aw + bw) >> 1
                && Math.abs(a.position.y + a.offsetY - b.position.y - b.offsetY) < (ah + bh) >> 1;
    }

    /** Does the actor's box (centred on its position) meet the shot's box (from its corner)? */
    private static boolean overlaps(Boss a, SpawnPoint p)
    {
        final int aw = a.hitWidth > 0 ? a.hitWidth : a.width;
        final int ah = a.hitHeight > 0 ? a.hitHeight : a.height;
        final int x = a.position.x + a.offsetX - (aw >> 1);
        final int y = a.position.y + a.offsetY - (ah >> 1);
        return x < p.position.x + p.width && p.position.x < x + aw
                && y < p.position.y + p.height && p.position.y < y + ah;
    }

    /**
     * Counts the frame; a camera cue's glide goes on while its dialogue holds the rest of the world.
     * When the banner has been up long enough it closes; a cutscene opened while loading then comes
     * back on top of the HUD.
     */
    public final void endFrame()
    {
        frameCounter++;
        if (engine.cutscene.current != null && cameraPos.moving && cameraPos.mode == 1)
        {
            cameraPos.step();
        }
        if (++shownFrames == BANNER_FRAMES)
        {
            close("ready");
            if (engine.cutscene.current != null)
            {
                engine.context.screenStack.removeElement(engine.cutscene.current);
                engine.context.showScreen("dialog");
            }
        }
    }

    public void render(Graphics g)
    {
        for (int i = 0; i < entities.size(); i++)
        {
            final Boss b = (Boss) entities.elementAt(i);
            b.drawSprite(g, cameraPos);
            if (usesCamera() && b instanceof Pursuer && b != sentinel && b.status == 0 && b.hitPoints < b.maxHitPoints)
            {
                ((Pursuer) b).drawHealthBar(g, cameraPos, Engine.toWorld(b.position.y - cameraPos.y - (b.height >> 1)) - 6);
            }
        }
        for (int i = 0; i < stage.renderList.size(); i++)
        {
            ((Projectile) stage.renderList.elementAt(i)).draw(g, cameraPos);
        }
        if (!usesCamera())
        {
            for (int i = 0; i < effects.length; i++)
            {
                if (effects[i].playing)
                {
                    effects[i].render(g, Engine.toWorld(effects[i].position.x - cameraPos.x),
                            Engine.toWorld(effects[i].position.y - cameraPos.y), 3);
                }
            }
        }
        renderHud(g);
    }

    /** Drawn over the world; LevelScreen draws its boss here. */
    public void renderHud(Graphics g)
    {
    }

    /** The hero's tint of the backdrop, tiled at half the camera's speed. */
    public void renderBackground(Graphics g)
    {
        tile(g, heroImage, Engine.toWorld(cameraPos.x) >> 1, Engine.toWorld(cameraPos.y) >> 1);
    }

    /** Covers the screen with img, scrolled by (sx, sy) px. */
    final void tile(Graphics g, Image img, int sx, int sy)
    {
        final int w = img.getWidth();
        final int h = img.getHeight();
        for (int y = firstTile(sy, h); y < screenHeight; y += h)
        {
            for (int x = firstTile(sx, w); x < screenWidth; x += w)
            {
                g.drawImage(img, x, y, 20);
            }
        }
    }

    /** Where the first tile of size n starts on screen for a scroll of s px: in (-n, 0], negative scrolls too. */
    private static int firstTile(int s, int n)
    {
        return -((s % n + n) % n);
    }

    /** The stage tiles along the map's edge: its bottom in side views, both sides in camera stages. */
    public final void renderScenery(Graphics g)
    {
        final int w = scenery.frameWidths[0];
        final int h = scenery.frameHeights[0];
        final int cx = Engine.toWorld(sceneryX());
        final int cy = Engine.toWorld(cameraPos.y);
        if (usesCamera())
        {
            for (int y = firstTile(cy, h); y < screenHeight; y += h)
            {
                scenery.drawFrame(g, (w >> 1) - cx, y, 0);
                scenery.drawFrame(g, viewWidth - (w >> 1) - cx, y, 0);
            }
        }
        else
        {
            for (int x = firstTile(cx, w); x < screenWidth; x += w)
            {
                scenery.drawFrame(g, x + (w >> 1), stage.height - h - cy, 0);
            }
        }
    }

    /** How far the scenery is scrolled (fixed point). */
    int sceneryX()
    {
        return cameraPos.x;
    }

    /** Passes the held keys to the player. */
    public void advance(int keys, long now)
    {
        sentinel.control(keys);
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onFinish()
    {
    }

    public void onEvent(int event, long data)
    {
    }

    /** Places the HUD-relative camera when play starts. */
    public void layoutHud()
    {
    }

    /** Moves the camera for a cutscene cue. */
    public void moveCameraTo(int cue)
    {
    }

    /** True for the camera stages of Level. */
    public boolean usesCamera()
    {
        return false;
    }

    protected boolean isOffscreen(SpawnPoint p)
    {
        return p.position.x + p.width < cameraPos.x || p.position.x > cameraPos.x + Engine.toPixels(screenWidth)
                || p.position.y + p.height < cameraPos.y || p.position.y > cameraPos.y + Engine.toPixels(screenHeight);
    }

    public Boss getPlayer()
    {
        return sentinel;
    }

    public final Point playerPosition()
    {
        return getPlayer().position;
    }

    public final int getLife()
    {
        return getPlayer().hitPoints;
    }

    public final int getMaxLife()
    {
        return getPlayer().maxHitPoints;
    }

    /** The direction from a to b on the 256-step circle, y pointing down. */
    public static int angleBetween(Point a, Point b)
    {
        final int dx = b.x - a.x;
        final int dy = b.y - a.y;
        final int ax = Math.abs(dx);
        final int ay = Math.abs(dy);
        if (ax == 0 && ay == 0)
        {
            return 0;
        }
        // atan of the smaller over the larger side, in 1/256 turns: z(32 + 11(1 - z)) for z in 0..1.
        final int z = (int) (((long) Math.min(ax, ay) << 8) / Math.max(ax, ay));
        int angle = (z * 32 + z * (256 - z) * 11 / 256) >> 8;
        if (ay > ax)
        {
            angle = 64 - angle;
        }
        if (dx < 0)
        {
            angle = 128 - angle;
        }
        if (dy < 0)
        {
            angle = 256 - angle;
        }
        return angle & 255;
    }

    /** The devices this game knows all have a life bar. */
    public static boolean isSupported()
    {
        return false;
    }

    public final void advanceTutorial()
    {
        owner.hideTutorial();
    }

    public final void pauseGame()
    {
        onPause();
        paused = true;
        engine.context.showScreen("pause");
    }

    public final void resume()
    {
        close("pause");
        paused = false;
        onResume();
    }

    public final void restartLevel()
    {
        while ("pause help hud ready dialog result gameover".indexOf(String.valueOf(engine.context.currentName())) >= 0)
        {
            engine.context.goBack();
        }
        paused = false;
        engine.setLevel(levelId);
        engine.startLevel();
    }

    /** Keeps the script and applies the camera cue of line i. */
    public final void setSteps(int i, Vector steps)
    {
        cue((ScriptLine) steps.elementAt(i));
    }

    /**
     * A press while the camera glides ends the glide; on the last line it ends the script. Either
     * way it returns true; else it applies line i + 1's cue.
     */
    public final boolean advanceStep(int i, Vector steps)
    {
        if (cameraPos.moving)
        {
            cameraPos.x = cameraPos.targetX;
            cameraPos.y = cameraPos.targetY;
            cameraPos.moving = false;
            return true;
        }
        if (i == steps.size() - 1)
        {
            onCutsceneEnd(subState);
            return true;
        }
        cue((ScriptLine) steps.elementAt(i + 1));
        return false;
    }

    private void cue(ScriptLine line)
    {
        if (line.cue != 0)
        {
            moveCameraTo(line.cue);
        }
    }

    public final void skipStep(int i)
    {
        onCutsceneEnd(subState);
    }

    /**
     * Play resumes once the cutscene is closed; a cutscene the level keeps open ends the level.
     */
    public void onCutsceneEnd(int s)
    {
        if (usesCamera())
        {
            clearCutscene();
        }
        if (state == 3)
        {
            if (engine.cutscene.isFinished())
            {
                changeState(2);
            }
            else
            {
                clearCutscene();
                finishLevel();
            }
        }
    }

    public final void clearCutscene()
    {
        if (engine.cutscene.current != null)
        {
            close("dialog");
        }
        engine.cutscene.current = null;
    }

    /** Takes the named screen off the stack. */
    private void close(String name)
    {
        final GameContext c = engine.context;
        if (name.equals(c.currentName()))
        {
            c.goBack();
        }
        else
        {
            c.screenStack.removeElement(c.screenFor(name));
        }
    }

    /** COMPLETE!, then the results; unlocks the next level and records the score. */
    public final void finishLevel()
    {
        levelEnded = true;
        changeState(7);
        onFinish();
        final HighScores hs = engine.highScores;
        hs.level = Math.max(hs.level, Math.min(levelId + 1, 13));
        hs.score += stats.energon;
        hs.insertScore(Math.min(levelId, 13), stats.energon + stats.destroyed + stats.kills * 10
                + timer.elapsed * 500 / timer.limit + getTimeBonus() + Events.bossBonuses[levelId]);
        hs.save();
        engine.context.showScreen("ready");
    }

    public final LevelTimer getTimer()
    {
        return timer;
    }

    /** Seconds left of the time limit. */
    public final int getTimeBonus()
    {
        return Math.max(0, timer.limit - timer.elapsed);
    }
}
