package unnamed;

public final class GameOverScene extends BaseScreen implements ButtonListener
{
    public GameOverScene(final GameContext gameContext) {
        super(gameContext);
    }

    public final void enter() {
        this.setSoftKeyIds(0, 1);
        this.setActions("retry", "backtohub", "backtohub");
        final Widget widget = (Widget)this.widgets.get("GAME OVER");
        widget.text = TextTable.getString(63, (TextString)null);
        widget.update();
        final Widget widget2 = (Widget)this.widgets.get("Retry?");
        widget2.text = TextTable.getString(146, (TextString)null);
        widget2.update();
        (this.focusWidget = (Widget)this.widgets.get("centerbox")).press();
        super.enter();
    }

    public final boolean onAction(final Widget widget, final String s) {
        // The game-over screen is popped before the level restarts, so the restart runs with the
        // screen beneath it on top.
        if (s.equals("retry")) {
            ((GameActivity)this.context).popScreen();
            ((GameContext)this.context).engine.getDeviceCheck().restartLevel();
            return true;
        }
        if (s.equals("backtohub")) {
            this.exit();
            return true;
        }
        return super.onAction(widget, s);
    }

    /**
     * Keys are ignored until the screen state is 1.
     */
    public final boolean onKey(final InputEvent inputEvent) {
        if (super.state != 1) {
            return false;
        }
        return super.onKey(inputEvent);
    }
}
