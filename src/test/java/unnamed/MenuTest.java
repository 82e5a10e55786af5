/*
 * Walks the main menu's jobs with simulated key presses, each test starting from the menu via
 * toMenu. open() focuses a button, fires and waits for the target screen; prompts are widgets on
 * the current screen, so they are awaited through their visible flag and the focus. Saved effects
 * are proven by loading a fresh OptionsStore or HighScores from the record store. The language
 * test switches back to English and the options test saves fixed settings at its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;

/** The menu jobs as a player reaches them from the main menu. */
public class MenuTest extends GameHarness {

    private static Widget w(final String name) {
        synchronized (engine) {
            return (Widget)top().widgets.get(name);
        }
    }

    private static String text(final String name) {
        synchronized (engine) {
            return w(name).text.toString();
        }
    }

    /**
     * Looks a text id up in the current language, so it follows a language switch.
     */
    private static String text(final int id) {
        return TextManager.getText(id, null).toString();
    }

    private static void open(final String button, final String screen) {
        focusOn(button);
        fire();
        waitScreen(screen);
    }

    private static void pickLanguage(final String button) {
        open("language_btn", "language");
        focusOn(button);
        fire();
        waitScreen("options");
    }

    // Options -> LANGUAGE switches every text at once and saves the choice.
    @Test
    public void languageSwitchesTextsAndIsSaved() {
        toMenu();
        open("options_btn", "options");
        final String english = text("OPTIONS");
        pickLanguage("btn_german");
        assertEquals(3, engine.options.languageIndex);
        assertNotEquals(english, text("OPTIONS"));
        // Text 120 looked up after the switch must match the title, so the screen shows the new
        // language's strings.
        assertEquals(text(120), text("OPTIONS"));
        // A fresh store loading index 3 proves the choice reached the record store, not just the
        // live options.
        final OptionsStore saved = new OptionsStore();
        saved.load();
        assertEquals(3, saved.languageIndex);
        rightSoft();
        waitScreen("menu");
        // The menu rebuilt its texts too: NEW GAME's first item is text 122.
        assertEquals(text(122), ((Widget)w("newgame_btn").items.elementAt(0)).text.toString());
        open("options_btn", "options");
        pickLanguage("btn_english");
        assertEquals(english, text("OPTIONS"));
        rightSoft();
        waitScreen("menu");
    }

