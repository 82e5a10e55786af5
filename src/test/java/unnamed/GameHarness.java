package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the game once per test run in MicroEmulator's headless host; tests drive it through the
 * engine's own key handling and read the game's state.
 */
public abstract class GameHarness {

    static GameActivity game;
    static Engine engine;

    @BeforeClass
    public static synchronized void boot() {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.GameActivity" });
            game = (GameActivity)MIDletBridge.getCurrentMIDlet();
            engine = game.engine;
        }
    }

    /** Waits up to 30 s for the condition, checked under the engine's frame lock. */
    static void waitFor(final String what, final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            synchronized (engine) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            pause(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    static void pause(final long ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a phone key, a few frames apart. */
    static void press(final int keyCode) {
        engine.keyPressed(keyCode);
        pause(80);
        engine.keyReleased(keyCode);
        pause(120);
    }

    static void up() { press(engine.getKeyCode(Canvas.UP)); }
    static void down() { press(engine.getKeyCode(Canvas.DOWN)); }
    static void left() { press(engine.getKeyCode(Canvas.LEFT)); }
    static void right() { press(engine.getKeyCode(Canvas.RIGHT)); }
    static void fire() { press(engine.getKeyCode(Canvas.FIRE)); }
    static void leftSoft() { press(-6); }
    static void rightSoft() { press(-7); }

    static String current() {
        synchronized (engine) {
            return game.currentName();
        }
    }

    static BaseScreen top() {
        synchronized (engine) {
            return (BaseScreen)game.screenStack.peek();
        }
    }

    /** Waits until the named screen is on top and accepts input. */
    static void waitScreen(final String name) {
        waitFor("screen " + name, () -> name.equals(game.currentName()) && ((BaseScreen)game.screenStack.peek()).state == 1);
    }

    /** Moves the focus down until the named widget has it. */
    static void focusOn(final String name) {
        for (int i = 0; i < 8 && !name.equals(top().focus.name); ++i) {
            final Widget before = top().focus;
            down();
            waitFor("focus to move", () -> top().focus != before);
        }
        assertTrue(name.equals(top().focus.name));
    }

    /** Brings the game to the main menu: through the start-up prompts the first time, later by unwinding. */
    static void toMenu() {
        waitFor("start-up", () -> {
            final String name = game.currentName();
            return "language".equals(name) || "soundprompt".equals(name) || engine.getState() >= 2;
        });
        if ("language".equals(current())) {
            waitScreen("language");
            fire();
        }
        if (engine.getState() < 2) {
            waitScreen("soundprompt");
            rightSoft();
        }
        synchronized (engine) {
            if (!"menu".equals(game.currentName())) {
                engine.setState(2);
                game.returnToMenu();
            }
        }
        waitScreen("menu");
    }
}
