/*
 * Game-over screen that sets its localized title and prompt, focuses the center box, and offers
 * retry or return to the hub. Retry pops this screen and asks DeviceCheck to restart the level.
 */
package unnamed;

public final class GameOverScene extends BaseScreen implements ButtonListener
{
    public GameOverScene(final GameContext gameContext) {
        super(gameContext);
    }

    public final void onEnter() {
        this.setSoftKeys(0, 1);
        // "backtohub" is passed as both the second and the fallback action.
        this.setSoftKeyActions("retry", "backtohub", "backtohub");
        final Widget widget = (Widget)this.widgets.get("GAME OVER");
        widget.text = TextManager.getText(63, null);
        widget.refresh();
        final Widget widget2 = (Widget)this.widgets.get("Retry?");
        widget2.text = TextManager.getText(146, null);
        widget2.refresh();
        (this.focus = (Widget)this.widgets.get("centerbox")).select();
        super.onEnter();
    }

    public final boolean onCommand(final Widget widget, final String s) {
        if (s.equals("retry")) {
            // This screen is popped before the level restarts.
            this.context.goBack();
            ((GameContext)this.context).engine.getDeviceCheck().restartLevel();
            return true;
        }
        if (s.equals("backtohub")) {
            this.goHub();
            return true;
        }
        return super.onCommand(widget, s);
    }

    public final boolean onInput(final InputEvent inputEvent) {
        // Ignores all input until the screen reaches state 1.
        if (super.state != 1) {
            return false;
        }
        return super.onInput(inputEvent);
    }
}
