/*
 * Loads a stage in numbered steps, spawns its enemies and moves the camera during play. loadStage
 * does one step per call, picked by engine.loadingStep(): images and sprites (3–4), the hero and
 * scene (5), enemies and the hero's start point (6), per-level resources, camera and parallax
 * layers (7), then the opening focus and engine.finishLoading() (8). Later steps read what earlier
 * steps built: spawnEnemy targets the hero made in step 5, and step 7 centres the camera on the
 * position set in step 6. Once a cutscene has finished, each updateGame frame moves cameraPos for
 * the current state and phase, runs any scripted camera move, clamps it and advances the parallax
 * layers. startPursuit and advancePursuit release enemy waves while the camera is held inside
 * scrollMinX..scrollMaxX, and scrollLeftBound limits free scrolling in between.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.*;

/**
 * The level screen: loads a stage, spawns enemies and drives the camera.
 */
public final class LevelScreen extends GameEngine {
    /**
     * SpriteSets built by templateFor, keyed by an Integer of the type id, so each set is built
     * once per screen; created in initCollections with room for 20 entries.
     */
    public Hashtable templateCache;
    /**
     * Spawn group whose pursuit is running; advancePursuit matches enemy leaders and placements
     * against it by reference.
     */
    private SpawnPoint spawnTarget;
    /**
     * Right limit for camera x while a pursuit or boss fight holds the camera; set by startPursuit
     * and onCutsceneEnd and applied in updateGame state 2.
     */
    private int scrollMaxX;
    /**
     * Left limit paired with scrollMaxX; advancePursuit also compares the hero-centred camera x
     * against it when a pursuit ends.
     */
    private int scrollMinX;
    /**
     * Left limit for free scrolling in state 2. It only moves right, so the camera never scrolls
     * back to ground it has already left.
     */
    private int scrollLeftBound;
    /**
     * Camera target for moveCameraTo's default branch; assigned in load step 8 on level 14 from a
     * type-14 marker's parent.
     */
    public Point focusPoint;
    /**
     * Centre of the type-8 spawn point that placed the hero in load step 6; exitLevel copies it
     * into rightEdge.
     */
    private Point spawnPoint;
    /**
     * Group handed to every type-42 boss in spawnEnemy; replaced by a new SpawnGroup for each
     * ready type-7 scene object, so the last one seen wins.
     */
    SpawnGroup spawnGroup;

    /**
     * Passes the engine and level id to GameEngine; all loading happens later in loadStage.
     */
    public LevelScreen(final Engine gameEngine, final int levelId) {
        super(gameEngine, levelId);
    }

    /**
     * Creates the containers and points that loadStage, updateGame and render read without null
     * checks, so this must run before them.
     */
    public final void initCollections() {
        super.initCollections();
        // Lazily filled by templateFor; starts empty on every screen.
        this.templateCache = new Hashtable(20);
        super.entities = new Vector();
        super.pursuers = new Vector();
        super.cameraPos = new Point(0, 0);
        super.rightEdge = new Point(0, 0);
    }

