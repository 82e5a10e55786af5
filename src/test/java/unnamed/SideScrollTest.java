/*
 * End-to-end tests for the side-scrolling levels, driven through the harness's shared engine and
 * game. Some tests press real key codes and wait in wall-clock time. Others hold the engine lock
 * and call updateGame directly, so every rule can be checked frame by frame. Level state is read
 * and written mostly inside synchronized (engine) blocks. The helpers start a level, hold keys,
 * move the hero and find widgets or enemies, and each test starts its level afresh through toMenu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The side-scrolling levels (LevelScreen): hero, camera, enemies, pursuits, bosses, dialogue, HUD, death and the end. */
public class SideScrollTest extends GameHarness {

    /** Starts level id as the hub does, skips its opening dialogue with F2 and waits for play (or the end). */
    private static LevelScreen play(final int id) {
        // Going back to the menu first means each call starts its level from the same screen,
        // whatever the previous test left behind.
        toMenu();
        // Choosing and starting the level under one lock keeps the engine from acting between the
        // two calls.
        synchronized (engine) {
            engine.setLevel(id);
            engine.startLevel();
        }
        waitScreen("dialog");
        // The level's opening dialogue shows first, and the right soft key skips all of it.
        rightSoft();
        final LevelScreen l = (LevelScreen)engine.getDeviceCheck();
        // State 7 is accepted as well as 2, because level 14 ends right after its dialogue (see
        // everySideScrollingLevelReachesPlay).
        waitFor("level " + id + " in play", () -> l.state == 2 || l.state == 7);
        return l;
    }

    /**
     * Presses the engine's key for a game action for ms of real time, then releases it. The extra
     * 100 ms lets the release take effect before the caller reads state. Distances covered depend
     * on how many frames run in that time.
     */
    private static void hold(final int action, final long ms) {
        final int key = engine.getKeyCode(action);
        engine.keyPressed(key);
        pause(ms);
        engine.keyReleased(key);
        pause(100);
    }

    /** Moves the hero to x px with the map's pursuits switched off (the walk there would take too long). */
    private static void skipTo(final LevelScreen l, final int x) {
        synchronized (engine) {
            // Each scene object's ready flag is cleared, so no pursuit can start on the way to x.
            for (int i = 0; i < l.stage.sceneObjects.size(); i++) {
                ((SpawnPoint)l.stage.sceneObjects.elementAt(i)).ready = false;
            }
            // x is given in world units and converted with Engine.toPixels to the scale that
            // positions are stored in.
            l.hero.position.x = Engine.toPixels(x);
        }
    }

    private static Widget hud(final String name) {
        // The widget is looked up on the "hud" screen by name, whether or not that screen is on
        // top.
        return (Widget)game.screenFor("hud").widgets.get(name);
    }

    private static Enemy enemy(final LevelScreen l, final Class<?> type) {
        // Returns the first entity of the given class in list order, or null if there is none. The
        // callers expect level 0 to have a Grunt and a Drone.
        for (int i = 0; i < l.entities.size(); i++) {
            if (type.isInstance(l.entities.elementAt(i))) {
                return (Enemy)l.entities.elementAt(i);
            }
        }
        return null;
    }

