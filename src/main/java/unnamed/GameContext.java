package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import javax.microedition.midlet.MIDlet;

/**
 * The screen manager: named screens (one instance per name) on a stack, the shared fonts and the
 * engine.
 */
public abstract class GameContext extends MIDlet {

    private static final String[] NAMES = { "intro", "loading", "language", "soundprompt", "menu",
        "options", "help", "highscores", "hub", "story_intro", "shop", "pause", "ready", "hud",
        "dialog", "result", "gameover" };
    /** The screens built anew for each level. */
    private static final String[] LEVEL_SCREENS = { "hud", "dialog", "result", "gameover" };
    /** The screens built anew each time they are shown: no focus, prompt, scroll, page or banner left over. */
    private static final String FRESH = " pause story_intro ready help ";

    public Engine engine;
    public Widget focus;
    /** The screens, top last; peek() gives null when it is empty. */
    public Stack screenStack = new Stack() {
        public synchronized Object peek() {
            return empty() ? null : super.peek();
        }
    };
    /** Font and texture name to FontEntry. */
    public Hashtable fonts = new Hashtable();

    private final Hashtable screens = new Hashtable();

    /** Covers the top screen with the named one and enters it; nothing if it is already on top. */
    public void showScreen(final String name) {
        final BaseScreen top = (BaseScreen)screenStack.peek();
        if (FRESH.indexOf(" " + name + " ") >= 0 && !screenStack.contains(screens.get(name))) {
            screens.remove(name);
        }
        if (name.equals("story_intro")) {
            // The story leads into the first level.
            engine.setLevel(0);
        }
        final BaseScreen next = screenFor(name);
        if (top == next) {
            return;
        }
        if (top != null) {
            top.pause();
        }
        if (next.isPushedInputBlocker()) {
            engine.clearInput();
        }
        next.state = 0;
        screenStack.push(next);
        next.onEnter();
    }

    /** Takes the top screen off; the one beneath enters again. */
    public void goBack() {
        screenStack.pop();
        final BaseScreen top = (BaseScreen)screenStack.peek();
        if (top != null) {
            top.state = 0;
            top.onEnter();
        }
    }

    public BaseScreen screenFor(final String name) {
        BaseScreen s = (BaseScreen)screens.get(name);
        if (s == null) {
            int i = 0;
            while (!NAMES[i].equals(name)) {
                ++i;
            }
            s = create(i);
            screens.put(name, s);
        }
        return s;
    }

    private BaseScreen create(final int i) {
        switch (i) {
            case 0: return new IntroScreen(this);
            case 1: return new LoadingScreen(this);
            case 2: return new LanguageScreen(this);
            case 3: return new SoundPromptScreen(this);
            case 4: return new MainMenuScreen(this);
            case 5: return new MainMenuOptionsScreen(this);
            case 6: return new HelpScene(this);
            case 7: return new HighScoresScreen(this);
            case 8: return new MissionSelectScreen(this);
            case 9: return new StoryIntroScreen(this);
            case 10: return new ItemShopScreen(this);
            case 11: return new PauseScreen(this);
            case 12: return new LevelReadyScreen(this);
            case 13: return new BattleScene(this);
            case 14: return new StoryScene(this);
            case 15: return new LevelResultScreen(this);
            default: return new GameOverScene(this);
        }
    }

    /** The name of the top screen, or null. */
    public String currentName() {
        final Object top = screenStack.peek();
        for (int i = 0; i < NAMES.length; ++i) {
            if (top != null && screens.get(NAMES[i]) == top) {
                return NAMES[i];
            }
        }
        return null;
    }

    /** Leaves play for the menus: the top screen is suspended and the screens above "menu" close. */
    public void pause() {
        ((BaseScreen)screenStack.peek()).pause();
        while (screenStack.peek() != screenFor("menu")) {
            screenStack.pop();
        }
    }

    /** Forgets the level screens so that the next level builds them anew. */
    final void dropLevelScreens() {
        for (int i = 0; i < LEVEL_SCREENS.length; ++i) {
            screens.remove(LEVEL_SCREENS[i]);
        }
    }
}
