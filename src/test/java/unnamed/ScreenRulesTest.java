/*
 * Tests the rules the menus rest on by driving screens through harness key events and by calling
 * onCommand directly. The checks cover when keys take effect, focus order and popups, command
 * strings, and saving to and loading from the record store. Helpers read the top screen's widgets
 * under the engine lock. Any visibility change is undone in a finally block, and the last test
 * writes the engine's own options and scores back after clearing the store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The rules the menus rest on: keys on release, focus moves, commands, saving and loading. */
public class ScreenRulesTest extends GameHarness {

    /**
     * Looks up a widget by name on the top screen, under the lock so the screen cannot change
     * mid-lookup.
     */
    private static Widget w(final String name) {
        synchronized (engine) {
            return (Widget)top().widgets.get(name);
        }
    }

    /**
     * Sends one key, then blocks until the focused widget differs, so the caller knows the key was
     * handled.
     */
    private static void move(final boolean down) {
        final Widget before = top().focus;
        if (down) {
            down();
        }
        else {
            up();
        }
        waitFor("focus to move", () -> top().focus != before);
    }

    private static void toOptions() {
        toMenu();
        focusOn("options_btn");
        fire();
        waitScreen("options");
    }

    // The base screen acts on a key's release, not on its press.
    @Test
    public void keysActOnRelease() {
        toMenu();
        focusOn("newgame_btn");
        // A press alone must not move the focus within 300 ms; only the release moves it to
        // options_btn.
        final int down = engine.getKeyCode(Canvas.DOWN);
        engine.keyPressed(down);
        pause(300);
        assertEquals("newgame_btn", top().focus.name);
        engine.keyReleased(down);
        waitFor("focus moved", () -> "options_btn".equals(top().focus.name));
        // Fire works the same way: the menu stays on screen until the key is released.
        final int fire = engine.getKeyCode(Canvas.FIRE);
        engine.keyPressed(fire);
        pause(300);
        assertEquals("menu", current());
        engine.keyReleased(fire);
        waitScreen("options");
        rightSoft();
        waitScreen("menu");
    }

    // Up/down move the focus in layout order, wrap, skip hidden and non-focusable widgets and stay in an open popup.
    @Test
    public void focusMovesSkipHiddenAndStayInPopups() {
        toOptions();
        // reset_btn is last and sound_btn first, so down wraps to the top and up wraps back.
        focusOn("reset_btn");
        move(true);
        assertEquals("sound_btn", top().focus.name);
        move(false);
        assertEquals("reset_btn", top().focus.name);
        final Widget vibration = w("vibration_btn");
        synchronized (engine) {
            // vibration_btn is hidden so the test can check that focus skips it; the finally block
            // shows it again for later tests.
            BaseScreen.setVisible(vibration, false);
        }
        try {
            focusOn("sound_btn");
            // Down from sound_btn skips the hidden vibration_btn and lands on language_btn.
            move(true);
            assertEquals("language_btn", top().focus.name);
            move(false);
            assertEquals("sound_btn", top().focus.name);
            // The selected flag follows the focus, so only the focused widget is marked.
            assertTrue(top().focus.selected);
            assertFalse(w("language_btn").selected);
        }
        finally {
            synchronized (engine) {
                BaseScreen.setVisible(vibration, true);
            }
        }
        focusOn("reset_btn");
        fire();
        final Widget prompt = w("resetprompt");
        // Opening the prompt moves focus into it, and up and down then cannot leave it.
        waitFor("reset prompt", () -> prompt.visible && top().focus == prompt);
        down();
        up();
        assertSame(prompt, top().focus);
        rightSoft();
        // Closing the prompt gives focus back to the button that opened it.
        waitFor("prompt closed", () -> !prompt.visible && top().focus == w("reset_btn"));
        rightSoft();
        waitScreen("menu");
    }

