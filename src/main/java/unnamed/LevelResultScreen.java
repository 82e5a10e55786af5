/*
 * Shows the end-of-level score breakdown as an animated tally. onEnter computes six category
 * values and their total, and update counts the categories down one at a time while the total
 * label climbs toward the computed sum. The first result_done during the tally just skips it.
 * After the tally, level 13 starts level 14 directly, and other levels open a shop prompt whose
 * commands lead to the shop or the hub.
 */
package unnamed;

public final class LevelResultScreen extends BaseScreen implements ButtonListener {

   /**
    * Points still to count per category in display order; slot 6 belongs to the total, stays 0 and
    * is never counted down.
    */
   private int[] pointValues;
   private int totalPoints;
   /**
    * Stays true until update finds all six category slots empty.
    */
   private boolean tallying;


   public LevelResultScreen(final GameContext context) {
      super(context);
      tallying = true;
      totalPoints = 0;
      pointValues = new int[7];
   }

   // BaseScreen overrides:

   public final void onEnter() {
      final DeviceCheck level = super.context.engine.getDeviceCheck();
      final int energonPoints = level.stats.energon;
      final int destroyedPoints = level.stats.destroyed;
      final int enemyPoints = level.stats.kills * 10;
      // Scaled to 0..500 by elapsed over limit; elapsed 30 of limit 60 gives 250, and a limit of 0
      // would throw ArithmeticException.
      final int healthPoints = level.getTimer().elapsed * 500 / level.getTimer().limit;
      final int timePoints = level.getTimeBonus();
      final short bossPoints = Events.bossBonuses[level.levelId];
      totalPoints = energonPoints + destroyedPoints + enemyPoints + healthPoints + timePoints + bossPoints;
      // Text ids for the description rows; the "desc col" widget may hold at most seven items.
      final int[] list = { 58, 67, 74, 216, 57, 20, 230 };
      Widget label = (Widget)widgets.get("desc col");
      for (int i = 0; i < label.items.size(); ++i) {
         ((Widget)label.items.elementAt(i)).text = TextManager.getText(list[i], null);
      }
      (label = (Widget)widgets.get("LEVEL X-X CLEAR")).text = TextManager.getText(83, null);
      final String[] list2 = { "Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS", "Total PTS" };
      // Values follow the label order in list2; the total starts at 0 and update fills it in.
      final int[] stringList = { enemyPoints, healthPoints, destroyedPoints, timePoints, energonPoints, bossPoints, 0 };
      for (int i = 0; i < list2.length; ++i) {
         pointValues[i] = stringList[i];
         final String num = Integer.toString(stringList[i]);
         (label = (Widget)widgets.get(list2[i])).text = new TextString(num);
         label.refresh();
      }
      // Without a boss bonus both boss labels have selected cleared; otherwise the bonus caption
      // comes from a table indexed by levelId.
      if (bossPoints == 0) {
         label = (Widget)widgets.get("[Boss] Bonus");
         Widget label2 = (Widget)widgets.get("Boss PTS");
         label.selected = false;
         label2.selected = false;
      }
      else {
         // One caption id per level, so levelId must stay within 0..13.
         final int[] str = { 0, 0, 22, 0, 0, 0, 0, 0, 0, 21, 0, 0, 22, 23 };
         ((Widget)widgets.get("[Boss] Bonus")).text = TextManager.getText(str[level.levelId], null);
      }
      setSoftKeys(0, 11);
      setSoftKeyActions("result_done", "none", "result_done");
      if (widgets.containsKey("shop_prompt_text")) {
         label = (Widget)widgets.get("shop_prompt_text");
         TextManager.getText(84, label.text);
         label.refresh();
      }
      // Focus is assigned without select(), unlike the other screens.
      focus = (Widget)widgets.get("centerbox");
   }

   public final boolean onInput(final InputEvent event) {
      if (state != 1) {
         return false;
      }
      return super.onInput(event);
   }

   // ButtonListener implementation:

   public final boolean onCommand(final Widget source, final String command) {
      if (command.equals("result_done")) {
         // While tallying, the first press zeroes every slot so the next update shows final values
         // and ends the tally; a later press moves on.
         if (tallying) {
            for (int i = 0; i < pointValues.length; ++i) {
               pointValues[i] = 0;
            }
         }
         else if (super.context.engine.getDeviceCheck().levelId == 13) {
            // Level 13 goes straight to level 14 instead of showing the shop prompt.
            opaque = true;
            ((GameContext)super.context).engine.setLevel(14);
            ((GameContext)super.context).engine.startLevel();
         }
         else {
            showPrompt("shopprompt");
            focusOn("centerbox");
            setSoftKeys(0, 1);
            final String goHub = "go_hub";
            setSoftKeyActions("go_shop", goHub, goHub);
         }
      }
      else if (command.equals("go_shop")) {
         // The engine enters state 2 and pauses, then this screen and the hub are pushed before
         // the shop opens, leaving the hub just beneath the shop.
         final GameContext context = (GameContext)super.context;
         context.engine.setState(2);
         context.pause();
         context.screenStack.push(context.screenFor(context.currentName()));
         context.screenStack.push(context.screenFor("hub"));
         context.showScreen("shop");
      }
      else if (command.equals("go_hub")) {
         goHub();
      }
      return super.onCommand(source, command);
   }

   public final void update(final int msSinceLastUpdate) {
      if (state == 1) {
         // Count the first non-empty category down by up to 10 points per tick
         int index;
         // The zero test runs before the bound, so index 6 reads pointValues[6]; the array's
         // seventh slot keeps that read in range.
         for (index = 0; pointValues[index] == 0 && index < 6; ++index) {}
         if (index < 6) {
            // A slot holding 25 drops to 15, 5 and then 0 over three ticks.
            final int tick = Math.min(10, pointValues[index]);
            pointValues[index] -= tick;
         }
         else {
            tallying = false;
         }
         final String[] elements = { "Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS" };
         // The total shown is totalPoints minus what remains; a total of 300 with 120 still to
         // count shows 180.
         int accumulate = totalPoints;
         for (int i = 0; i < elements.length; ++i) {
            accumulate -= pointValues[i];
            final Widget label = (Widget)widgets.get(elements[i]);
            final String num = String.valueOf(pointValues[i]);
            label.text = new TextString(num);
            label.refresh();
         }
         final Widget label2 = (Widget)widgets.get("Total PTS");
         final String num2 = String.valueOf(accumulate);
         label2.text = new TextString(num2);
         label2.refresh();
      }
      super.update(msSinceLastUpdate);
   }
}
