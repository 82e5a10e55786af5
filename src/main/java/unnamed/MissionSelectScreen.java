/*
 * Lets the player choose a mission from the levels unlocked so far, which are grouped into areas.
 * The upper arrows change area and the lower arrows change the level within it, both bounded by
 * Events.areaFirstLevel and the unlocked level. Each command updates level or area and calls
 * refreshMap for the map and labels. It then sets needsRefresh so the next update redraws the
 * arrows, and rollout starts the selected level.
 */
package unnamed;

public final class MissionSelectScreen extends BaseScreen implements ButtonListener {

   /**
    * Selected level, indexing per-level tables of 14 entries.
    */
   private int level;
   private int area;
   /**
    * Highest reachable level, copied from high-score progress on entry, with -1 treated as 0.
    */
   private int unlockedLevel;
   /**
    * Set after each entry or command so the next update redraws the arrows exactly once.
    */
   private boolean needsRefresh;


   public MissionSelectScreen(final GameContext context) {
      super(context);
   }

   /**
    * Clears focus to null; updateArrows reads focus.name, so onEnter must pick a focus again
    * before arrows are redrawn.
    */
   public final void clearSelection() {
      if (focus != null) {
         focus.deselect();
         focus = null;
      }
   }

   // BaseScreen overrides:

   public final void onEnter() {
      if (focus == null) {
         focus = (Widget)widgets.get("higher_arrows");
         focus.select();
      }
      Widget label = (Widget)widgets.get("WHEELJACK'S");
      label.text = TextManager.getText(239, null);
      (label = (Widget)widgets.get("Select a Mission and roll out.")).text = TextManager.getText(155, null);
      label.refresh();
      (label = (Widget)widgets.get("MISSION HUB")).text = TextManager.getText(88, null);
      label.refresh();
      setSoftKeys(0, 2);
      final String back = "back";
      setSoftKeyActions("rollout", back, back);
      // A stored progress of -1 means none, so selection starts at level 0.
      level = context.engine.highScores.level;
      if (level == -1) {
         level = 0;
      }
      unlockedLevel = level;
      area = Events.levelArea[level];
      refreshMap();
      updateArrows();
      needsRefresh = true;
      opaque = true;
      super.onEnter();
   }

   public final void update(final int msSinceLastUpdate) {
      if (needsRefresh) {
         updateArrows();
         needsRefresh = false;
      }
      super.update(msSinceLastUpdate);
   }

   // ButtonListener implementation:

   public final boolean onCommand(final Widget source, final String command) {
      // The base class handles the command first, and its result is returned whatever the level
      // logic below does.
      final boolean handled = super.onCommand(source, command);
      if (command.equals("rollout")) {
         ((GameContext)context).engine.setLevel(level);
         ((GameContext)context).engine.startLevel();
      }
      else if (command.equals("next_level")) {
         // The cap is the area's last level or the unlocked level, whichever is lower; if the next
         // area starts at 6 and 4 is unlocked, the cap is 4.
         final int maxLevel = Math.min(Events.areaFirstLevel[area + 1] - 1, unlockedLevel);
         if (level < maxLevel) {
            ++level;
         }
      }
      else if (command.equals("prev_level")) {
         // The floor is the first level of the current area.
         if (level > Events.areaFirstLevel[area]) {
            --level;
         }
      }
      else if (command.equals("next_area")) {
         // Moving right is allowed up to the area holding the unlocked level, and selection jumps
         // to that area's first level.
         if (area < Events.levelArea[unlockedLevel]) {
            level = Events.areaFirstLevel[++area];
         }
      }
      else if (command.equals("prev_area") && area > 0) {
         // Moving left also jumps to the first level of the new area.
         level = Events.areaFirstLevel[--area];
      }
      // Runs for every command, including ones that change nothing here.
      refreshMap();
      needsRefresh = true;
      return handled;
   }

