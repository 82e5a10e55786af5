package unnamed;

import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * The game canvas: one thread runs input, update and repaint at the frame rate. It holds the
 * options, the save data, the running level and the engine state (0 loading a level, 1 start-up
 * done, 2 menus, 3 in a level), and the fixed-point math (8 fractional bits).
 */
public final class Engine extends Canvas implements Runnable {

    /** sin of 0..255 on a 256-step circle, fixed point. */
    private static final int[] SINES = new int[256];
    private static int frameMillis = 50;
    /** Key bits held now. */
    private static int keysHeld;
    /** Digits 0-9 as key bits: 2, 4, 6, 8 move and 5 fires, as on a phone; the others keep their bits. */
    private static final int[] DIGITS = { 128, 256, 1, 1024, 4, 16, 8, 16384, 2, 65536 };

    public HighScores highScores;
    public OptionsStore options;
    public boolean needsRedraw;
    public int screenWidth;
    public int screenHeight;
    public boolean unlockAll;
    public MenuDisplay display;
    /** Milliseconds of the last frame, and the clock at its start. */
    public long time;
    public long nowMillis;
    public Cutscene cutscene;
    public GameContext context;
    /** The sound last started and not stopped since; 0 for none. */
    public int sound;

    private final Vector events = new Vector();
    private DeviceCheck level;
    private int levelId;
    private int state;
    private int step;
    /** Stack size when the level started; screens below are not drawn over the level. */
    private int levelBase;
    private volatile boolean running;

    static {
        for (int i = 0; i < 256; ++i) {
            SINES[i] = (int)Math.floor(Math.sin(i * Math.PI / 128) * 256 + 0.5);
        }
    }

    public Engine(final GameContext context) {
        this.context = context;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        options = new OptionsStore();
        highScores = new HighScores(this);
        cutscene = new Cutscene(context);
        display = new MenuDisplay(this);
    }

    public static void setFrameRate(final int fps) {
        frameMillis = 1000 / fps;
    }

    /** Drops the held keys. */
    public static void resetInput() {
        keysHeld = 0;
    }

    public static boolean isKeyDown(final int mask) {
        return (keysHeld & mask) != 0;
    }

    public static long abs(final long v) {
        return v < 0 ? -v : v;
    }

    /** Pixels to fixed point. */
    public static int toPixels(final int px) {
        return px << 8;
    }

    /** Fixed point to pixels. */
    public static int toWorld(final int fx) {
        return fx >> 8;
    }

    public static int mul(final int a, final int b) {
        return (int)(((long)a * b) >> 8);
    }

    public static int div(final int a, final int b) {
        return (int)(((long)a << 8) / b);
    }

    public static int sin(final int angle) {
        return SINES[angle & 255];
    }

    public static int cos(final int angle) {
        return SINES[(angle + 64) & 255];
    }

    /** Pixels per second to fixed-point pixels per millisecond. */
    public static int scale(final int pxPerSecond) {
        return (pxPerSecond << 8) / 1000;
    }

    public static String toAssetPath(final String name) {
        return "/" + name;
    }

    public final DeviceCheck getDeviceCheck() {
        return level;
    }

    public final int getState() {
        return state;
    }

    public final void setState(final int state) {
        this.state = state;
    }

    public final void setLevel(final int id) {
        levelId = id;
    }

    /** Builds the level and shows "loading"; the level then loads one step per frame. */
    public final void startLevel() {
        context.dropLevelScreens();
        level = levelId == 1 || levelId == 5 || levelId == 6 || levelId == 7 || levelId == 10
            ? new Level(this, levelId) : new LevelScreen(this, levelId);
        step = 0;
        state = 0;
        levelBase = context.screenStack.size();
        context.showScreen("loading");
    }

    public final int loadingStep() {
        return step;
    }

    /** The level is loaded: play starts under the HUD and the "GET READY!" banner. */
    public final void finishLoading() {
        state = 3;
        context.screenStack.removeElement(context.screenFor("loading"));
        context.showScreen("hud");
        context.showScreen("ready");
    }

