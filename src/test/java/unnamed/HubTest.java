/*
 * Drives the path from the main menu into a running level with real key presses and the engine's
 * clock. Helpers read widgets of the top screen by name under the engine lock. story() forces a
 * fresh game so NEW GAME opens the intro, and loaded() spots a new level by the engine's
 * DeviceCheck being replaced while the ready screen is on top. Tests set highScores.level directly
 * to choose which missions the hub unlocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** The road from the main menu into a level: story intro, its pause, the mission hub, loading. */
public class HubTest extends GameHarness {

    private static Widget w(final String name) {
        synchronized (engine) {
            return (Widget)top().widgets.get(name);
        }
    }

    private static String text(final int id) {
        return TextManager.getText(id, null).toString();
    }

    /**
     * Read under the lock because the frame loop moves the box.
     */
    private static int y(final Widget box) {
        synchronized (engine) {
            return box.y;
        }
    }

    /** NEW GAME on a new game opens the story intro; returns its text box. */
    private static Widget story() {
        toMenu();
        synchronized (engine) {
            // -1 means no progress, so NEW GAME opens the intro; level 7 is put in place so that
            // reaching level 0 afterwards shows the intro chose it.
            engine.highScores.level = -1;
            engine.setLevel(7);
        }
        leftSoft();
        waitScreen("story_intro");
        return w("textbox");
    }

    /** Scroll speed in px/s over half a second of the engine's clock. */
    private static int speed(final Widget box) {
        // Position and engine time are sampled together; the rise over the engine's elapsed ms
        // gives px/s, e.g. 30 px in 500 ms is 60.
        final long[] a;
        synchronized (engine) {
            a = new long[] { box.y, engine.nowMillis };
        }
        pause(500);
        synchronized (engine) {
            return (int)((a[0] - box.y) * 1000 / (engine.nowMillis - a[1]));
        }
    }

    /** Waits until a level other than the given one is loaded and shows its ready banner. */
    private static DeviceCheck loaded(final DeviceCheck before, final int id) {
        // A new level brings a new DeviceCheck object, so identity with the old one tells whether
        // loading has happened.
        waitFor("level " + id, () -> engine.getDeviceCheck() != before && "ready".equals(game.currentName()));
        final DeviceCheck level = engine.getDeviceCheck();
        assertEquals(id, level.levelId);
        return level;
    }

    // The story text scrolls up, faster with up held, slower with down held, and starts level 0 once gone.
    @Test
    public void storyScrollSpeedsAndEndStartsFirstLevel() {
        final Widget box = story();
        final DeviceCheck before = engine.getDeviceCheck();
        assertEquals(59, speed(box), 4);
        final int down = engine.getKeyCode(Canvas.DOWN);
        engine.keyPressed(down);
        // The short wait lets the held key take effect before the speed is sampled.
        pause(100);
        assertEquals(8, speed(box), 4);
        engine.keyReleased(down);
        final int up = engine.getKeyCode(Canvas.UP);
        engine.keyPressed(up);
        pause(100);
        assertEquals(90, speed(box), 4);
        // Up stays held so the text leaves quickly; once it is wholly above the screen, level 0
        // loads.
        loaded(before, 0);
        engine.keyReleased(up);
        assertTrue(y(box) < -box.getHeight());
    }

    // Return and F1 skip the story into level 0.
    @Test
    public void storySkipStartsFirstLevel() {
        // Fire and the left soft key each skip; story() restarts the intro before each round.
        final int[] keys = { engine.getKeyCode(Canvas.FIRE), -6 };
        for (int i = 0; i < 2; ++i) {
            final Widget box = story();
            final DeviceCheck before = engine.getDeviceCheck();
            press(keys[i]);
            assertTrue(loaded(before, 0) instanceof LevelScreen);
            assertFalse(box.visible);
        }
    }

    // F2/back pause the story: RESUME goes on, RESTART asks and rewinds, SOUND/VIBRATION/HELP, QUIT asks and leaves.
    @Test
    public void pauseOverStoryIntro() {
        final Widget box = story();
        pause(300);
        rightSoft();
        waitScreen("pause");
        final int stopped = y(box);
        pause(200);
        assertEquals(stopped, y(box));
        // Fire on the pause screen's first focus resumes; the text must go on from where it
        // stopped, within 20 px, not jump.
        fire();
        waitScreen("story_intro");
        waitFor("scrolling on", () -> box.y < stopped);
        assertTrue(y(box) > stopped - 20);
        press(-8);
        waitScreen("pause");
        focusOn("btn_restart");
        fire();
        final Widget restart = w("restartprompt");
        waitFor("restart prompt", () -> restart.visible);
        // Confirming restart puts the text back near the bottom edge, within 15 px of
        // screenHeight.
        leftSoft();
        waitScreen("story_intro");
        assertTrue(y(box) > engine.screenHeight - 15);
        rightSoft();
        waitScreen("pause");
        // Each setting is pressed twice, so even rounds flip it and odd rounds restore it; labels
        // use text 213/212 for sound on/off and 234/233 for vibration on/off.
        final boolean[] was = { engine.options.soundOn, engine.options.vibrationOn };
        for (int i = 0; i < 4; ++i) {
            final boolean sound = i < 2;
            focusOn(sound ? "btn_sound" : "btn_vibration");
            final boolean after = (i % 2 == 0) != (sound ? was[0] : was[1]);
            fire();
            waitFor("toggle", () -> after == (sound ? engine.options.soundOn : engine.options.vibrationOn));
            assertEquals(text(sound ? (after ? 213 : 212) : (after ? 234 : 233)), w(sound ? "Sound" : "Vibration").text.toString());
        }
        focusOn("btn_help");
        fire();
        waitScreen("help");
        rightSoft();
        waitScreen("pause");
        focusOn("btn_exit");
        fire();
        final Widget quit = w("quitprompt");
        waitFor("quit prompt", () -> quit.visible);
        // Confirming quit ends at the menu with engine state 2 and the intro off the stack.
        leftSoft();
        waitScreen("menu");
        assertEquals(2, engine.getState());
        assertFalse(game.screenStack.contains(game.screenFor("story_intro")));
    }

