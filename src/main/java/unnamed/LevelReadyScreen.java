/*
 * Fills the pre-level banner by writing the current level's name into the existing text of the
 * "LEVEL x" label. It then sets "GET READY!" when the level state is 1 or "COMPLETE!" when it is
 * 7.
 */
package unnamed;

public final class LevelReadyScreen extends BaseScreen implements ButtonListener {

   public LevelReadyScreen(final GameContext context) {
      super(context);
   }

   // BaseScreen overrides:

   public final void onEnter() {
      final short[] levels = Events.levelTextIds;
      final DeviceCheck level = context.engine.getDeviceCheck();
      final Widget levelText = (Widget)widgets.get("LEVEL x");
      TextManager.getText(levels[level.levelId], levelText.text);
      levelText.refresh();
      if (level.state == 1) {
         ((Widget)widgets.get("GET READY!")).text = TextManager.getText(65, null);
      }
      else if (level.state == 7) {
         ((Widget)widgets.get("COMPLETE!")).text = TextManager.getText(50, null);
      }
   }
}