    private static boolean hiddenLine() {
        try {
            final Field done = SoundPromptScreen.class.getDeclaredField("soundPromptDone");
            done.setAccessible(true);
            return done.getBoolean(game.screenFor("soundprompt"));
        }
        catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Sound prompt yes/no saved; left, up, down, right, up, right shows text 66.
    @Test
    public void soundPromptSetsSoundAndHiddenLine() {
        final boolean[] on = { true, false };
        for (int i = 0; i < 2; ++i) {
            toMenu();
            synchronized (engine) {
                // Rebuilds a first-run start: the stacked prompt is removed, the menu popped, and
                // engine state set to 1, below the 2 toMenu treats as past start-up, before the
                // prompt is shown again.
                final BaseScreen prompt = game.screenFor("soundprompt");
                game.screenStack.removeElement(prompt);
                game.screenStack.pop();
                engine.setState(1);
                game.showScreen("soundprompt");
            }
            waitScreen("soundprompt");
            // The key sequence is tried only in the first round, where the flag must start false.
            if (i == 0) {
                assertFalse(hiddenLine());
                left();
                up();
                down();
                right();
                up();
                right();
                waitFor("text 66", () -> hiddenLine());
            }
            // Left soft answers yes, right soft no; either way the menu follows with state 2 and
            // the choice saved.
            if (on[i]) {
                leftSoft();
            }
            else {
                rightSoft();
            }
            waitScreen("menu");
            assertEquals(on[i], engine.options.soundOn);
            assertEquals(2, engine.getState());
            final OptionsStore saved = new OptionsStore();
            saved.load();
            assertEquals(on[i], saved.soundOn);
        }
    }

    // NEW GAME opens the story intro the first time and records it, the mission hub later.
    @Test
    public void newGameOpensStoryFirstThenHub() {
        toMenu();
        synchronized (engine) {
            // -1 means no progress, so NEW GAME must open the story and record level 0; the second
            // NEW GAME then goes to the hub.
            engine.highScores.level = -1;
        }
        open("newgame_btn", "story_intro");
        assertEquals(0, engine.highScores.level);
        toMenu();
        open("newgame_btn", "hub");
        toMenu();
    }

    // EXIT and the back key open the exit prompt; "no" closes it and the game goes on.
    @Test
    public void exitPromptNoClosesIt() {
        toMenu();
        final Widget prompt = w("exitprompt");
        // The prompt is a widget on the menu, so the menu stays the top screen while the prompt
        // opens and takes the focus.
        open("exit_btn", "menu");
        waitFor("exit prompt", () -> prompt.visible && top().focus == prompt);
        rightSoft();
        waitFor("prompt closed", () -> !prompt.visible && top().focus == w("exit_btn"));
        // With the prompt closed, back and right soft both open it, and each closes it when open.
        press(-8);
        waitFor("exit prompt by back", () -> prompt.visible);
        rightSoft();
        waitFor("prompt closed", () -> !prompt.visible);
        rightSoft();
        waitFor("exit prompt by right soft", () -> prompt.visible);
        press(-8);
        waitFor("prompt closed", () -> !prompt.visible);
        assertEquals("menu", current());
    }

    // Options SOUND and VIBRATION toggle with their labels; RESET GAME yes resets and saves.
    @Test
    public void optionsToggleAndResetGame() {
        toMenu();
        open("options_btn", "options");
        // Rounds 0-1 press SOUND and 2-3 VIBRATION, so each ends as it began; after each press the
        // label and a freshly loaded store must agree with the live value.
        for (int i = 0; i < 4; ++i) {
            final boolean sound = i < 2;
            focusOn(sound ? "sound_btn" : "vibration_btn");
            final boolean after = !(sound ? engine.options.soundOn : engine.options.vibrationOn);
            fire();
            waitFor("toggle", () -> after == (sound ? engine.options.soundOn : engine.options.vibrationOn));
            assertEquals(text(sound ? (after ? 213 : 212) : (after ? 234 : 233)), text(sound ? "SOUND" : "VIBRATION"));
            final OptionsStore saved = new OptionsStore();
            saved.load();
            assertEquals("saved", after, sound ? saved.soundOn : saved.vibrationOn);
        }
        // Puts progress, a score, a purchase and vibration off in place, all of which RESET GAME
        // must undo.
        synchronized (engine) {
            engine.highScores.level = 5;
            engine.highScores.score = 1234;
            engine.highScores.scoreTable[3][0] = 777;
            engine.highScores.progress.purchased[0] = true;
            engine.options.vibrationOn = false;
        }
        focusOn("reset_btn");
        fire();
        final Widget prompt = w("resetprompt");
        waitFor("reset prompt", () -> prompt.visible);
        // Left soft confirms; the reset is seen once the prompt hides and the level is back to -1.
        leftSoft();
        waitFor("reset", () -> !prompt.visible && engine.highScores.level == -1);
        assertEquals(0, engine.highScores.score);
        assertEquals(0, engine.highScores.scoreTable[3][0]);
        assertFalse(engine.highScores.progress.purchased[0]);
        assertTrue(engine.options.vibrationOn);
        assertEquals(text(234), text("VIBRATION"));
        // Values set before load must be overwritten, proving the reset was saved rather than only
        // applied in memory.
        final HighScores scores = new HighScores(engine);
        scores.level = 7;
        scores.scoreTable[3][0] = 5;
        assertTrue(scores.load());
        assertEquals(-1, scores.level);
        assertEquals(0, scores.scoreTable[3][0]);
        final OptionsStore options = new OptionsStore();
        options.vibrationOn = false;
        options.load();
        assertTrue(options.vibrationOn);
        rightSoft();
        waitScreen("menu");
        // Leaves sound off and language index 0 saved for the tests that follow.
        synchronized (engine) {
            engine.options.soundOn = false;
            engine.options.languageIndex = 0;
            engine.options.save();
        }
    }

    // Help scrolls with up/down and its thumb follows; left/right show the about text and version.
    @Test
    public void helpScrollsAndShowsAbout() {
        toMenu();
        open("helpabout_btn", "help");
        final Widget box = w("textbox");
        final Widget thumb = w("fillrect");
        assertEquals(text(6), text("fnt_sml"));
        // At the top, scrollX is 0 and the thumb's offsetX lines up with the box's x.
        waitFor("thumb at the top", () -> box.scrollX == 0 && thumb.offsetX == box.x);
        assertTrue(top().isActive());
        down();
        down();
        down();
        waitFor("scrolled down", () -> box.scrollX < 0 && thumb.offsetX > box.x);
        // Six ups against three downs, so scrolling must stop at the top rather than pass it.
        for (int i = 0; i < 6; ++i) {
            up();
        }
        waitFor("scrolled back", () -> box.scrollX == 0 && thumb.offsetX == box.x);
        // Left swaps to about: title text 10 and a small line of text 5 followed by the
        // MIDlet-Version property.
        left();
        waitFor("about", () -> text(10).equals(text("HELP/ABOUT")));
        final String version = AppProperties.get("MIDlet-Version");
        assertNotNull(version);
        assertEquals(text(5) + version, text("fnt_sml"));
        right();
        waitFor("help", () -> text(68).equals(text("HELP/ABOUT")));
        assertEquals(text(6), text("fnt_sml"));
        rightSoft();
        waitScreen("menu");
    }

    private static Widget group() {
        synchronized (engine) {
            final Widget g = w("Scores group 1");
            return g.visible ? g : w("Scores group 2");
        }
    }

    private static String levelName() {
        synchronized (engine) {
            return ((Widget)((Widget)group().children.get("level mask")).children.get("LEVEL NAME")).text.toString();
        }
    }

    private static String score(final int rank) {
        synchronized (engine) {
            return ((Widget)((Widget)group().children.get("scores")).items.elementAt(rank)).text.toString();
        }
    }

    // High scores browse levels 0..13 (arrows hide at the ends); RESET SCORES yes clears and saves.
    @Test
    public void highScoresBrowseAndReset() {
        toMenu();
        synchronized (engine) {
            // Seeds level 0 with 50, 40, 30, 20, 10 and level 13 with a top score of 99.
            for (int i = 0; i < 5; ++i) {
                engine.highScores.scoreTable[0][i] = 50 - 10 * i;
            }
            engine.highScores.scoreTable[13][0] = 99;
        }
        open("highscore_btn", "highscores");
        final Widget left = w("arrow_l");
        final Widget right = w("arrow_r");
        // Up to 14 lefts reach level 0 wherever the browser opened.
        for (int i = 0; i < 14 && left.visible; ++i) {
            left();
        }
        waitFor("level 0", () -> !left.visible);
        assertTrue(right.visible);
        assertEquals(text(Events.levelTextIds[0]), levelName());
        for (int i = 0; i < 5; ++i) {
            assertEquals((i + 1) + ". " + (50 - 10 * i), score(i));
        }
        final Vector names = new Vector();
        names.addElement(levelName());
        // Each right shows the next level's name, never one seen before; the right arrow hides
        // only at 13.
        for (int level = 1; level < 14; ++level) {
            final String name = text(Events.levelTextIds[level]);
            right();
            waitFor("level " + level, () -> name.equals(levelName()));
            assertFalse(names.contains(name));
            assertTrue(left.visible);
            assertEquals(level < 13, right.visible);
            names.addElement(levelName());
        }
        assertEquals("1. 99", score(0));
        right();
        assertEquals(text(Events.levelTextIds[13]), levelName());
        // Left soft opens the reset prompt, which takes the focus; left soft again confirms.
        leftSoft();
        final Widget prompt = w("reset_scores_prompt");
        waitFor("reset prompt", () -> prompt.visible && top().focus == prompt);
        leftSoft();
        // Every level is cleared, level 0 as well as 13, and the shown rank 1 reads "1. 0".
        waitFor("scores reset", () -> !prompt.visible && engine.highScores.scoreTable[13][0] == 0);
        assertEquals("1. 0", score(0));
        assertEquals(0, engine.highScores.scoreTable[0][0]);
        final HighScores saved = new HighScores(engine);
        saved.scoreTable[13][0] = 1;
        assertTrue(saved.load());
        assertEquals(0, saved.scoreTable[13][0]);
        // The focus returns to the arrows widget once the prompt is gone.
        assertSame(w("arrows"), top().focus);
        rightSoft();
        waitScreen("menu");
    }
}