   public final boolean onInput(final InputEvent event) {
      if (state != 1) {
         return false;
      }
      // A back-key release leaves before focus or arrow handling.
      if (event.keyCode == 64 && event.action == 1) {
         context.goBack();
         return true;
      }
      // While an arrow row has focus, pressing left or right (action 0) shows frame 2 on that
      // arrow until updateArrows resets it.
      if (focus != null && (focus.name.equals("higher_arrows") || focus.name.equals("lower_arrows")) && (event.keyCode == 4 || event.keyCode == 8)) {
         final Widget arrowRight = (Widget)focus.children.get("arrow_r");
         final Widget arrowLeft = (Widget)focus.children.get("arrow_l");
         // Highlight the pressed arrow
         if (event.keyCode == 8 && event.action == 0) {
            BaseScreen.setFrame(arrowRight, 2);
         }
         else if (event.keyCode == 4 && event.action == 0) {
            BaseScreen.setFrame(arrowLeft, 2);
         }
      }
      return super.onInput(event);
   }

   // Private methods:

   private void refreshMap() {
      if (widgets.containsKey("map")) {
         final Widget map = (Widget)widgets.get("map");
         // The map needs 14 level items and "map-back" needs 5 area items.
         for (int i = 0; i < 14; ++i) {
            ((Widget)map.items.elementAt(i)).selected = (i == level);
         }
         final Widget mapBack = (Widget)widgets.get("map-back");
         for (int i = 0; i < 5; ++i) {
            ((Widget)mapBack.items.elementAt(i)).selected = (i == Events.levelArea[level]);
         }
      }
      final short[] levelIds = Events.levelTextIds;
      // One description id per level and one name id per area, indexed by level and by
      // Events.levelArea.
      final int[] descriptions = { 45, 47, 49, 90, 92, 12, 14, 51, 52, 53, 28, 30, 32, 34 };
      final int[] areaNames = { 35, 93, 18, 235, 39 };
      Widget label = (Widget)widgets.get("AREA VARIABLE");
      label.text = TextManager.getText(areaNames[Events.levelArea[level]], null);
      label.refresh();
      label = (Widget)widgets.get("Mission Description Variable");
      // The description label is optional, while the area and name labels must exist.
      if (label != null) {
         label.text = TextManager.getText(descriptions[level], null);
         label.refresh();
      }
      label = (Widget)widgets.get("Mission Name variable");
      label.text = TextManager.getText(levelIds[level], null);
      label.refresh();
   }

   private void updateArrows() {
      final Widget higher = (Widget)widgets.get("higher_arrows");
      final Widget lower = (Widget)widgets.get("lower_arrows");
      Widget arrowLeft = (Widget)higher.children.get("arrow_l");
      Widget arrowRight = (Widget)higher.children.get("arrow_r");
      if (area == 0) {
         BaseScreen.setVisible(arrowLeft, false);
      }
      else {
         BaseScreen.setVisible(arrowLeft, true);
      }
      // Arrows in the focused row get frame 1 and the others get 0, which needs a non-null focus.
      BaseScreen.setFrame(arrowLeft, focus.name.equals("higher_arrows") ? 1 : 0);
      // The right area arrow hides once the area holding the unlocked level is reached.
      if (area == Events.levelArea[unlockedLevel]) {
         BaseScreen.setVisible(arrowRight, false);
      }
      else {
         BaseScreen.setVisible(arrowRight, true);
      }
      BaseScreen.setFrame(arrowRight, focus.name.equals("higher_arrows") ? 1 : 0);
      arrowLeft = (Widget)lower.children.get("arrow_l");
      arrowRight = (Widget)lower.children.get("arrow_r");
      if (level == Events.areaFirstLevel[area]) {
         BaseScreen.setVisible(arrowLeft, false);
      }
      else {
         BaseScreen.setVisible(arrowLeft, true);
      }
      BaseScreen.setFrame(arrowLeft, focus.name.equals("lower_arrows") ? 1 : 0);
      // Uses the same cap as next_level, so the arrow hides exactly when next_level would do
      // nothing.
      if (level == Math.min(Events.areaFirstLevel[area + 1] - 1, unlockedLevel)) {
         BaseScreen.setVisible(arrowRight, false);
      }
      else {
         BaseScreen.setVisible(arrowRight, true);
      }
      BaseScreen.setFrame(arrowRight, focus.name.equals("lower_arrows") ? 1 : 0);
   }
}
