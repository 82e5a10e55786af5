package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The MIDlet: starts the engine and the first screens, and pauses the game on interruptions. */
public final class GameActivity extends GameContext {

    /** Set by the pause screen outside a level; the story intro rewinds and clears it. */
    public boolean restartRequested;
    private boolean interrupted;

    protected void startApp() {
        if (engine != null) {
            resume();
            return;
        }
        AppProperties.midlet = this;
        engine = new Engine(this);
        synchronized (engine) {
            engine.options.load();
            engine.highScores.load();
            if (engine.options.languageIndex >= 0) {
                TextManager.setLanguage(engine.options.languageIndex);
            }
            final Image small = ImageLoader.load(Engine.toAssetPath("fnt_sml.png"));
            fonts.put("fnt_sml", new FontEntry(new Font(small), small));
            ((IntroScreen)screenFor("intro")).loadIntroImages();
            ((MainMenuScreen)screenFor("menu")).loadFonts();
            showScreen("intro");
            showScreen("loading");
            engine.setState(1);
        }
        Display.getDisplay(this).setCurrent(engine);
        engine.start();
    }

    protected void pauseApp() {
        interrupt();
    }

    protected void destroyApp(final boolean unconditional) {
        engine.stop();
    }

    /** An interruption: a running level opens its pause screen, other screens are suspended. */
    final void interrupt() {
        synchronized (engine) {
            final BaseScreen top = (BaseScreen)screenStack.peek();
            final DeviceCheck level = engine.getDeviceCheck();
            interrupted = true;
            if (top == null || !top.canPause()) {
                return;
            }
            if (engine.getState() == 3 && !level.paused) {
                level.pauseGame();
            }
            else {
                top.pause();
            }
        }
    }

    /** Back from an interruption: the top screen resumes. */
    final void resume() {
        synchronized (engine) {
            final BaseScreen top = (BaseScreen)screenStack.peek();
            if (interrupted && top != null) {
                top.onResume();
            }
            interrupted = false;
        }
    }

    /** Unwinds the stack to the main menu and enters it again. */
    public final void returnToMenu() {
        final BaseScreen menu = screenFor("menu");
        while (screenStack.size() > 0 && screenStack.peek() != menu) {
            screenStack.pop();
        }
        if (screenStack.empty()) {
            showScreen("menu");
        }
        else {
            menu.state = 0;
            menu.onEnter();
        }
    }

    public static Image flipHorizontal(final Image src) {
        return Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_MIRROR);
    }

    public static Image flipVertical(final Image src) {
        return Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_MIRROR_ROT180);
    }
}