    /**
     * Runs one loading step per call; the value from engine.loadingStep() picks the step, and
     * values other than 3–8 do only the base class's loading. The garbage collector runs first so
     * the free-memory figures logged in each step reflect what that step allocates.
     */
    public final void loadStage() {
        System.gc();
        super.loadStage();
        switch (super.engine.loadingStep()) {
            case 3: {
                System.out.println("Starting load state 3. Free memory: " + Runtime.getRuntime().freeMemory());
                // Step 3: backdrop, hero art, frame and overlay images, and the explosion
                // animator.
                super.backdrop = ImageLoader.load(18);
                Image heroData = null;
                // Hero art follows the level's hero: hero 1 takes variant 3 of image 18, hero 2
                // variant 5, hero 3 variant 4, and any other value the plain image 18.
                switch (LevelInfo.heroFor(super.levelId)) {
                    case 1: {
                        heroData = ImageLoader.loadVariant(18, 3);
                        break;
                    }
                    case 2: {
                        heroData = ImageLoader.loadVariant(18, 5);
                        break;
                    }
                    case 3: {
                        heroData = ImageLoader.loadVariant(18, 4);
                        break;
                    }
                    default: {
                        heroData = ImageLoader.load(18);
                        break;
                    }
                }
                super.heroImage = heroData;
                super.frameImage = ImageLoader.load(25);
                super.overlayImage = ImageLoader.load(26);
                System.out.println("Starting load state 3.5 Free memory: " + Runtime.getRuntime().freeMemory());
                // The explosion SpriteSet holds one animation registered under the name
                // "cannon_explosion"; the animator wraps it for later playback.
                final Animation cannon_explosion = new Animation(27, 28);
                final SpriteSet explosion = new SpriteSet(29);
                explosion.addAnimation("cannon_explosion", cannon_explosion);
                super.explosionSprites = new Animator();
                super.explosionSprites.add(explosion);
                break;
            }
            case 4: {
                System.out.println("Starting load state 4. Free memory: " + Runtime.getRuntime().freeMemory());
                // Step 4: arrow and arrow-break animators, each a one-animation SpriteSet added
                // under its Config key.
                final SpriteSet arrow = new SpriteSet(129);
                final Animation arrow_animation = new Animation(130, 131);
                arrow.addAnimation("arrow", arrow_animation);
                super.arrowSprites = new Animator();
                super.arrowSprites.add(Config.ARROW_SPRITES, arrow);
                System.out.println("Starting load state 4.5 Free memory: " + Runtime.getRuntime().freeMemory());
                final SpriteSet arrow_break = new SpriteSet(132);
                final Animation arrow_break_animation = new Animation(133, 134);
                arrow_break.addAnimation("arrow_break", arrow_break_animation);
                super.breakSprites = new Animator();
                super.breakSprites.add(Config.ARROW_BREAK_SPRITES, arrow_break);
                break;
            }
            case 5: {
                System.out.println("Starting load state 5. Free memory: " + Runtime.getRuntime().freeMemory());
                // Step 5: the hero is built first, because the scene and the enemies spawned in
                // step 6 refer to it.
                super.hero = new Hero(this, LevelInfo.heroFor(super.levelId));
                System.out.println("Starting load state 5.1 Free memory: " + Runtime.getRuntime().freeMemory());
                // startTime and startTick get the same timestamp, so both clocks start together
                // before init runs.
                super.hero.startTime = super.hero.startTick = this.currentTime();
                super.hero.init();
                System.gc();
                System.out.println("Starting load state 5.5 Free memory: " + Runtime.getRuntime().freeMemory());
                // Each listed level loads its own scene resource; a level id not listed loads no
                // scene in this step.
                switch (super.levelId) {
                    case 0: {
                        this.loadScene(145);
                        break;
                    }
                    case 2: {
                        this.loadScene(147);
                        break;
                    }
                    case 3: {
                        this.loadScene(151);
                        break;
                    }
                    case 4: {
                        this.loadScene(152);
                        break;
                    }
                    case 8: {
                        this.loadScene(149);
                        break;
                    }
                    case 9: {
                        this.loadScene(150);
                        break;
                    }
                    case 11: {
                        this.loadScene(141);
                        break;
                    }
                    case 12: {
                        this.loadScene(143);
                        break;
                    }
                    case 13: {
                        this.loadScene(144);
                        break;
                    }
                    case 14: {
                        this.loadScene(153);
                        break;
                    }
                }
                break;
            }
            case 6: {
                System.out.println("Starting load state 6. Free memory: " + Runtime.getRuntime().freeMemory());
                // Step 6, first pass over scene objects: wave-1 type-42 objects are spawned at
                // once, and the ready objects of types 4, 5 and 7 are recorded.
                for (int i = 0; i < super.stage.sceneObjects.size(); ++i) {
                    final SpawnPoint point2 = (SpawnPoint) super.stage.sceneObjects.elementAt(i);
                    switch (point2.type) {
                        case 42: {
                            if (point2.wave == 1) {
                                this.spawnEnemy(point2);
                                super.spawnedPoints.addElement(point2);
                                // After removeElementAt the next element shifts down into index i,
                                // so i-- makes the loop's ++i revisit that index instead of
                                // skipping it; e.g. removing index 3 moves element 4 to 3, which
                                // is checked next.
                                super.stage.sceneObjects.removeElementAt(i--);
                                break;
                            }
                            break;
                        }
                    }
                    // Runs for removed objects too, since point2 is still held; the first ready
                    // object of type 4, 5 and 7 fills firstSpawn, secondSpawn and thirdSpawn.
                    if (point2.ready) {
                        point2.init();
                        switch (point2.type) {
                            case 4: {
                                if (super.firstSpawn == null) {
                                    super.firstSpawn = (SpawnGroup) point2;
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                if (super.secondSpawn == null) {
                                    super.secondSpawn = (SpawnGroup) point2;
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                if (super.thirdSpawn == null) {
                                    super.thirdSpawn = (SpawnGroup) point2;
                                }
                                // Every ready type-7 object replaces spawnGroup with a fresh group
                                // holding only itself, so type-42 bosses spawned later get the
                                // last one.
                                this.spawnGroup = new SpawnGroup();
                                this.spawnGroup.add((SpawnGroup) point2);
                                break;
                            }
                        }
                    }
                }
                System.out.println("Starting load state 6.5 Free memory: " + Runtime.getRuntime().freeMemory());
                // Second pass over spawn points: wave-1 enemies are spawned, the type-8 point
                // places the hero, and maxScrollY grows to fit every point.
                for (int i = 0; i < super.stage.spawnPoints.size(); ++i) {
                    final SpawnPoint point2 = (SpawnPoint) super.stage.spawnPoints.elementAt(i);
                    // These are the enemy types spawnEnemy builds directly; only wave 1 appears at
                    // load, and later waves wait for advancePursuit.
                    switch (point2.type) {
                        case 6:
                        case 12:
                        case 25:
                        case 30:
                        case 35:
                        case 36:
                        case 37:
                        case 42: {
                            if (point2.wave == 1) {
                                System.out.println("Spawning enemy");
                                this.spawnEnemy(point2);
                                super.spawnedPoints.addElement(point2);
                                super.stage.spawnPoints.removeElementAt(i--);
                                System.out.println("Spawning enemy done");
                                break;
                            }
                            break;
                        }
                        case 8: {
                            super.hero.position = new Point(0, 0);
                            this.spawnPoint = new Point(0, 0);
                            // The hero and spawnPoint take the centre of the hit box; e.g.
                            // position x 400 with hitWidth 32 gives x 416.
                            this.spawnPoint.x = (super.hero.position.x = point2.position.x + (point2.hitWidth >> 1));
                            this.spawnPoint.y = (super.hero.position.y = point2.position.y + (point2.hitHeight >> 1));
                            super.stage.spawnPoints.removeElementAt(i--);
                            break;
                        }
                    }
                    // Ready points not removed above are initialised here; removed ones are still
                    // initialised because point2 is still held.
                    if (point2.ready) {
                        point2.init();
                    }
                    // The vertical scroll limit is raised so the camera can reach each point: a
                    // point at y 900 with a converted screen height of 320 gives maxScrollY at
                    // least 580. It never shrinks.
                    super.maxScrollY = Math.max(super.maxScrollY, point2.position.y - Engine.toPixels(super.screenHeight));
                }
                break;
            }
            case 7: {
                System.out.println("Starting load state 7. Free memory: " + Runtime.getRuntime().freeMemory());
                // Step 7: per-level sprite resources; levels 8 and 9 share resources 6 and 7 and
                // differ only in the variant argument.
                switch (super.levelId) {
                    case 0:
                    case 2: {
                        this.loadResources(12, 13);
                        break;
                    }
                    case 3:
                    case 4:
                    case 14: {
                        this.loadResources(8, 9);
                        break;
                    }
                    case 8: {
                        this.setSpritesVariant(6, 7, 0);
                        break;
                    }
                    case 9: {
                        this.setSpritesVariant(6, 7, 1);
                        break;
                    }
                    case 11:
                    case 12:
                    case 13: {
                        this.loadResources(10, 11);
                        break;
                    }
                }
                // Level 14 keeps the hero out of entities and leaves the camera for step 8 to
                // place.
                if (super.levelId != 14) {
                    super.entities.addElement(super.hero);
                    // Centres the camera on the hero and clamps it to 0..maxScroll; e.g. hero x
                    // 100 with half a screen of 120 gives max(0, -20) = 0.
                    super.cameraPos.x = Math.min(super.maxScrollX, Math.max(0, super.hero.position.x - Engine.toPixels(super.screenWidth >> 1)));
                    super.cameraPos.y = Math.min(super.maxScrollY, Math.max(0, super.hero.position.y - Engine.toPixels(super.screenHeight >> 1)));
                }
                // Three parallax layers start at the camera position, so the per-frame scroll
                // deltas added in updateGame accumulate from there.
                super.layers = new Point[3];
                for (int i = 0; i < super.layers.length; ++i) {
                    super.layers[i] = new Point(0, 0);
                    super.layers[i].x = super.cameraPos.x;
                    super.layers[i].y = super.cameraPos.y;
                }
                break;
            }
            case 8: {
                System.out.println("Starting load state 8. Free memory: " + Runtime.getRuntime().freeMemory());
                // Step 8: levels other than 14 focus on the hero and enter state 1; level 14
                // frames a marker and goes straight through states 2 and 3.
                if (super.levelId != 14) {
                    this.focusOn(super.hero.position);
                    this.changeState(1);
                } else {
                    // For each type-14 marker the camera is centred on the marker and focusPoint
                    // is derived from its parent; with several markers the last one wins.
                    for (int i = 0; i < super.stage.markers.size(); ++i) {
                        final SpawnPoint point2 = (SpawnPoint) super.stage.markers.elementAt(i);
                        if (point2.type == 14) {
                            final Point marker_centre = new Point(Engine.toWorld(point2.position.x + (point2.width >> 1)), Engine.toWorld(point2.position.y + (point2.height >> 1)));
                            super.cameraPos.x = Math.min(super.maxScrollX, Math.max(0, marker_centre.x - Engine.toPixels(super.screenWidth >> 1)));
                            super.cameraPos.y = Math.min(super.maxScrollY, Math.max(0, marker_centre.y - Engine.toPixels(super.screenHeight >> 1)));
                            // The x comes from the parent's x scaled by the level's third parallax
                            // factor, shifted left by half the hero width both unscaled and
                            // scaled; the y is the parent's y plus half the marker height.
                            this.focusPoint = new Point(Engine.toWorld(Engine.mul(point2.parent.position.x, Config.PARALLAX[super.levelId][2]) - (super.heroWidth >> 1) - Engine.mul(Config.PARALLAX[super.levelId][2], super.heroWidth >> 1)), Engine.toWorld(point2.parent.position.y + (point2.height >> 1)));
                        }
                    }
                    // subState 28 is set before the state changes, and onCutsceneEnd skips
                    // clearCutscene for 28; clearing cutscene.current lets state 3 start its
                    // dialog cleanly.
                    super.subState = 28;
                    this.changeState(2);
                    super.engine.cutscene.current = null;
                    this.changeState(3);
                }
                System.gc();
                // The figure logged is the drop in free memory since lastFreeMemory; storing the
                // new value makes the next load measure from this point.
                final long freeMemory = Runtime.getRuntime().freeMemory();
                final long bytes_loaded = super.lastFreeMemory - freeMemory;
                System.out.println("End Load. Free memory: " + freeMemory);
                System.out.println("GameEngine used " + bytes_loaded + " bytes to load.");
                super.lastFreeMemory = freeMemory;
                // Tells the engine that loading is complete; no later step is reached through this
                // method.
                super.engine.finishLoading();
                break;
            }
        }
    }

    /**
     * Switches state with this screen's extra handling for leaving and entering state 3, then
     * defers to GameEngine.changeState and resets frameCounter.
     */
    public final void changeState(final int state) {
        // super.state is still the old state here. Leaving state 3 recentres the camera on the
        // hero through setPhase(3), unless subState is 20, 4 or 8 or an item is active.
        switch (super.state) {
            case 3: {
                if (super.subState != 20 && super.subState != 4 && super.subState != 8 && super.activeItem == null) {
                    this.setPhase(3);
                    break;
                }
                break;
            }
        }
        // Entering state 3 unlocks input, stops scrolling, wakes the hero and any boss and plays
        // the "dialog" cutscene.
        switch (state) {
            case 3: {
                super.inputLocked = false;
                super.scrolling = false;
                super.hero.setActive(true);
                if (super.boss != null) {
                    super.boss.active = true;
                }
                super.engine.cutscene.play("dialog");
                break;
            }
        }
        // frameCounter is reset after the base change, so the new state counts frames from 0.
        super.changeState(state);
        super.frameCounter = 0;
    }

    /**
     * Per frame: hero animation, then either only endFrame while a cutscene plays, or the
     * state-specific camera logic, scripted camera move, clamping, parallax and the base update.
     */
    public final void updateGame(final long now) {
        // The hero's animator is not advanced in states 11, 6, 7 and 9.
        if (super.state != 11 && super.state != 6 && super.state != 7 && super.state != 9) {
            super.hero.animator.update(super.engine.time, super.hero.frame);
        }
        // While a cutscene is unfinished the world is frozen; only endFrame runs.
        if (!super.engine.cutscene.isFinished()) {
            this.endFrame();
        } else {
            // The camera position from before this frame's moves; used below for the parallax
            // delta and to detect a scripted move that made no progress.
            final int offset_x = super.cameraPos.x;
            final int offset_y = super.cameraPos.y;
            // Steps five effects; the effects array must hold at least five entries.
            for (int i = 0; i < 5; ++i) {
                super.effects[i].update(super.engine.time, 0);
            }
            switch (super.state) {
                case 2: {
                    // State 2, phase 3: waits for the camera to settle, then returns to phase 0.
                    if (super.phase == 3) {
                        if (!super.cameraPos.moving) {
                            this.setPhase(0);
                        }
                    } else if (!super.pursuing && !super.bossEngaged) {
                        if (super.hero.action != 5 && !super.levelEnded) {
                            // A grounded hero is deactivated once the camera has stopped; the
                            // follow code below runs only while the hero is off the ground.
                            if (super.hero.grounded) {
                                if (!super.cameraPos.moving) {
                                    super.hero.setActive(false);
                                }
                            } else {
                                // The camera trails the hero by half its size but never goes left
                                // of scrollLeftBound.
                                super.cameraPos.x = Math.max(super.hero.position.x - (super.heroWidth >> 1), this.scrollLeftBound);
                                super.cameraPos.y = super.hero.position.y - (super.heroHeight >> 1);
                                // The bound ratchets: with scrollLeftBound 100 and heroWidth 40, a
                                // camera x of 130 exceeds 120, so the bound becomes 110.
                                if (super.cameraPos.x > this.scrollLeftBound + (super.heroWidth >> 1)) {
                                    this.scrollLeftBound = super.cameraPos.x - (super.heroWidth >> 1);
                                }
                                // Keeps the hero inside the visible area: x in camera.x ..
                                // camera.x + converted screen width, and the same for y.
                                super.hero.position.x = Math.max(Math.min(super.hero.position.x, super.cameraPos.x + Engine.toPixels(super.screenWidth)), super.cameraPos.x);
                                super.hero.position.y = Math.max(Math.min(super.hero.position.y, super.cameraPos.y + Engine.toPixels(super.screenHeight)), super.cameraPos.y);
                            }
                        }
                    } else {
                        // A pursuit moves to its next wave only on a frame that finds the pursuer
                        // list empty; the frame that removes the last pursuer just empties it.
                        if (super.pursuing) {
                            if (super.pursuers.size() == 0) {
                                this.advancePursuit();
                            } else {
                                // Drop pursuers that are no longer in play
                                for (int i = 0; i < super.pursuers.size(); ++i) {
                                    final Boss pursuer = (Boss) super.pursuers.elementAt(i);
                                    // Status 3 and 4 pursuers are removed; i-- revisits the index
                                    // that the next element shifted into.
                                    if (pursuer.status == 3 || pursuer.status == 4) {
                                        super.pursuers.removeElementAt(i--);
                                    }
                                }
                            }
                        }
                        // During a pursuit or boss fight the camera follows the hero but stays
                        // within scrollMinX..scrollMaxX; an engaged type-13 boss leaves the camera
                        // where it is.
                        if (super.hero.action != 5) {
                            if (!super.bossEngaged || super.boss.type != 13) {
                                super.cameraPos.x = Math.min(Math.max(super.hero.position.x - (super.heroWidth >> 1), this.scrollMinX), this.scrollMaxX);
                                super.cameraPos.y = super.hero.position.y - (super.heroHeight >> 1);
                            }
                            super.hero.position.x = Math.max(Math.min(super.hero.position.x, super.cameraPos.x + Engine.toPixels(super.screenWidth)), super.cameraPos.x);
                            super.hero.position.y = Math.max(Math.min(super.hero.position.y, super.cameraPos.y + Engine.toPixels(super.screenHeight)), super.cameraPos.y);
                        }
                    }
                    // Once the level has ended, finishLevel runs and the type-13 boss check below
                    // is skipped.
                    if (super.levelEnded) {
                        this.finishLevel();
                        break;
                    }
                    // A type-13 boss in phase 0 moves to its state 1 once the camera has stopped.
                    if (super.bossEngaged && super.boss.type == 13) {
                        final BossEnemy engaged = (BossEnemy) super.boss;
                        if (!super.cameraPos.moving && engaged.phase == 0) {
                            engaged.changeState(1);
                        }
                    }
                    break;
                }
                case 3: {
                    // State 3: phase 1 waits for the camera to stop; phase 2 moves the boss and
                    // keeps it centred.
                    switch (super.phase) {
                        case 1: {
                            if (!super.cameraPos.moving) {
                                this.setPhase(0);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            // Read before step() so the frame on which the boss's move finishes
                            // can be told apart from frames after it.
                            final boolean was_moving = super.boss.position.moving;
                            super.boss.position.step();
                            ((Enemy) super.boss).animator.update(super.engine.time, 0);
                            if (super.boss.position.moving) {
                                super.cameraPos.x = super.boss.position.x - Engine.toPixels(super.screenWidth >> 1);
                                super.cameraPos.y = super.boss.position.y - Engine.toPixels(super.screenHeight >> 1);
                                break;
                            }
                            // On the frame the move ends, the boss plays animation 0 and the
                            // camera snaps back to the hero.
                            if (!super.boss.position.moving && was_moving) {
                                ((Enemy) super.boss).animator.play(0, 2, -1);
                                super.cameraPos.set(Engine.toWorld(super.hero.position.x - Engine.toPixels(super.screenWidth >> 1)), Engine.toWorld(super.hero.position.y - Engine.toPixels(super.screenHeight >> 1)));
                                break;
                            }
                            if (!super.boss.position.moving) {
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            // Advance the camera's scripted move
            if (super.cameraPos.moving) {
                final Point cp = super.cameraPos;
                final long world_time = super.engine.nowMillis;
                final Point point = cp;
                // Scripted camera moves; mode picks the method, and each branch clears moving when
                // it reaches the target.
                switch (cp.mode) {
                    // Mode 0 covers the remaining distance in equal parts: x 0, target 100 and 30
                    // frames gives frames 29 and x += 100/29 = 3; the last frame snaps to the
                    // target. With frames already 0 nothing changes, and the no-progress check
                    // below clears moving.
                    case 0: {
                        final Point cp2 = point;
                        if (point.frames > 0) {
                            if (--cp2.frames > 0) {
                                cp2.x += (cp2.targetX - cp2.x) / cp2.frames;
                                cp2.y += (cp2.targetY - cp2.y) / cp2.frames;
                                break;
                            }
                            cp2.moving = false;
                            cp2.x = cp2.targetX;
                            cp2.y = cp2.targetY;
                            break;
                        } else {
                            break;
                        }
                    }
                    // Mode 1 leaves the stepping to Point.step().
                    case 1: {
                        cp.step();
                        break;
                    }
                    // Mode 2 snaps to the target once nowMillis reaches endTime; startTime is set
                    // to now on every frame.
                    case 2: {
                        final long now2 = world_time;
                        final Point cp3 = point;
                        if (now2 < cp3.endTime) {
                            cp3.x += 0;
                            cp3.y += 0;
                        } else {
                            cp3.x = cp3.targetX;
                            cp3.y = cp3.targetY;
                            cp3.moving = false;
                        }
                        cp3.startTime = now2;
                        break;
                    }
                    // Mode 3 moves by the remaining distance divided by steps; e.g. x 0, target
                    // 100, steps 10 moves 10. Coming within 1 world unit on both axes halves
                    // steps, and steps of 1 or less snaps to the target and stops.
                    case 3: {
                        final Point cp4 = point;
                        if (point.steps > 0) {
                            final int dx = (cp4.targetX - cp4.x) / cp4.steps;
                            final int dy = (cp4.targetY - cp4.y) / cp4.steps;
                            if (dx == 0 && dy == 0) {
                                cp4.x = cp4.targetX;
                                cp4.y = cp4.targetY;
                                cp4.steps = 0;
                                cp4.moving = false;
                            } else {
                                cp4.x += dx;
                                cp4.y += dy;
                            }
                            // Both axes are compared after converting with Engine.toWorld, so the
                            // closeness test works in world units.
                            if (Math.abs(Engine.toWorld(cp4.targetX) - Engine.toWorld(cp4.x)) <= 1 && Math.abs(Engine.toWorld(cp4.targetY) - Engine.toWorld(cp4.y)) <= 1) {
                                cp4.steps >>= 1;
                            }
                            if (cp4.steps <= 1) {
                                cp4.x = cp4.targetX;
                                cp4.y = cp4.targetY;
                                cp4.steps = 0;
                                cp4.moving = false;
                                break;
                            }
                            break;
                        } else {
                            cp4.moving = false;
                            break;
                        }
                    }
                    // Mode 4: when startTime is 0, both startTime and endTime are set to now, so
                    // the same frame reaches the snap branch. moving is not cleared here; the
                    // no-progress check below clears it on a later frame that leaves the camera
                    // unchanged.
                    case 4: {
                        final long now3 = world_time;
                        final Point cp5 = point;
                        if (point.startTime == 0L) {
                            cp5.startTime = now3;
                            cp5.endTime = now3;
                        }
                        final int vx = Engine.toWorld(0);
                        if (now3 >= cp5.endTime) {
                            cp5.x = cp5.targetX;
                            cp5.y = cp5.targetY;
                            break;
                        } else {
                            cp5.x = 0 + Engine.toPixels(Engine.cos(vx) * Engine.toWorld(cp5.targetX) >> 6);
                            cp5.y = 0 + Engine.toPixels(Engine.cos(vx) * Engine.toWorld(cp5.targetY) >> 6);
                            break;
                        }
                    }
                }
            }
            // The camera always ends the frame inside 0..maxScrollX and 0..maxScrollY, whatever
            // the state code or scripted move set.
            super.cameraPos.x = Math.min(super.maxScrollX, Math.max(0, super.cameraPos.x));
            super.cameraPos.y = Math.min(super.maxScrollY, Math.max(0, super.cameraPos.y));
            // A move whose target lies past a clamp edge stops here: once clamping holds the
            // camera still, moving is cleared instead of staying set.
            if (super.cameraPos.moving && super.cameraPos.x == offset_x && super.cameraPos.y == offset_y) {
                super.cameraPos.moving = false;
            }
            // Parallax: each layer's x advances by this frame's camera scroll, scaled by the
            // level's factor for that layer. y simply tracks the camera. Each Config.PARALLAX
            // row needs at least layers.length (3) entries.
            final int scroll_x = super.cameraPos.x - offset_x;
            // scroll_x is measured after clamping, so a camera pinned at an edge adds nothing to
            // the layers.
            for (int i = 0; i < super.layers.length; ++i) {
                super.layers[i].x += Engine.mul(scroll_x, Config.PARALLAX[super.levelId][i]);
                super.layers[i].y = super.cameraPos.y;
            }
            // The base update runs after the camera and layers have settled for this frame.
            super.updateGame(now);
            this.endFrame();
        }
    }

    /**
     * Draws the backdrop and scenery, then an arrow for each off-screen pursuer, then the base
     * layers on top.
     */
    public final void render(final Graphics graphics) {
        this.renderBackground(graphics);
        this.renderScenery(graphics);
        // Draw an edge arrow for each pursuer that is off screen
        for (int i = 0; i < super.pursuers.size(); ++i) {
            // Pursuers that isOnScreen reports as visible get no arrow.
            final Boss pursuer = (Boss) super.pursuers.elementAt(i);
            if (!pursuer.isOnScreen(super.cameraPos)) {
                // Converts the pursuer's offset from the camera to screen units and clamps it to
                // the screen, so the arrow sits on the nearest edge.
                int pursuer_x = Engine.toWorld(pursuer.position.x - super.cameraPos.x);
                int pursuer_y = Engine.toWorld(pursuer.position.y - super.cameraPos.y);
                pursuer_x = Math.max(0, Math.min(pursuer_x, super.screenWidth));
                pursuer_y = Math.max(0, Math.min(pursuer_y, super.screenHeight));
                graphics.setColor(16711680);
                // A pursuer clamped to x 0 gets an arrow with its tip on the left edge and its
                // base 10 pixels to the right; any other x, including pursuers only above or below
                // the screen, gets a tip with its base 10 pixels to the left.
                if (pursuer_x == 0) {
                    graphics.setColor(0);
                    graphics.fillTriangle(pursuer_x, pursuer_y, pursuer_x + 10, pursuer_y - 5, pursuer_x + 10, pursuer_y + 5);
                    graphics.setColor(16711680);
                    graphics.fillTriangle(pursuer_x + 1, pursuer_y, pursuer_x + 10 - 1, pursuer_y - 5 + 1, pursuer_x + 10 - 1, pursuer_y + 5 - 1);
                } else {
                    // Each arrow is drawn twice: a triangle in colour 0 as the outline, then the
                    // same triangle inset by 1 pixel in the fill colour.
                    graphics.setColor(0);
                    graphics.fillTriangle(pursuer_x, pursuer_y, pursuer_x - 10, pursuer_y - 5, pursuer_x - 10, pursuer_y + 5);
                    graphics.setColor(16711680);
                    graphics.fillTriangle(pursuer_x - 1, pursuer_y, pursuer_x - 10 + 1, pursuer_y - 5 + 1, pursuer_x - 10 + 1, pursuer_y + 5 - 1);
                }
            }
        }
        // Drawn last, so the base layers cover the arrows.
        super.render(graphics);
    }

    public final void onResume() {
        super.onResume();
    }

    public final void onPause() {
        super.onPause();
    }

    public final void onTimer(final int type, final long stall) {
        super.onTimer(type, stall);
    }

    public final void onTimerDelayed(final int type, final long stall) {
        super.onTimerDelayed(type, stall);
    }

    /**
     * This screen always reports that it can't be quit.
     */
    public final boolean canQuit() {
        return false;
    }

    /**
     * Returns the first spawn point of the given type in stage order, or null; points removed
     * during load (spawned wave-1 enemies and the type-8 hero start) are not found.
     */
    private SpawnPoint findSpawnPoint(final int type) {
        for (int i = 0; i < super.stage.spawnPoints.size(); ++i) {
            final SpawnPoint point = (SpawnPoint) super.stage.spawnPoints.elementAt(i);
            if (point.type == type) {
                return point;
            }
        }
        return null;
    }

    /**
     * Builds the enemy for a placement by its type, places it at the centre of the placement,
     * starts its clocks from the placement, initialises it, adds it to entities and points it at
     * the hero.
     */
    public final Enemy spawnEnemy(final SpawnPoint map_position) {
        Enemy enemy = null;
        if (map_position == null) {
            System.out.println("Placement null!");
        }
        // The centre is converted with Engine.toWorld; e.g. position x 320 with width 64 converts
        // 352.
        final int tile_x = Engine.toWorld(map_position.position.x + (map_position.width >> 1));
        final int tile_y = Engine.toWorld(map_position.position.y + (map_position.height >> 1));
        // Types 25, 30, 35, 36 and 37 all make a Drone and differ only in its last argument;
        // unknown types log and fall back to the type-25 drone.
        switch (map_position.type) {
            case 6: {
                enemy = new Grunt(this, map_position, tile_x, tile_y);
                break;
            }
            // A type-12 Hunter always becomes the boss; on level 13 it starts in phase 1.
            case 12: {
                enemy = new Hunter(this, map_position, tile_x, tile_y);
                if (super.levelId == 13) {
                    ((Hunter) enemy).phase = 1;
                }
                super.boss = (Hunter) enemy;
                break;
            }
            case 25: {
                enemy = new Drone(this, map_position, tile_x, tile_y, 1);
                break;
            }
            case 30: {
                enemy = new Drone(this, map_position, tile_x, tile_y, 10);
                break;
            }
            case 35: {
                enemy = new Drone(this, map_position, tile_x, tile_y, 2);
                break;
            }
            case 36: {
                enemy = new Drone(this, map_position, tile_x, tile_y, 11);
                break;
            }
            case 37: {
                enemy = new Drone(this, map_position, tile_x, tile_y, 3);
                break;
            }
            // A type-38 enemy takes over as boss only when the current boss is type 12; otherwise
            // the boss is left as it is.
            case 38: {
                enemy = new Megatron(this, map_position, tile_x, tile_y);
                System.out.println("Megatron placement read");
                if (super.boss != null && super.boss.type == 12) {
                    super.boss = enemy;
                    break;
                }
                break;
            }
            case 42: {
                // Type 42: boss sprites come from the cached plasma template (id 86), the boss
                // takes the current spawnGroup, and level 12 sets mode 1.
                enemy = new BossEnemy(this, map_position, tile_x, tile_y);
                final SpriteSet boss_spriteSet = this.templateFor(86);
                super.bossSprites = new Animator();
                super.bossSprites.add(Config.BOSS_SPRITES, boss_spriteSet);
                super.boss = enemy;
                final BossEnemy boss = (BossEnemy) enemy;
                // spawnGroup is null here if no ready type-7 scene object has been seen yet.
                boss.spawnGroup = this.spawnGroup;
                if (super.levelId == 12) {
                    boss.mode = 1;
                }
                enemy.init();
                final SpawnPoint source = map_position;
                final BossEnemy boss2 = boss;
                boss.source = source;
                // home is the placement's top-left in world units; anchor shifts home's x by the
                // bounds origin minus the placement width.
                boss2.home = new Point(Engine.toWorld(source.position.x), Engine.toWorld(source.position.y));
                // The position is then set at a fixed offset from the anchor, and the hit box and
                // vertical offset come from the boss constants.
                boss2.anchor = new Point(Engine.toWorld(boss2.home.x) - (boss2.bounds.origin.x - Engine.toWorld(boss2.source.width)), Engine.toWorld(boss2.home.y));
                boss2.position = new Point(154 + Engine.toWorld(boss2.anchor.x), 30 + Engine.toWorld(boss2.anchor.y));
                boss2.offsetX = 0;
                boss2.offsetY = Constants.BOSS_HEIGHT;
                boss2.hitWidth = Constants.BOSS_WIDTH;
                boss2.hitHeight = Constants.BOSS_HEIGHT;
                break;
            }
            default: {
                System.out.println("Unknown enemy spawn: " + Integer.toString(map_position.type));
                enemy = new Drone(this, map_position, tile_x, tile_y, 1);
                break;
            }
        }
        // Every enemy copies the placement's start time into both clocks before init, so its
        // timing follows the map data.
        enemy.startTime = enemy.startTick = map_position.startTime;
        enemy.init();
        super.entities.addElement(enemy);
        // The hero created in load step 5 already exists when step 6 and advancePursuit spawn, so
        // each enemy gets it as target.
        enemy.target = super.hero;
        return enemy;
    }

    /**
     * Returns the SpriteSet for a type id, building it on first use and caching it; later calls
     * with the same id return the same object.
     */
    public final SpriteSet templateFor(final int typeId) {
        final Integer key = new Integer(typeId);
        // Only built sets are put in the cache, so an id with no case is never cached and returns
        // null on every call.
        if (this.templateCache.containsKey(key)) {
            return (SpriteSet) this.templateCache.get(key);
        }
        SpriteSet spriteSet = null;
        switch (typeId) {
            case 30: {
                spriteSet = new SpriteSet(30);
                final Animation optimus_master_animation = new Animation(31, 32);
                final Animation optimus_alpha_animation = new Animation(33, 34);
                final Animation optimus_cannon_animation = new Animation(35, 36);
                spriteSet.addAnimation("optimus_master", optimus_master_animation);
                spriteSet.addAnimation("optimus_alpha", optimus_alpha_animation);
                spriteSet.addAnimation("optimus_cannon", optimus_cannon_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 37: {
                spriteSet = new SpriteSet(37);
                final Animation ship_animation = new Animation(38, 39);
                final Animation ship_shadow_animation = new Animation(40, 41);
                spriteSet.addAnimation("ship", ship_animation);
                spriteSet.addAnimation("ship_shadow", ship_shadow_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 42: {
                spriteSet = new SpriteSet(42);
                final Animation sentinel_master_animation = new Animation(43, 44);
                final Animation sentinel_alpha_animation = new Animation(45, 46);
                spriteSet.addAnimation("sentinel_master", sentinel_master_animation);
                spriteSet.addAnimation("sentinel_alpha", sentinel_alpha_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 47: {
                spriteSet = new SpriteSet(47);
                final Animation dreadbots_master_animation = new Animation(48, 49);
                final Animation dreadwind_shadow_animation = new Animation(52, 53);
                spriteSet.addAnimation("dreadbots_master", dreadbots_master_animation);
                spriteSet.addAnimation("dreadwind_shadow", dreadwind_shadow_animation);
                final Animation dreadwind_alpha_animation = new Animation(50, 51);
                final Animation dreadwind_electricity_animation = new Animation(54, 55);
                spriteSet.addAnimation("dreadwind_alpha", dreadwind_alpha_animation);
                spriteSet.addAnimation("dreadwind_electricity", dreadwind_electricity_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 56: {
                spriteSet = new SpriteSet(56);
                final Animation bumblebee_master_animation = new Animation(57, 58);
                final Animation bumblebee_alpha_animation = new Animation(59, 60);
                spriteSet.addAnimation("bumblebee_master", bumblebee_master_animation);
                spriteSet.addAnimation("bumblebee_alpha", bumblebee_alpha_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 61: {
                spriteSet = new SpriteSet(61);
                final Animation mega_master_animation = new Animation(62, 63);
                final Animation megatron_alpha_animation = new Animation(64, 65);
                final Animation mega_electricity_animation = new Animation(66, 67);
                spriteSet.addAnimation("mega_master", mega_master_animation);
                spriteSet.addAnimation("megatron_alpha", megatron_alpha_animation);
                spriteSet.addAnimation("mega_electricity", mega_electricity_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 68: {
                spriteSet = new SpriteSet(68);
                final Animation girder_animation = new Animation(69, 70);
                final Animation girder_electricity_animation = new Animation(71, 72);
                spriteSet.addAnimation("girder", girder_animation);
                spriteSet.addAnimation("girder_electricity", girder_electricity_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 73: {
                spriteSet = new SpriteSet(73);
                final Animation driller_master_animation = new Animation(74, 75);
                final Animation driller_alpha_animation = new Animation(76, 77);
                spriteSet.addAnimation("driller_master", driller_master_animation);
                spriteSet.addAnimation("driller_alpha", driller_alpha_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 78: {
                spriteSet = new SpriteSet(78);
                final Animation driller_damage_animation = new Animation(79, 80);
                spriteSet.addAnimation("driller_damage", driller_damage_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 81: {
                spriteSet = new SpriteSet(81);
                final Animation shockwave_master_animation = new Animation(82, 83);
                final Animation shockwave_alpha_animation = new Animation(84, 85);
                spriteSet.addAnimation("shockwave_master", shockwave_master_animation);
                spriteSet.addAnimation("shockwave_alpha", shockwave_alpha_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 86: {
                spriteSet = new SpriteSet(86);
                final Animation plasmaBlast_animation = new Animation(87, 88);
                spriteSet.addAnimation("plasmaBlast", plasmaBlast_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 89: {
                spriteSet = new SpriteSet(89);
                final Animation crate_animation = new Animation(90, 91);
                spriteSet.addAnimation("crate", crate_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 92: {
                spriteSet = new SpriteSet(92);
                final Animation electricity_animation = new Animation(93, 94);
                spriteSet.addAnimation("electricity", electricity_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
            case 98: {
                spriteSet = new SpriteSet(98);
                final Animation generator_paperdoll_animation = new Animation(99, 100);
                final Animation generator_electricity_animation = new Animation(101, 102);
                spriteSet.addAnimation("generator_paperdoll", generator_paperdoll_animation);
                spriteSet.addAnimation("generator_electricity", generator_electricity_animation);
                this.templateCache.put(key, spriteSet);
                break;
            }
        }
        // null for any id without a case.
        return spriteSet;
    }

    /**
     * True only when the spawn point lies strictly right of rightEdge.x and
     * GameEngine.isRestricted() is false; a point exactly on the edge gives false.
     */
    protected final boolean isBeyondRightEdge(final SpawnPoint spawn_point) {
        boolean allow_spawn = false;
        if (GameEngine.isRestricted()) {
            return false;
        }
        if (spawn_point.position.x > super.rightEdge.x) {
            allow_spawn = true;
        }
        return allow_spawn;
    }

    /**
     * Holds the camera within a third of the hero width either side of its current x (camera 300
     * with heroWidth 60 gives 280..320), stops scrolling and starts wave 1 at once.
     */
    public final void startPursuit(final SpawnPoint group) {
        this.scrollMaxX = super.cameraPos.x + super.heroWidth / 3;
        this.scrollMinX = super.cameraPos.x - super.heroWidth / 3;
        super.pursuing = true;
        super.scrolling = false;
        super.pursuitWave = 1;
        this.spawnTarget = group;
        this.advancePursuit();
    }

    /**
     * Fills pursuers with the next wave. Wave 1 takes enemies already in entities; later waves
     * spawn matching placements. A wave with nothing in it ends the pursuit.
     */
    private void advancePursuit() {
        // While GameEngine.isLocked() is true nothing changes, and the wave stays pending for the
        // next empty-list check in updateGame.
        if (GameEngine.isLocked()) {
            return;
        }
        try {
            super.pursuers.removeAllElements();
            // Wave 1 collects kind-1 entities whose leader's parent is the target group and points
            // them at the group through nextLeader.
            if (super.pursuitWave == 1) {
                for (int i = 0; i < super.entities.size(); ++i) {
                    final Boss obj = (Boss) super.entities.elementAt(i);
                    if (obj.kind == 1) {
                        final Enemy e = (Enemy) obj;
                        if (e.leader != null && e.leader.parent == this.spawnTarget) {
                            e.nextLeader = this.spawnTarget;
                            super.pursuers.addElement(e);
                        }
                    }
                }
                ++super.pursuitWave;
                // An empty wave 1 goes straight on to wave 2 in the same call, so the group's
                // spawned waves still run.
                if (super.pursuers.size() == 0) {
                    this.advancePursuit();
                    return;
                }
            } else {
                // Later waves spawn every enemy placement whose wave number and parent group
                // match; placements stay in spawnPoints, and the wave counter moving on keeps them
                // from spawning again.
                for (int i = 0; i < super.stage.spawnPoints.size(); ++i) {
                    final SpawnPoint placement = (SpawnPoint) super.stage.spawnPoints.elementAt(i);
                    switch (placement.type) {
                        case 6:
                        case 12:
                        case 25:
                        case 30:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 42: {
                            if (placement.wave == super.pursuitWave && placement.parent == this.spawnTarget) {
                                final Enemy baddie = this.spawnEnemy(placement);
                                baddie.nextLeader = this.spawnTarget;
                                // One onTick runs right after spawning so the new enemy acts on
                                // the frame it appears.
                                baddie.onTick();
                                super.pursuers.addElement(baddie);
                                break;
                            }
                            break;
                        }
                    }
                }
                // No placement for this wave means the pursuit is over: the camera is released,
                // the hero stopped and woken, and onPursuitsDone runs.
                if (super.pursuers.size() == 0) {
                    super.pursuing = false;
                    // If the hero-centred camera x lies past scrollMinX, the camera eases there
                    // with moveTo; otherwise scrollLeftBound is pinned at the camera so free
                    // scrolling starts from here.
                    if (super.hero.position.x - Engine.toPixels(super.screenWidth >> 1) > this.scrollMinX) {
                        super.cameraPos.moveTo(Engine.toWorld(super.hero.position.x - Engine.toPixels(super.screenWidth >> 1)), Engine.toWorld(super.hero.position.y - Engine.toPixels(super.screenHeight >> 1)), Engine.toPixels(30));
                    } else {
                        this.scrollLeftBound = super.cameraPos.x;
                    }
                    super.hero.setActive(true);
                    super.hero.velocity.x = 0;
                    super.hero.velocity.y = 0;
                    super.scrolling = true;
                    this.onPursuitsDone();
                }
                // Incremented even when the pursuit ends; the next startPursuit resets it to 1.
                ++super.pursuitWave;
            }
        } catch (Exception e2) {
            // Any exception stops the call, leaving pursuers with whatever was added before it.
            return;
        }
    }

    /**
     * Centres the camera on the hero within the scroll limits.
     */
    public final void centerCamera() {
        super.cameraPos.x = Math.min(super.maxScrollX, Math.max(0, super.hero.position.x - Engine.toPixels(super.screenWidth >> 1)));
        super.cameraPos.y = Math.min(super.maxScrollY, Math.max(0, super.hero.position.y - Engine.toPixels(super.screenHeight >> 1)));
        // Puts the free-scroll bound half a hero width behind the camera, so the state-2 follow
        // code scrolls right from here.
        this.scrollLeftBound = super.cameraPos.x - (super.heroWidth >> 1);
    }

    /**
     * Only a type-13 boss draws here, using the camera to place itself.
     */
    public final void renderHud(final Graphics graphics) {
        if (super.boss != null && super.boss.type == 13) {
            ((BossEnemy) super.boss).draw(graphics, super.cameraPos);
        }
    }

    /**
     * Sets up the boss fight for the current level: levels 4, 9 and 13 pick a subState and open
     * dialog through state 3, and levels 2 and 12 pick a subState and start a scripted camera
     * approach. Other levels change nothing.
     */
    public final void prepareBossFight() {
        if (super.levelId == 4) {
            super.subState = 8;
            this.changeState(3);
        } else if (super.levelId == 2) {
            super.subState = 4;
        } else if (super.levelId == 9) {
            super.subState = 15;
            this.changeState(3);
        } else if (super.levelId == 12) {
            super.subState = 20;
        } else if (super.levelId == 13) {
            if (super.boss.type == 5) {
                super.subState = 24;
                this.changeState(3);
            } else {
                super.subState = 25;
                this.changeState(3);
            }
        }
        // Levels 2 and 12 must have a BossEnemy as boss, because its source placement gives the
        // approach target.
        if (super.levelId == 2 || super.levelId == 12) {
            final BossEnemy source_boss = (BossEnemy) super.boss;
            SpawnPoint parent;
            // Walks from the boss placement's parent up to the root group; the root's type is then
            // set to 0.
            for (parent = source_boss.source.parent; parent.parent != null; parent = parent.parent) {}
            parent.type = 0;
            // The camera target x is the root's x less half the hero width and half HERO_OFFSET,
            // in world units; y is the boss placement's y.
            final int endPoint = Engine.toWorld(parent.position.x - (super.heroWidth >> 1) - (Constants.HERO_OFFSET >> 1));
            final int minDepth = Engine.toWorld(source_boss.source.position.y);
            final Point boss_preFight_waypoint = super.cameraPos;
            boss_preFight_waypoint.targetX = Engine.toPixels(endPoint);
            boss_preFight_waypoint.targetY = Engine.toPixels(minDepth);
            // The mode-0 move set up here reaches the target over 30 frames through the
            // scripted-move code in updateGame.
            boss_preFight_waypoint.frames = 30;
            boss_preFight_waypoint.moving = true;
            boss_preFight_waypoint.mode = 0;
            super.bossEngaged = true;
            this.changeState(2);
            super.hero.setActive(true);
            // The hero is woken with a jump: jumpTargetY is half of JUMP_SPEED past its vertical
            // offset.
            super.hero.jumpSpeed = Constants.JUMP_SPEED;
            super.hero.jumpTargetY = super.hero.offsetY + (Constants.JUMP_SPEED >> 1);
        }
    }

    /**
     * Moves the spawn edge to the hero's start point, dispatches the pending event stamped with
     * the hero's start time at frame 0, and refreshes the HUD.
     */
    public final void exitLevel() {
        // spawnPoint is set only when load step 6 found a type-8 point.
        super.rightEdge.set(this.spawnPoint);
        // The event carries the hero's startTime from load step 5 rather than the current time.
        super.pendingEvent.time = super.hero.startTime;
        super.pendingEvent.frame = 0;
        super.eventSink.dispatch(super.pendingEvent);
        this.refreshHud();
    }

    /**
     * Places the camera for a cutscene or boss intro, then sets phase 1, which state 3 in
     * updateGame ends once the camera has stopped.
     */
    public final void moveCameraTo(final int snap) {
        switch (snap) {
            case 0:
            case 1: {
                super.cameraPos.set(Engine.toWorld(super.hero.position.x - Engine.toPixels(super.screenWidth >> 1)), Engine.toWorld(super.hero.position.y - Engine.toPixels(super.screenHeight >> 1)));
                break;
            }
            default: {
                // Other snap values on level 9 centre at once on the first type-15 spawn point.
                if (super.levelId == 9) {
                    final SpawnPoint camPoint = this.findSpawnPoint(15);
                    super.cameraPos.set(Engine.toWorld(camPoint.position.x - Engine.toPixels(super.screenWidth >> 1)), Engine.toWorld(camPoint.position.y - Engine.toPixels(super.screenHeight >> 1)));
                    break;
                }
                // Level 14 eases toward focusPoint with moveTo; the remaining levels jump straight
                // to it.
                if (super.levelId == 14) {
                    super.cameraPos.moveTo(Engine.toWorld(this.focusPoint.x - Engine.toPixels(super.screenWidth >> 1)), Engine.toWorld(this.focusPoint.y - Engine.toPixels(super.screenHeight >> 1)), Engine.toPixels(10));
                    break;
                }
                super.cameraPos.set(Engine.toWorld(this.focusPoint.x - Engine.toPixels(super.screenWidth >> 1)), Engine.toWorld(this.focusPoint.y - Engine.toPixels(super.screenHeight >> 1)));
                break;
            }
        }
        // setPhase also deactivates the player, so the hero stays still until something wakes it.
        this.setPhase(1);
    }

    /**
     * Runs when a cutscene ends: engages the boss for boss subStates, clears the cutscene and
     * passes the ended subState on to the base class.
     */
    public final void onCutsceneEnd(final int subState) {
        // The switch reads the subState field, not the parameter; the parameter is only passed to
        // the base class.
        switch (super.subState) {
            case 4:
            case 8:
            case 15:
            case 19:
            case 20:
            case 24:
            case 25: {
                // subState 19 engages the boss only while an item is active; the other listed
                // subStates always do.
                if (super.subState != 19 || super.activeItem != null) {
                    super.bossEngaged = true;
                    // The camera window is a third of the hero width either side of the hero's
                    // left edge: hero x 200 with width 60 gives 150..190.
                    this.scrollMaxX = super.hero.position.x - (super.heroWidth >> 1) + super.heroWidth / 3;
                    this.scrollMinX = super.hero.position.x - (super.heroWidth >> 1) - super.heroWidth / 3;
                    super.hero.setActive(false);
                    super.hero.action = 0;
                    super.boss.active = false;
                    if (super.boss.type == 5) {
                        ((Hunter) super.boss).changeState(1);
                    }
                    if (super.boss.type == 12) {
                        ((Megatron) super.boss).changeState(1);
                    }
                }
                break;
            }
        }
        // The cutscene is kept for subStates 21 and 28; for 4 and 20 it is cleared again below.
        if (super.subState != 21 && super.subState != 28) {
            this.clearCutscene();
        }
        // subStates 4 and 20 also put the BossEnemy in its state 19 and return the screen to state
        // 2.
        if (super.subState == 4 || super.subState == 20) {
            ((BossEnemy) super.boss).changeState(19);
            super.bossEngaged = true;
            this.clearCutscene();
            this.changeState(2);
        }
        // The base class receives the value passed in, which may differ from the field read above.
        super.onCutsceneEnd(subState);
    }

    /**
     * Deactivates the player, runs the entry action for the new phase and stores it; phases other
     * than 2 and 3 have no entry action.
     */
    public final void setPhase(final int gamePhase) {
        final int last_phase = super.phase;
        // Every phase change freezes the player; changeState(3) or the pursuit code must wake it
        // again.
        this.getPlayer().setActive(false);
        switch (gamePhase) {
            case 2: {
                if (super.levelId == 9) {
                    final SpawnPoint camPoint = this.findSpawnPoint(16);
                    ((Enemy) super.boss).animator.play(1, 2, -1);
                    super.boss.position.moveTo(Engine.toWorld(camPoint.position.x), Engine.toWorld(camPoint.position.y), Engine.toPixels(5));
                    break;
                }
                break;
            }
            // Phase 3 snaps the camera to centre on the hero; updateGame's state-2 code returns to
            // phase 0 once the camera stops.
            case 3: {
                super.cameraPos.set(Engine.toWorld(super.hero.position.x - Engine.toPixels(super.screenWidth >> 1)), Engine.toWorld(super.hero.position.y - Engine.toPixels(super.screenHeight >> 1)));
                break;
            }
        }
        super.phase = gamePhase;
    }
}