    /**
     * Returns the given letter if the row's arrow child is shown, else '-'.
     */
    private static char arrow(final String row, final String arrow, final char shown) {
        return ((Widget)w(row).children.get(arrow)).visible ? shown : '-';
    }

    /** Waits for mission `level`; checks the arrows (area row L R, mission row l r) and notes the texts. */
    private static void at(final int level, final String arrows, final Hashtable seen) {
        final String name = text(Events.levelTextIds[level]);
        waitFor("mission " + level, () -> name.equals(w("Mission Name variable").text.toString()));
        synchronized (engine) {
            assertEquals("" + arrow("higher_arrows", "arrow_l", 'L') + arrow("higher_arrows", "arrow_r", 'R')
                + arrow("lower_arrows", "arrow_l", 'l') + arrow("lower_arrows", "arrow_r", 'r'), arrows);
            // Each area and mission must always show the same text; a second visit to a key
            // compares against the first.
            final String[] keys = { "area " + Events.levelArea[level], "mission " + level };
            final String[] texts = { w("AREA VARIABLE").text.toString(), w("Mission Description Variable").text.toString() };
            for (int i = 0; i < 2; ++i) {
                final Object old = seen.put(keys[i], texts[i]);
                assertTrue(old == null || old.equals(texts[i]));
            }
        }
    }

    // The hub browses areas (upper row) and missions (lower row) up to HighScores.level; arrows hide at the ends.
    @Test
    public void hubBrowsesUnlockedMissions() {
        toMenu();
        synchronized (engine) {
            engine.highScores.level = 8;
        }
        leftSoft();
        waitScreen("hub");
        final Hashtable seen = new Hashtable();
        at(8, "L-l-", seen);
        left();
        at(5, "LR-r", seen);
        left();
        left();
        at(0, "-R-r", seen);
        // At the first area left has no effect; down moves the focus to the mission row, where
        // right steps to mission 1.
        left();
        down();
        right();
        at(1, "-Rlr", seen);
        right();
        right();
        // The second right finds no later mission in this area, as the hidden r shows.
        at(2, "-Rl-", seen);
        // Up returns to the area row, and rights step areas until mission 7, where R hides.
        up();
        right();
        right();
        right();
        at(7, "L--r", seen);
        right();
        down();
        right();
        right();
        at(8, "L-l-", seen);
        // Distinct values per key mean no two areas or missions share a text.
        assertEquals(seen.size(), new HashSet(seen.values()).size());
        rightSoft();
        waitScreen("menu");
    }

    // Return rolls out; a Level (5) and a LevelScreen (3) load behind the loading screen up to the ready banner over the HUD.
    @Test
    public void rollOutLoadsLevelUnderReadyBannerAndHud() {
        for (int n = 0; n < 2; ++n) {
            final int i = n;
            toMenu();
            synchronized (engine) {
                engine.highScores.level = 5;
            }
            leftSoft();
            waitScreen("hub");
            if (i == 1) {
                left();
                waitFor("mission 3", () -> text(Events.levelTextIds[3]).equals(w("Mission Name variable").text.toString()));
            }
            final DeviceCheck before = engine.getDeviceCheck();
            // Pressed and released by hand, skipping press()'s trailing 120 ms sleep, so the
            // loading screen is still current when checked.
            final int fire = engine.getKeyCode(Canvas.FIRE);
            engine.keyPressed(fire);
            pause(80);
            engine.keyReleased(fire);
            waitFor("loading", () -> engine.getDeviceCheck() != before);
            synchronized (engine) {
                assertEquals("loading", game.currentName());
                assertEquals(0, engine.getState());
                assertTrue(engine.display.isBusy());
            }
            final DeviceCheck level = loaded(before, i == 0 ? 5 : 3);
            assertEquals(i == 0 ? Level.class : LevelScreen.class, level.getClass());
            synchronized (engine) {
                assertEquals(3, engine.getState());
                assertFalse(engine.display.isBusy());
                assertFalse(game.screenStack.contains(game.screenFor("loading")));
                assertEquals(text(Events.levelTextIds[level.levelId]), w("LEVEL x").text.toString());
                assertEquals(text(65), w("GET READY!").text.toString());
                assertTrue(game.screenStack.elementAt(game.screenStack.size() - 2) instanceof BattleScene);
            }
            // A Level settles at state 2 and a LevelScreen at 3, both owned by the hud screen; a
            // rising frameCounter then shows the level ticking.
            waitFor("play under the HUD", () -> level.state == (i == 0 ? 2 : 3) && level.owner == game.screenFor("hud"));
            final int frames = level.frameCounter;
            waitFor("level running", () -> level.frameCounter > frames);
        }
    }

    // The loading screen keeps the display busy while it prepares the menus, then goes back.
    @Test
    public void loadingScreenGoesBackOnceDisplayIsIdle() {
        toMenu();
        synchronized (engine) {
            game.showScreen("loading");
            // Busy at once, before any frame runs, and idle again by the time the menu is back on
            // top.
            assertTrue(engine.display.isBusy());
        }
        waitScreen("menu");
        assertFalse(engine.display.isBusy());
    }
}