    /** Pure red pixels the level draws in the 10 px strips at the screen's sides (the pursuers' edge arrows). */
    private static int edgeArrowPixels(final LevelScreen l) {
        // Renders one frame into a screen-sized offscreen image, then reads its pixels back row by
        // row.
        final Image img = Image.createImage(l.screenWidth, l.screenHeight);
        l.render(img.getGraphics());
        final int[] px = new int[l.screenWidth * l.screenHeight];
        img.getRGB(px, 0, l.screenWidth, 0, 0, l.screenWidth, l.screenHeight);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            final int x = i % l.screenWidth;
            // Only the leftmost and rightmost 10 columns count. Alpha is masked off, so a pixel
            // counts only if its RGB is exactly 0xFF0000. At width 240 that means x 0–9 and
            // 230–239.
            if ((x < 10 || x >= l.screenWidth - 10) && (px[i] & 0xFFFFFF) == 0xFF0000) {
                n++;
            }
        }
        return n;
    }

    private static void frames(final LevelScreen l, final int n) {
        for (int i = 0; i < n; i++) {
            // Every update gets the same timestamp, so real time does not advance the level.
            // Callers hold the engine lock while stepping.
            l.updateGame(engine.nowMillis);
        }
    }

    // The hero walks under the keys, the camera follows it within the scroll range, the parallax layers scroll at their rates.
    @Test
    public void heroWalksCameraFollowsAndLayersScroll() {
        final LevelScreen l = play(0);
        // Slot 0 holds the hero's start x, and slots 1–3 hold the three parallax layers' offsets.
        final int[] from = new int[4];
        synchronized (engine) {
            assertEquals(0, l.cameraPos.x);
            from[0] = l.hero.position.x;
            for (int i = 0; i < 3; i++) {
                from[i + 1] = l.layers[i].x;
            }
        }
        hold(Canvas.RIGHT, 2500);
        final int cam;
        synchronized (engine) {
            // After 2.5 s of RIGHT the hero must be past 120 units, with the camera centring it to
            // within 4 units.
            assertTrue(l.hero.position.x > from[0] + Engine.toPixels(120));
            assertEquals(l.hero.position.x - Engine.toPixels(l.screenWidth / 2), l.cameraPos.x, Engine.toPixels(4));
            final int d0 = l.layers[0].x - from[1];
            final int d1 = l.layers[1].x - from[2];
            final int d2 = l.layers[2].x - from[3];
            // The layers must move by strictly increasing amounts, and layer 2 must move almost
            // with the camera (within 256 raw units).
            assertTrue(0 < d0 && d0 < d1 && d1 < d2);
            assertEquals(l.cameraPos.x, d2, 256);
            cam = l.cameraPos.x;
        }
        hold(Canvas.UP, 600);
        synchronized (engine) {
            // Holding UP must lift the hero above y 190 while the camera centres it vertically.
            assertTrue(l.hero.position.y < Engine.toPixels(190));
            assertEquals(l.hero.position.y - Engine.toPixels(l.screenHeight / 2), l.cameraPos.y, Engine.toPixels(4));
        }
        hold(Canvas.LEFT, 2500);
        synchronized (engine) {
            // Walking left pulls the view back, but by no more than half a screen from where it
            // stood. The hero ends at the view's left edge, to within 2 units.
            assertTrue("the view scrolls back at most half a screen", l.cameraPos.x >= cam - Engine.toPixels(l.screenWidth / 2));
            assertTrue(l.cameraPos.x < cam);
            assertEquals("the hero stays in view", l.cameraPos.x, l.hero.position.x, Engine.toPixels(2));
        }
    }

    // Wave-1 enemies spawn from the map with the hero as target and act: a follower walks its chain, a chaser closes in.
    @Test
    public void waveOneEnemiesSpawnAgainstTheHeroAndAct() {
        final LevelScreen l = play(0);
        final Enemy grunt;
        final int gx;
        synchronized (engine) {
            // Every enemy must target the hero. Five enemies match the five spawned points, and
            // every point still listed on the stage belongs to a wave above 1.
            int n = 0;
            for (int i = 0; i < l.entities.size(); i++) {
                if (l.entities.elementAt(i) instanceof Enemy) {
                    assertSame(l.hero, ((Enemy)l.entities.elementAt(i)).target);
                    n++;
                }
            }
            assertEquals(5, n);
            assertEquals(5, l.spawnedPoints.size());
            for (int i = 0; i < l.stage.spawnPoints.size(); i++) {
                assertTrue(((SpawnPoint)l.stage.spawnPoints.elementAt(i)).wave > 1);
            }
            assertTrue(l.entities.contains(l.hero));
            final Enemy follower = enemy(l, Drone.class);
            // Assumes the Drone came from spawned point 1, so its next leader is that point's next
            // in the chain.
            assertSame(((SpawnPoint)l.spawnedPoints.elementAt(1)).next, follower.nextLeader);
            assertTrue(follower.position.moving);
            grunt = enemy(l, Grunt.class);
            gx = grunt.position.x;
        }
        hold(Canvas.RIGHT, 1800);
        synchronized (engine) {
            // The grunt has closed in if its x dropped, or it counts as acting if its status left
            // 0.
            assertTrue("the grunt comes for the hero", grunt.position.x < gx || grunt.status != 0);
        }
    }

    // Passing a group starts its pursuit: waves, a locked scroll window, edge arrows for pursuers off screen, then the camera eases back.
    @Test
    public void pursuitRunsWavesInALockedWindowWithEdgeArrows() {
        final LevelScreen l = play(0);
        synchronized (engine) {
            // The hero is placed at 600 world units, just short of a group, with RIGHT held from
            // here on.
            l.hero.position.x = Engine.toPixels(600);
        }
        final int right = engine.getKeyCode(Canvas.RIGHT);
        final int fire = engine.getKeyCode(Canvas.FIRE);
        engine.keyPressed(right);
        final int[] cam = new int[1];
        waitFor("a pursuit", () -> {
            // The camera x seen at the last poll, the one where pursuing turned true, is the lock
            // position.
            cam[0] = l.cameraPos.x;
            return l.pursuing;
        });
        final int[] red = new int[1];
        waitFor("a pursuer off screen", () -> {
            for (int i = 0; i < l.pursuers.size(); i++) {
                // The arrow pixels are counted only while a pursuer is off view and the right
                // warning arrow widget is shown.
                if (!((Boss)l.pursuers.elementAt(i)).isOnScreen(l.cameraPos) && hud("warning_arrow_right").visible) {
                    red[0] = edgeArrowPixels(l);
                    return true;
                }
            }
            return false;
        });
        assertTrue(red[0] > 0);
        synchronized (engine) {
            // While the pursuit ran, the camera stayed within a third of the hero's width of the
            // lock position despite RIGHT being held.
            assertEquals(cam[0], l.cameraPos.x, l.heroWidth / 3);
        }
        // FIRE is held until every wave is cleared.
        engine.keyPressed(fire);
        waitFor("the last wave", () -> !l.pursuing);
        engine.keyReleased(fire);
        synchronized (engine) {
            assertTrue(l.scrolling);
            // After the pursuit scrolling is back on, the wave counter stands at 4, the warning is
            // hidden and no arrow pixels remain.
            assertEquals(4, l.pursuitWave);
            assertFalse(hud("warning_backer").visible);
            assertEquals(0, edgeArrowPixels(l));
        }
        pause(1000);
        engine.keyReleased(right);
        synchronized (engine) {
            // One more second of walking must carry the camera past the locked window, to within 4
            // units of hero x minus half the hero's width.
            assertTrue(l.cameraPos.x > cam[0] + l.heroWidth / 3);
            assertEquals(l.hero.position.x - l.heroWidth / 2, l.cameraPos.x, Engine.toPixels(4));
        }
    }

    // A boss level: the camera glides to the arena, the boss walks in, its dialogue plays over the level, the fight engages and the HUD bar follows its hit points to the end.
    @Test
    public void bossFightDialogueEngagesAndBarFollowsHitPoints() {
        final LevelScreen l = play(2);
        // Level 2 is entered at 1380 with pursuits off, and the hero walks right until the boss
        // engages.
        skipTo(l, 1380);
        final int right = engine.getKeyCode(Canvas.RIGHT);
        engine.keyPressed(right);
        final boolean[] glide = new boolean[1];
        waitFor("the boss in view", () -> {
            // glide keeps the value from the last poll, so the assert checks that the camera was
            // still gliding when engagement was seen.
            glide[0] = l.cameraPos.moving;
            return l.bossEngaged;
        });
        engine.keyReleased(right);
        assertTrue(glide[0]);
        synchronized (engine) {
            // Camera mode 0 is the frame-counted glide (see cameraModesAndClamping). An active
            // hero takes no contact damage while a script holds it.
            assertEquals(4, l.subState);
            assertEquals(0, l.cameraPos.mode);
            assertTrue(l.hero.active);
        }
        waitScreen("dialog");
        final BossEnemy boss = (BossEnemy)l.boss;
        synchronized (engine) {
            // The boss dialogue is both the top screen and the cutscene's current step, while the
            // level stays in state 3 with the boss unhurt.
            assertSame(top(), engine.cutscene.current);
            assertEquals(3, l.state);
            assertEquals(boss.maxHitPoints, boss.hitPoints);
        }
        rightSoft();
        final int[] bar = new int[1];
        waitFor("the fight", () -> {
            // The bar's fill value read at full hit points becomes the reference for every later
            // check.
            bar[0] = hud("boss_fill_mask").value;
            return l.state == 2 && boss.phase == 19 && hud("boss_bar").visible && boss.hitPoints == boss.maxHitPoints;
        });
        final int full = bar[0];
        final int fire = engine.getKeyCode(Canvas.FIRE);
        engine.keyPressed(fire);
        final long end = System.currentTimeMillis() + 20000;
        int held = 0;
        // The loop stops once the boss's status leaves 0, or after 20 s.
        while (boss.status == 0 && System.currentTimeMillis() < end) {
            final int want;
            synchronized (engine) {
                // The bar must show full × hitPoints ÷ maxHitPoints with integer division; for
                // full 100, hp 3 and max 40 that is 7. A result of 0 is skipped.
                if (full * boss.hitPoints / boss.maxHitPoints > 0) {
                    assertEquals(full * boss.hitPoints / boss.maxHitPoints, hud("boss_fill_mask").value);
                }
                // The hero is kept facing the boss, and keys are swapped only when the wanted
                // direction changes; held starts at 0.
                want = engine.getKeyCode(boss.position.x < l.hero.position.x ? Canvas.LEFT : Canvas.RIGHT);
            }
            if (want != held) {
                engine.keyReleased(held);
                engine.keyPressed(want);
                held = want;
            }
            pause(50);
        }
        engine.keyReleased(held);
        engine.keyReleased(fire);
        waitFor("the level's end", () -> l.state == 7);
        // Once the level reaches state 7, the engagement flag must be cleared before the result
        // screen shows.
        assertFalse(l.bossEngaged);
        waitScreen("result");
    }

    // In-level dialogue: Return and F1 show the next line, F2 skips, and play goes on.
    @Test
    public void dialogueShowsNextLineAndSkips() {
        // Level 8 is started by hand, not through play, because play would skip the dialogue under
        // test.
        toMenu();
        synchronized (engine) {
            engine.setLevel(8);
            engine.startLevel();
        }
        waitScreen("dialog");
        final LevelScreen l = (LevelScreen)engine.getDeviceCheck();
        // These are text ids, each expected in the matching box in order: narrator, then top, then
        // bottom.
        final int[] lines = { 40, 106, 150 };
        final String[] boxes = { "narrator_box", "top_box", "bottom_box" };
        for (int i = 0; i < 3; i++) {
            synchronized (engine) {
                final Widget box = (Widget)top().widgets.get(boxes[i]);
                assertTrue("line " + i + " in the " + boxes[i], box.visible);
                // The shown string sits two levels down: the box's "text" child, then its
                // "fnt_sml" child.
                final Widget text = (Widget)((Widget)box.children.get("text")).children.get("fnt_sml");
                assertEquals(TextManager.getText(lines[i], null).toString(), text.text.toString());
            }
            // FIRE advances after the first line and the left soft key after the second. The right
            // soft key then skips the rest.
            if (i == 0) {
                fire();
            }
            else if (i == 1) {
                leftSoft();
            }
        }
        rightSoft();
        waitScreen("hud");
        synchronized (engine) {
            assertTrue(engine.cutscene.isFinished());
            assertEquals(2, l.state);
        }
        // The hero must move right within half a second once the HUD is back.
        final int x = l.hero.position.x;
        hold(Canvas.RIGHT, 500);
        assertTrue(l.hero.position.x > x);
    }

    // Contact costs hit points, a dead enemy counts a kill and its energon, and the hero at zero opens game over, whose retry restarts.
    @Test
    public void collisionHurtsEnemyDeathCountsAndHeroDeathEndsTheGame() {
        final LevelScreen l = play(0);
        final Enemy grunt = enemy(l, Grunt.class);
        final int life = hud("life-bar").fillWidth;
        synchronized (engine) {
            // Putting the grunt on the hero starts contact, which costs the hero 5 once before the
            // grunt dies.
            grunt.position.set(l.hero.position);
        }
        waitFor("the grunt's death", () -> grunt.status == 4 && !l.entities.contains(grunt));
        synchronized (engine) {
            assertEquals(95, l.hero.hitPoints);
            assertEquals(1, l.stats.kills);
            // The kill adds 1 to kills and 5 to energon.
            assertEquals(5, l.stats.energon);
        }
        // The HUD catches up later: the digit widget shows frame 5 and the life bar narrows.
        waitFor("the HUD", () -> hud("eng_ones").frame == 5 && hud("life-bar").fillWidth < life);
        synchronized (engine) {
            // At 5 hit points, a single 5-point contact from the drone brings the hero to 0.
            l.hero.hitPoints = 5;
            enemy(l, Drone.class).position.set(l.hero.position);
        }
        waitFor("the hero's death", () -> l.state == 6);
        waitScreen("gameover");
        // By the time the gameover screen shows, the level has moved from state 6 to 9.
        assertEquals(9, l.state);
        leftSoft();
        // The left soft key retries: the engine returns to state 3 with a new LevelScreen.
        waitFor("a new try", () -> engine.getState() == 3 && engine.getDeviceCheck() != l);
        assertNotSame(l, engine.getDeviceCheck());
    }

    // Walking off the map's end finishes the level: state 7, the COMPLETE! banner, then the results.
    @Test
    public void reachingTheEndCompletesTheLevel() {
        final LevelScreen l = play(3);
        // Level 3 starts at 1360 with pursuits off, close enough that walking right reaches the
        // map's end.
        skipTo(l, 1360);
        final int right = engine.getKeyCode(Canvas.RIGHT);
        engine.keyPressed(right);
        waitFor("the end", () -> l.state == 7);
        engine.keyReleased(right);
        waitScreen("ready");
        // The "ready" screen reuses its widgets: COMPLETE! gets text 50 and GET READY! has no
        // text.
        assertEquals(TextManager.getText(50, null).toString(), ((Widget)top().widgets.get("COMPLETE!")).text.toString());
        assertEquals(null, ((Widget)top().widgets.get("GET READY!")).text);
        waitScreen("result");
        assertTrue(l.levelEnded);
    }

    // Every side-scrolling level loads its map and reaches play; level 14 places its camera from its marker and ends after its dialogue.
    @Test
    public void everySideScrollingLevelReachesPlay() {
        // Each id below is checked during its opening dialogue, before F2 is pressed.
        final int[] ids = { 0, 2, 3, 4, 8, 9, 11, 12, 13, 14 };
        for (int k = 0; k < ids.length; k++) {
            final int id = ids[k];
            toMenu();
            synchronized (engine) {
                engine.setLevel(id);
                engine.startLevel();
            }
            waitScreen("dialog");
            final LevelScreen l = (LevelScreen)engine.getDeviceCheck();
            synchronized (engine) {
                // The camera must start within the scroll range; for y only the upper bound is
                // checked.
                assertTrue(l.cameraPos.x >= 0 && l.cameraPos.x <= l.maxScrollX && l.cameraPos.y <= l.maxScrollY);
                // Levels 2 and 12 have a BossEnemy, levels 4, 9 and 13 a Hunter, and the rest no
                // boss.
                assertEquals(id == 2 || id == 12 ? BossEnemy.class : id == 4 || id == 9 || id == 13 ? Hunter.class : null,
                        l.boss == null ? null : l.boss.getClass());
                if (id == 14) {
                    final SpawnPoint m = (SpawnPoint)l.stage.markers.elementAt(0);
                    assertEquals(28, l.subState);
                    // The camera is placed so that marker 0's centre lies at the screen's centre.
                    assertEquals(m.position.x + m.width / 2 - Engine.toPixels(l.screenWidth / 2), l.cameraPos.x);
                    assertEquals(m.position.y + m.height / 2 - Engine.toPixels(l.screenHeight / 2), l.cameraPos.y);
                }
                else {
                    assertTrue(l.entities.contains(l.hero));
                }
            }
            rightSoft();
            waitFor("level " + id + " in play", () -> l.state == (id == 14 ? 7 : 2));
        }
        // Level 14 is last and ends after its dialogue, which brings up the result screen.
        waitScreen("result");
    }

    // Rules: camera glides (mode 0 over frames, mode 1 at a speed), clamping to the scroll range, and cues snapping to the hero.
    @Test
    public void cameraModesAndClamping() {
        final LevelScreen l = play(0);
        synchronized (engine) {
            final Point c = l.cameraPos;
            // A mode-0 glide from 100 to 190 over 30 frames.
            c.x = Engine.toPixels(100);
            c.targetX = Engine.toPixels(190);
            c.targetY = c.y;
            c.frames = 30;
            c.mode = 0;
            c.moving = true;
            frames(l, 1);
            // Each step adds distance ÷ (frames − 1), truncated: 90 ÷ 29 after the first update.
            // The camera is still moving after 29 updates and lands exactly on 190 on the 30th.
            assertEquals(Engine.toPixels(100) + Engine.toPixels(90) / 29, c.x);
            frames(l, 28);
            assertTrue(c.moving);
            frames(l, 1);
            assertFalse(c.moving);
            assertEquals(Engine.toPixels(190), c.x);
            // moveTo takes world coordinates and a per-frame speed: 190 → 210 after one update,
            // then 230 and 250, where the glide stops exactly.
            c.moveTo(250, Engine.toWorld(c.y), Engine.toPixels(20));
            frames(l, 1);
            assertEquals(Engine.toPixels(210), c.x);
            frames(l, 3);
            assertEquals(Engine.toPixels(250), c.x);
            assertFalse(c.moving);
            // A target past the range stops at maxScrollX and ends the move, with no endless
            // glide.
            c.moveTo(99999, Engine.toWorld(c.y), Engine.toPixels(500));
            frames(l, 300);
            assertEquals(l.maxScrollX, c.x);
            assertFalse("a move that the range stops ends", c.moving);
            // Negative targets are clamped to 0 on both axes.
            c.moveTo(-500, -500, Engine.toPixels(500));
            frames(l, 10);
            assertEquals(0, c.x);
            assertEquals(0, c.y);
            assertFalse(c.moving);
            // moveCameraTo snaps x to the hero-centred value at once and sets phase 1. One update
            // later x reads 0, the range's lower bound.
            l.moveCameraTo(1);
            assertEquals(1, l.phase);
            assertEquals(l.hero.position.x - Engine.toPixels(l.screenWidth / 2), c.x);
            frames(l, 1);
            assertEquals(0, c.x);
            // Phase 3 lasts a single update before phase 0 returns.
            l.setPhase(3);
            frames(l, 1);
            assertEquals(0, l.phase);
        }
    }

    // Rules: pursuit waves: wave 1 enlists the group's live enemies, later waves spawn their placements, an empty wave 1 goes on to wave 2, an empty wave ends it all.
    @Test
    public void pursuitWaves() {
        final LevelScreen l = play(0);
        synchronized (engine) {
            final SpawnGroup first = (SpawnGroup)l.stage.sceneObjects.elementAt(0);
            final SpawnGroup second = (SpawnGroup)l.stage.sceneObjects.elementAt(1);
            // Reaching the first group's x starts its pursuit within one update.
            l.hero.position.x = first.position.x;
            frames(l, 1);
            assertTrue(l.pursuing);
            assertFalse(first.ready);
            assertEquals(1, l.pursuers.size());
            // Wave 1 enlists the group's one live enemy and leaves the counter pointing at wave 2.
            assertEquals(2, l.pursuitWave);
            Enemy e = (Enemy)l.pursuers.elementAt(0);
            assertSame(first, e.leader);
            assertSame(first.next, e.nextLeader);
            // Killing the last pursuer lets two updates spawn wave 2's placements, a Grunt and a
            // Megatron, and moves the counter to 3.
            e.status = 4;
            frames(l, 2);
            assertEquals(2, l.pursuers.size());
            assertEquals(3, l.pursuitWave);
            assertTrue(l.pursuers.elementAt(0) instanceof Grunt);
            assertTrue(l.pursuers.elementAt(1) instanceof Megatron);
            for (int i = 0; i < 2; i++) {
                e = (Enemy)l.pursuers.elementAt(i);
                assertSame(l.hero, e.target);
                assertTrue(l.entities.contains(e));
                e.status = 4;
            }
            // With wave 2 dead and the hero away from the group, an empty wave ends the pursuit.
            // The camera eases back while the hero is held.
            l.hero.position.x = Engine.toPixels(400);
            frames(l, 2);
            assertFalse(l.pursuing);
            assertTrue("the camera eases back", l.cameraPos.moving);
            assertTrue(l.hero.active);
            l.hero.position.x = second.position.x;
            frames(l, 1);
            assertTrue(l.pursuing);
            assertFalse(second.ready);
            assertEquals(1, l.pursuers.size());
            // The second group has no live enemies, so its empty wave 1 goes straight to wave 2
            // and the counter is already 3.
            assertEquals(3, l.pursuitWave);
            assertSame(l.hero, ((Enemy)l.pursuers.elementAt(0)).target);
        }
    }

    // Rules: contact costs an enemy 1 a frame and the hero 5 at most every 20 frames, none while a script holds the hero; a shot hits once and vanishes; death waits its banner.
    @Test
    public void collisionAndDeathRules() {
        final LevelScreen l = play(0);
        synchronized (engine) {
            final Enemy grunt = enemy(l, Grunt.class);
            grunt.hitPoints = grunt.maxHitPoints = 100;
            // Clearing the target keeps the grunt from moving, so contact depends only on the
            // positions set here.
            grunt.target = null;
            l.hero.hitPoints = 100;
            grunt.position.set(l.hero.position);
            frames(l, 1);
            // The first contact update costs the hero 5 and the grunt 1.
            assertEquals(95, l.hero.hitPoints);
            assertEquals(99, grunt.hitPoints);
            frames(l, 19);
            // Over the next 19 updates the hero's cooldown blocks damage, while the grunt loses 1
            // each update, down to 80.
            assertEquals(95, l.hero.hitPoints);
            assertEquals(80, grunt.hitPoints);
            grunt.position.set(l.hero.position);
            frames(l, 1);
            // The 21st update after the first hit allows the hero's second 5-point loss.
            assertEquals(90, l.hero.hitPoints);
            l.cameraPos.moveTo(100, Engine.toWorld(l.cameraPos.y), 256);
            // While the hero is active, 30 updates cost it nothing; the grunt ends at 79.
            l.hero.setActive(true);
            frames(l, 30);
            assertEquals(90, l.hero.hitPoints);
            assertEquals(79, grunt.hitPoints);
            l.hero.setActive(false);
            grunt.status = 4;
            final Projectile shot = new Projectile();
            shot.copyFrom(l.projectileTemplate);
            // A shot copied from the template is placed 40 world units right of the hero and added
            // to both lists by hand.
            shot.position = new Point(Engine.toWorld(l.hero.position.x) + 40, Engine.toWorld(l.hero.position.y));
            l.stage.collisionList.addElement(shot);
            l.stage.renderList.addElement(shot);
            frames(l, 40);
            // The hero loses the shot's hit points exactly once over 40 updates, and the shot
            // leaves the render list.
            assertEquals(90 - shot.hitPoints, l.hero.hitPoints);
            assertFalse(l.stage.renderList.contains(shot));
            l.hero.hitPoints = 0;
            frames(l, 1);
            // The update where hit points are 0 enters state 6, which lasts 60 updates in all. The
            // 61st moves to state 9 and shows the gameover screen.
            assertEquals(6, l.state);
            frames(l, 59);
            assertEquals(6, l.state);
            frames(l, 1);
            assertEquals(9, l.state);
            assertEquals("gameover", game.currentName());
        }
    }
}
