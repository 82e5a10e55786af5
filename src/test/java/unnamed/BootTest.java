/*
 * Drives the game from start-up to the main menu through the harness: it waits out the intro and
 * times it, answers a language prompt only if one appears, declines sound, then checks the menu
 * state and the new-game button's label.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up as a player sees it: intro, then language and sound prompt, then the main menu. */
public class BootTest extends GameHarness {

    @Test
    public void startsThroughIntroAndSoundPromptToMainMenu() {
        waitScreen("intro");
        final long shown = System.currentTimeMillis();
        // Skipping "loading" too makes the timing run until the next real screen appears.
        waitFor("the intro to move on", () -> !"intro".equals(game.currentName()) && !"loading".equals(game.currentName()));
        assertTrue("the intro lasts 12 s", System.currentTimeMillis() - shown > 11000);
        if ("language".equals(current())) {
            waitScreen("language");
            fire();
        }
        waitScreen("soundprompt");
        // The right soft key declines sound, which is why soundOn must be false below.
        rightSoft();
        waitScreen("menu");
        assertFalse(engine.options.soundOn);
        assertEquals(2, engine.getState());
        final Widget newGame = (Widget)((Widget)top().widgets.get("newgame_btn")).items.elementAt(0);
        assertEquals(TextManager.getText(122, null).toString(), newGame.text.toString());
        assertEquals("PLAY", newGame.text.toString());
    }
}