    /** Plays a short tone for the sound while sound is on. */
    public final void playSound(final int id) {
        if (options.soundOn) {
            sound = id;
            try {
                Manager.playTone(48 + id % 36, 120, 60);
            }
            catch (Exception e) {
            }
        }
    }

    public final void stopMusic() {
        sound = 0;
    }

    public final void vibrate() {
        if (options.vibrationOn) {
            Display.getDisplay(context).vibrate(200);
        }
    }

    /** Saves the options; after the start-up prompts this leads on to the main menu. */
    public final void saveSettings() {
        options.save();
        if (state == 1) {
            state = 2;
            context.showScreen("menu");
        }
    }

    public final void showLoading() {
        display.shown = true;
    }

    public final void hideLoading() {
        display.shown = false;
    }

    /** Loading a level (state 0) or preparing menu screens. */
    final boolean isLoadingLevel() {
        return state == 0 && level != null;
    }

    final void start() {
        running = true;
        new Thread(this).start();
    }

    /** Ends the loop after the current frame. */
    final void stop() {
        running = false;
    }

    public final void run() {
        nowMillis = System.currentTimeMillis();
        while (running) {
            final long now = System.currentTimeMillis();
            synchronized (this) {
                frame(now);
            }
            repaint();
            serviceRepaints();
            final long left = frameMillis - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(left > 1 ? left : 1);
            }
            catch (InterruptedException e) {
            }
        }
    }

    /** One frame: queued keys to the top screen, then the level and the top screen update. */
    private void frame(final long now) {
        time = now - nowMillis;
        nowMillis = now;
        while (events.size() > 0) {
            final InputEvent e = (InputEvent)events.elementAt(0);
            events.removeElementAt(0);
            keysHeld = e.action == 0 ? keysHeld | e.keyCode : keysHeld & ~e.keyCode;
            final BaseScreen top = (BaseScreen)context.screenStack.peek();
            if (top != null) {
                top.onInput(e);
            }
        }
        if (isLoadingLevel()) {
            level.loadStage();
            ++step;
        }
        else if (state == 3 && !level.paused) {
            level.advance(keysHeld, now);
            level.updateGame(now);
        }
        final BaseScreen top = (BaseScreen)context.screenStack.peek();
        if (top != null) {
            top.update((int)time);
        }
    }

    /** Drops the queued keys too; a screen that blocks input starts with no key pending. */
    final void clearInput() {
        events.removeAllElements();
        keysHeld = 0;
    }

    /** Draws the level (in play) and the screens from the highest opaque one upward. */
    protected final synchronized void paint(final Graphics g) {
        needsRedraw = false;
        TextManager.graphics = g;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int from = 0;
        if (state == 3) {
            level.render(g);
            from = levelBase;
        }
        final Stack stack = context.screenStack;
        for (int i = stack.size() - 1; i > from; --i) {
            if (((BaseScreen)stack.elementAt(i)).opaque) {
                from = i;
                break;
            }
        }
        for (int i = from; i < stack.size(); ++i) {
            g.setClip(0, 0, screenWidth, screenHeight);
            ((BaseScreen)stack.elementAt(i)).render(g, 0, 0, 0);
        }
    }

    protected final void keyPressed(final int keyCode) {
        queue(keyCode, 0);
    }

    protected final void keyReleased(final int keyCode) {
        queue(keyCode, 1);
    }

    private void queue(final int keyCode, final int action) {
        final int bit = maskFor(keyCode);
        if (bit != 0) {
            events.addElement(new InputEvent(bit, action));
        }
    }

    /** The phone key as a key bit: digits, * and # first, then soft keys, clear and game actions. */
    private int maskFor(final int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return DIGITS[keyCode - KEY_NUM0];
        }
        switch (keyCode) {
            case KEY_STAR:
                return 131072;
            case KEY_POUND:
                return 262144;
            case -6:
                return 32;
            case -7:
                return 64;
            case -8:
                return 524288;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
        }
        return 0;
    }

    protected final void sizeChanged(final int w, final int h) {
        screenWidth = w;
        screenHeight = h;
    }

    protected final void hideNotify() {
        ((GameActivity)context).interrupt();
    }

    protected final void showNotify() {
        ((GameActivity)context).resume();
    }
}
