package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Intro splash that waits for a fixed time, then sets the language and
 * moves on to the language selection or the sound prompt.
 *
 * <p>Unlike most screens, this one does not process input.  It relies
 * entirely on the auto-advance timer.</p>
 *
 * @see SoundPromptScreen
 */
public final class IntroScreen extends MenuScreen implements ButtonListener
{
  /** Accumulated time since the intro started, in milliseconds (-1 = uninitialized). */
  private int elapsedTime = -1;

  /** Timeout before auto-advancing (12 seconds). */
  private int introTimeout = 12000;

  /**
   * Creates the intro screen.  Call {@link #loadIntroImages()} before
   * showing this screen.
   *
   * @param context parent game context
   */
  public IntroScreen(GameContext context)
  {
    // elapsedTime starts at -1, so the first update only zeroes it and that frame's elapsedMs is
    // not counted.
    super(context);
  }

  /** {@inheritDoc} */
  @Override
  public final void update(int elapsedMs)
  {
    super.update(elapsedMs);

    // Initialize and accumulate elapsed time
    if (this.elapsedTime < 0)
    {
      this.elapsedTime = 0;
    }
    else
    {
      this.elapsedTime += elapsedMs;
    }

    // Auto-advance after the timeout expires
    if ((this.state == 1)
        && (this.elapsedTime > this.introTimeout))
    {
      if (((GameContext) this.context).engine.getState() == 1)
      {
        this.context.focus = null;

        if (((GameContext) this.context).engine.options.languageIndex == -1)
        {
          // First launch: try to auto-detect the device language
          int idx = TextManager.findLanguage(-1);
          // A negative result encodes an index as -1 - idx, for example -3 gives 2. That language
          // is applied but not saved, so languageIndex stays -1 and the language screen asks the
          // player to choose.
          if (idx < 0)
          {
            idx = -1 - idx;
            TextManager.setLanguage(idx);
            this.context.showScreen("language");
          }
          else
          {
            TextManager.setLanguage(idx);
            ((GameContext) this.context).engine.options.languageIndex = idx;
            ((GameContext) this.context).engine.options.save();
            this.context.showScreen("soundprompt");
          }
        }
        else
        {
          TextManager.setLanguage(((GameContext) this.context).engine.options.languageIndex);
          this.context.showScreen("soundprompt");
        }
      }
    }
  }

  /**
   * Input is not handled on the intro screen; the user must wait
   * for the auto-advance timeout.
   *
   * @return {@code false} always
   */
  @Override
  public final boolean onInput(InputEvent e)
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final void onEnter()
  {
  }

  /** Loads and mirrors the intro background texture quadrants. */
  public final void loadIntroImages()
  {
    Image normal = ImageLoader.load(Engine.toAssetPath("bg_intro.png"));
    this.textures.put("bg_intro", new FontEntry(normal));
    // The four quadrants share one image: unchanged, horizontally flipped, vertically flipped, and
    // flipped both ways.
    this.textures.put("bg_intro_tr", new FontEntry(GameActivity.flipHorizontal(normal)));
    this.textures.put("bg_intro_bl", new FontEntry(GameActivity.flipVertical(normal)));
    Image vertFlip = GameActivity.flipVertical(normal);
    this.textures.put("bg_intro_br", new FontEntry(GameActivity.flipHorizontal(vertFlip)));
  }
}
