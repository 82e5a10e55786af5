package unnamed;

/**
 * Story intro that scrolls a text block upward, faster or slower while
 * keys are held, and starts the level once all the text has scrolled off
 * the top of the screen.
 */
public final class StoryIntroScreen extends BaseScreen implements ButtonListener
{
  /**
   * Fixed-point y of the text box. It starts at the screen height, so the text begins just below
   * the bottom edge.
   */
  private int scrollPos;

  /** Current scroll velocity in fixed-point pixels per millisecond. */
  private int scrollSpeed;

  private static final int fastScroll = Engine.scale(90);
  private static final int normalScroll = Engine.scale(60);
  private static final int slowScroll = Engine.scale(10);

  /** The text box that scrolls up the screen. */
  private Widget textBox;

  /** Set to true once the level has been started. */
  private boolean finished;

  /**
   * Creates the story intro screen.
   *
   * @param context parent game context
   */
  public StoryIntroScreen(GameContext context)
  {
    super(context);
    this.opaque = true;

    this.finished = false;
    // Kept across show() calls, so returning from the pause popup continues from the same
    // position. Only restartRequested rewinds it.
    this.scrollPos = Engine.toPixels(context.engine.screenHeight);
  }

  /** {@inheritDoc} */
  @Override
  public final void onEnter()
  {
    if (((GameActivity) this.context).restartRequested)
    {
      this.scrollPos = Engine.toPixels(this.context.engine.screenHeight);
      ((GameActivity) this.context).restartRequested = false;
      this.finished = false;
    }

    Widget w = (Widget) this.widgets.get("storyintro_text");
    w.text = TextManager.getText(153, null);
    w.refresh();

    this.scrollSpeed = StoryIntroScreen.normalScroll;

    // update() uses textBox, so show() must run before the first update().
    this.textBox = (Widget) this.widgets.get("textbox");
    this.textBox.y = (short) Engine.toWorld(this.scrollPos);

    this.setSoftKeys(0, 9);
    String pauseKey = "pause";
    this.setSoftKeyActions("start", pauseKey, pauseKey);

    super.onEnter();
  }

  /** Restores the normal scroll speed. */
  public final void resetSpeed()
  {
    this.scrollSpeed = StoryIntroScreen.normalScroll;
  }

  /** {@inheritDoc} */
  @Override
  public final void update(int elapsedMs)
  {
    // Moves up by elapsedMs * scrollSpeed fixed-point units. For example, 20 ms at speed s moves
    // 20 * s. A speed of 0 holds the text in place.
    this.scrollPos -= (elapsedMs * this.scrollSpeed);
    this.textBox.y = (short) Engine.toWorld(this.scrollPos);

    // Starts the level once the box's top is more than its height above the screen. finished stops
    // startLevel() from being called again on later frames.
    if (this.textBox.y < -this.textBox.getHeight() && !this.finished)
    {
      this.finished = true;
      ((GameContext) this.context).engine.setState(0);
      ((GameContext) this.context).engine.startLevel();
    }

    super.update(elapsedMs);
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onInput(InputEvent e)
  {
    if (this.state != 1)
    {
      return false;
    }

    if ((e.action == 0) && (e.keyCode == 2))
    {
      this.scrollSpeed = StoryIntroScreen.slowScroll;
    }
    else if ((e.action == 0) && (e.keyCode == 1))
    {
      this.scrollSpeed = StoryIntroScreen.fastScroll;
    }
    else if ((e.action == 1) && ((e.keyCode == 1) || (e.keyCode == 2)))
    {
      this.scrollSpeed = StoryIntroScreen.normalScroll;
    }
    else if ((e.action == 1) && ((e.keyCode == 32) || (e.keyCode == 16)))
    {
      this.textBox.visible = false;
      this.finished = true;
      ((GameContext) this.context).engine.setState(0);
      ((GameContext) this.context).engine.startLevel();
    }
    else if ((e.action == 1) && ((e.keyCode == 64) || (e.keyCode == 524288)))
    {
      // Stopping the scroll keeps the text where it is while paused. The pause popup's RESUME ends
      // up back here through show(), which restores the normal speed.
      this.scrollSpeed = 0;

      Engine engine = this.context.engine;
      // Music is stopped only when sound is on for the key path, while the pause button path below
      // always stops it.
      if (engine.options.soundOn)
      {
        engine.stopMusic();
      }
      this.context.showScreen("pause");
    }

    return super.onInput(e);
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onCommand(Widget b, String key)
  {
    if (key.equals("start"))
    {
      this.textBox.visible = false;
      this.finished = true;
      ((GameContext) this.context).engine.setState(0);
      ((GameContext) this.context).engine.startLevel();
    }
    else if (key.equals("pause"))
    {
      this.scrollSpeed = 0;
      ((GameContext) this.context).engine.stopMusic();
      this.context.showScreen("pause");
    }
    return super.onCommand(b, key);
  }
}
