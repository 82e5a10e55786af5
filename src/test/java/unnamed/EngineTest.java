/*
 * Checks engine rules on the game booted by the harness, feeding input through the engine's own
 * key handlers. Reads and changes that race the frame loop sit in synchronized (engine), the lock
 * waitFor also takes, so no frame runs partway through a check.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** The engine's rules: key bits, fixed-point math, the screen stack and the record store. */
public class EngineTest extends GameHarness {

    // Phone keys held map to their bits, digits 2/4/6/8 to the moves and 5 to fire (other keys to none); a release and resetInput clear them.
    @Test
    public void phoneKeysMapToBits() {
        toMenu();
        // Pairs of key code and expected bit; -6 and -7 are the codes the harness presses as left
        // and right soft keys, and 'A' must map to no bit.
        final int[][] keys = { { Canvas.KEY_NUM2, 1 }, { Canvas.KEY_NUM4, 4 }, { Canvas.KEY_NUM5, 16 }, { Canvas.KEY_NUM6, 8 },
            { Canvas.KEY_NUM8, 2 }, { engine.getKeyCode(Canvas.UP), 1 }, { engine.getKeyCode(Canvas.DOWN), 2 },
            { engine.getKeyCode(Canvas.LEFT), 4 }, { engine.getKeyCode(Canvas.RIGHT), 8 },
            { engine.getKeyCode(Canvas.FIRE), 16 }, { -6, 32 }, { -7, 64 }, { -8, 524288 },
            { Canvas.KEY_STAR, 131072 }, { Canvas.KEY_POUND, 262144 }, { Canvas.KEY_NUM0, 128 },
            { Canvas.KEY_NUM1, 256 }, { Canvas.KEY_NUM7, 16384 }, { Canvas.KEY_NUM9, 65536 }, { 'A', 0 } };
        // No key is released inside the loop, so held gathers every bit so far and all bits
        // outside it must stay clear.
        int held = 0;
        for (int i = 0; i < keys.length; ++i) {
            final long pressed = System.currentTimeMillis();
            engine.keyPressed(keys[i][0]);
            held |= keys[i][1];
            // Waits for the engine clock to move past the press time before the bits are read.
            waitFor("a frame", () -> engine.nowMillis > pressed);
            assertEquals("key " + keys[i][0], keys[i][1] != 0, Engine.isKeyDown(keys[i][1]));
            assertFalse("key " + keys[i][0], Engine.isKeyDown(~held));
        }
        engine.keyReleased(Canvas.KEY_NUM7);
        waitFor("release", () -> !Engine.isKeyDown(16384));
        // Key 9 is still held, so a mask of both bits reads true: any masked bit that is down
        // counts.
        assertTrue(Engine.isKeyDown(16384 | 65536));
        synchronized (engine) {
            Engine.resetInput();
            assertFalse(Engine.isKeyDown(-1));
        }
    }

    // Fixed point has 8 fractional bits with long intermediates; sin/cos run on a 256-step circle.
    @Test
    public void fixedPointMath() {
        // 3 << 8 = 768; toWorld drops the fraction, so 1023 gives 3 and -1 gives -1, rounding down
        // rather than toward zero.
        assertEquals(768, Engine.toPixels(3));
        assertEquals(3, Engine.toWorld(768 + 255));
        assertEquals(-1, Engine.toWorld(-1));
        // 384 × 384 / 256 = 576, that is 1.5 × 1.5 = 2.25; in the 1000 × 1000 case, 256,000
        // squared exceeds an int before the shift.
        assertEquals(576, Engine.mul(384, 384));
        assertEquals(Engine.toPixels(-6), Engine.mul(Engine.toPixels(-3), Engine.toPixels(2)));
        assertEquals(Engine.toPixels(1000000), Engine.mul(Engine.toPixels(1000), Engine.toPixels(1000)));
        assertEquals(384, Engine.div(Engine.toPixels(3), Engine.toPixels(2)));
        assertEquals(Engine.toPixels(100000), Engine.div(Engine.toPixels(100000), 256));
        // 32 steps is an eighth turn, so sin is 181 (about 256 / √2); -64 and 320 wrap to 192 and
        // 64.
        final int[] angles = { 0, 32, 64, 128, 192, -64, 320 };
        final int[] sines = { 0, 181, 256, 0, -256, -256, 256 };
        for (int i = 0; i < angles.length; ++i) {
            assertEquals(sines[i], Engine.sin(angles[i]));
            assertEquals(sines[i], Engine.cos(angles[i] - 64));
        }
        assertEquals(-256, Engine.cos(128));
        assertEquals(256, Engine.scale(1000));
        // 60 × 256 / 1000 = 15.36, giving 15.
        assertEquals(15, Engine.scale(60));
        assertEquals(5L, Engine.abs(-5));
    }

    // showScreen does nothing for the top screen, goBack re-enters the one beneath, pause() unwinds to the menu.
    @Test
    public void screenStack() {
        toMenu();
        final BaseScreen menu = top();
        final int size = game.screenStack.size();
        synchronized (engine) {
            // Leaving the menu sets its state to 2 at once; waitScreen then waits for options to
            // reach state 1.
            game.showScreen("options");
            assertEquals(2, menu.state);
        }
        waitScreen("options");
        final BaseScreen options = top();
        synchronized (engine) {
            game.showScreen("options");
            assertEquals(size + 1, game.screenStack.size());
            assertEquals(1, options.state);
            game.showScreen("help");
            // Going back re-enters options with state 0 until its entry ends, hence the second
            // waitScreen.
            game.goBack();
            assertSame(options, top());
            assertEquals(0, options.state);
        }
        waitScreen("options");
        synchronized (engine) {
            game.showScreen("hub");
            game.showScreen("shop");
            final BaseScreen shop = top();
            // Unwinds past hub and shop to the menu, back to the depth noted above, leaving shop
            // with state 2.
            game.pause();
            assertEquals(2, shop.state);
            assertSame(menu, top());
            assertEquals(size, game.screenStack.size());
            game.returnToMenu();
        }
        waitScreen("menu");
    }

    // A record loads back as last saved, also after a longer one; a record never saved loads as null.
    @Test
    public void storageRoundTrip() {
        toMenu();
        synchronized (engine) {
            assertNull(Storage.load(9));
            Storage.save(3, new byte[] { 1, 2, 3 });
            // The shorter record replaces the longer one exactly, with no leftover tail.
            Storage.save(3, new byte[] { 7 });
            assertArrayEquals(new byte[] { 7 }, Storage.load(3));
            assertNull(Storage.load(9));
        }
    }
}