    // "show X" opens a popup or a screen, "hide X" closes it, comma lists run each part, "back" goes back.
    @Test
    public void commands() {
        toMenu();
        synchronized (engine) {
            final BaseScreen menu = top();
            final Widget focus = menu.focus;
            final Widget prompt = (Widget)menu.widgets.get("exitprompt");
            assertTrue(menu.onCommand(null, "show exitprompt"));
            assertTrue(prompt.visible);
            assertSame(prompt, menu.focus);
            assertTrue(menu.onCommand(null, "hide exitprompt"));
            assertFalse(prompt.visible);
            assertSame(focus, menu.focus);
            // The parts run in order, so the prompt ends hidden and focus returns to where it was.
            assertTrue(menu.onCommand(null, "show exitprompt,hide exitprompt"));
            assertFalse(prompt.visible);
            assertSame(focus, menu.focus);
            // "none" and an empty string count as handled, while unknown text returns false.
            assertTrue(menu.onCommand(null, "none"));
            assertTrue(menu.onCommand(null, ""));
            assertFalse(menu.onCommand(null, "no such command"));
            final int size = game.screenStack.size();
            // Showing a screen pushes it and sets the menu's state to 2.
            assertTrue(menu.onCommand(null, "show help"));
            assertEquals("help", game.currentName());
            assertEquals(2, menu.state);
            // Showing help from help still leaves the stack only one deeper than before the first
            // show.
            assertTrue(top().onCommand(null, "show help"));
            assertEquals(size + 1, game.screenStack.size());
            // back pops to the menu and restores the stack size.
            assertTrue(top().onCommand(null, "back"));
            assertSame(menu, top());
            assertEquals(size, game.screenStack.size());
        }
        waitScreen("menu");
        toOptions();
        synchronized (engine) {
            final int size = game.screenStack.size();
            assertTrue(top().onCommand(null, "show language"));
            assertEquals("language", game.currentName());
            assertEquals(size + 1, game.screenStack.size());
            top().onCommand(null, "back");
        }
        waitScreen("options");
        rightSoft();
        waitScreen("menu");
    }

    // Options and high scores survive a save and a load through the record store, also from an empty store.
    @Test
    public void saveAndLoadRoundTrip() throws Exception {
        toMenu();
        synchronized (engine) {
            // Deletes every record store so the loads below start from empty.
            final String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; ++i) {
                RecordStore.deleteRecordStore(stores[i]);
            }
            final OptionsStore options = new OptionsStore();
            options.languageIndex = 3;
            // Loading from an empty store keeps the languageIndex already set.
            options.load();
            assertEquals(3, options.languageIndex);
            assertFalse(new HighScores(engine).load());
            options.soundOn = false;
            options.save();
            // Saving only the options creates no high scores, so this load still fails.
            final HighScores none = new HighScores(engine);
            none.level = 4;
            assertFalse(none.load());
            final OptionsStore loaded = new OptionsStore();
            loaded.load();
            assertEquals(3, loaded.languageIndex);
            assertFalse(loaded.soundOn);
            // vibrationOn was never changed, so it keeps its default of true after the load.
            assertTrue(loaded.vibrationOn);
            final HighScores scores = new HighScores(engine);
            scores.score = 4321;
            scores.level = 9;
            scores.progress.purchased[4] = true;
            // Entries [0][0] and [13][4] check that both the first and the last cell of the table
            // survive.
            scores.scoreTable[0][0] = 11;
            scores.scoreTable[13][4] = 22;
            scores.save();
            final HighScores back = new HighScores(engine);
            assertTrue(back.load());
            assertEquals(4321, back.score);
            assertEquals(9, back.level);
            assertTrue(back.progress.purchased[4]);
            assertFalse(back.progress.purchased[3]);
            assertEquals(11, back.scoreTable[0][0]);
            assertEquals(22, back.scoreTable[13][4]);
            // Reloading the options after saving the scores still gives 3, so saving one record
            // does not overwrite the other.
            loaded.load();
            assertEquals(3, loaded.languageIndex);
            // Writes the running engine's options and scores back, since the store was wiped
            // above.
            engine.options.save();
            engine.highScores.save();
        }
    }
}
