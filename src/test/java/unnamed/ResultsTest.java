package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** After a level: the pause popup, the results and their tally, the shop, game over and the saved progress. */
public class ResultsTest extends GameHarness {

    private static final String[] ROWS = { "Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS" };

    /** Waits until the level plays, skipping its opening cutscene; a cutscene-only level ends instead. */
    private static DeviceCheck inPlay() {
        waitFor("a level loaded", () -> engine.getState() == 3);
        final DeviceCheck level = engine.getDeviceCheck();
        waitFor("level in play", () -> {
            if (level.state == 3 && "dialog".equals(game.currentName())) {
                level.skipStep(0);
            }
            return level.state == 2 || level.state == 7;
        });
        return level;
    }

    private static DeviceCheck play(final int id) {
        toMenu();
        synchronized (engine) {
            engine.setLevel(id);
            engine.startLevel();
        }
        return inPlay();
    }

    private static void pauseLevel(final DeviceCheck level) {
        waitScreen("hud");
        rightSoft();
        waitScreen("pause");
        assertTrue(level.paused);
    }

    /** Ends the level with the given stats and waits for the results. */
    private static void finish(final DeviceCheck level, final int kills, final int destroyed, final int energon) {
        synchronized (engine) {
            level.stats.kills = kills;
            level.stats.destroyed = destroyed;
            level.stats.energon = energon;
            level.levelEnded = true;
        }
        waitScreen("result");
    }

    private static Widget w(final String name) {
        return (Widget)top().widgets.get(name);
    }

    private static String text(final String name) {
        synchronized (engine) {
            return String.valueOf(w(name).text);
        }
    }

    private static int[] rows() {
        final int[] r = new int[ROWS.length + 1];
        for (int i = 0; i < ROWS.length; i++) {
            r[i] = Integer.parseInt(String.valueOf(w(ROWS[i]).text));
        }
        r[ROWS.length] = Integer.parseInt(String.valueOf(w("Total PTS").text));
        return r;
    }

    /** The total the tally ends on: what is shown plus what is still to count. */
    private static int fullTotal() {
        synchronized (engine) {
            int sum = 0;
            for (final int v : rows()) {
                sum += v;
            }
            return sum;
        }
    }

    /** Return during the tally, then waits until every row has counted into the total. */
    private static void skipTally() {
        fire();
        waitFor("tally done", () -> rows()[0] + rows()[1] + rows()[2] + rows()[3] + rows()[4] + rows()[5] == 0);
    }

    private static void toShop() {
        toMenu();
        synchronized (engine) {
            engine.highScores.level = Math.max(0, engine.highScores.level);
        }
        for (int i = 0; i < 8 && !"newgame_btn".equals(top().focus.name); i++) {
            down();
        }
        fire();
        waitScreen("hub");
        for (int i = 0; i < 8 && !"WHEELJACK'S".equals(top().focus.name); i++) {
            down();
        }
        fire();
        waitScreen("shop");
    }

    private static boolean shown(final String popup) {
        synchronized (engine) {
            return w(popup).visible;
        }
    }

    private static HighScores saved() {
        final HighScores copy = new HighScores(engine);
        assertTrue(copy.load());
        return copy;
    }

    // Pause in a level, RESUME returns to the running level.
    @Test
    public void pauseResumeReturnsToTheLevel() {
        final DeviceCheck level = play(11);
        pauseLevel(level);
        final int frame = level.frameCounter;
        pause(300);
        assertEquals(frame, level.frameCounter);
        fire();
        waitScreen("hud");
        assertFalse(level.paused);
        waitFor("level runs", () -> level.frameCounter > frame);
    }

    // Pause in a level, RESTART asks first; NO keeps the level, YES restarts it.
    @Test
    public void pauseRestartAsksThenRestarts() {
        final DeviceCheck level = play(11);
        pauseLevel(level);
        down();
        fire();
        assertTrue(shown("restartprompt"));
        rightSoft();
        assertFalse(shown("restartprompt"));
        assertEquals("pause", current());
        fire();
        leftSoft();
        waitFor("restart", () -> engine.getDeviceCheck() != level);
        assertNotSame(level, inPlay());
    }

    // Pause in a level, QUIT asks first and returns to the main menu.
    @Test
    public void pauseQuitAsksThenReturnsToTheMainMenu() {
        final DeviceCheck level = play(11);
        pauseLevel(level);
        up();
        fire();
        assertTrue(shown("quitprompt"));
        rightSoft();
        assertFalse(shown("quitprompt"));
        fire();
        leftSoft();
        waitScreen("menu");
        assertEquals(2, engine.getState());
        assertFalse(game.screenStack.contains(game.screenFor("hud")));
    }

    // The tally counts the first non-empty row down by up to 10 per tick, in row order, into the total.
    @Test
    public void tallyCountsRowsDownInOrderIntoTheTotal() {
        final DeviceCheck level = play(2);
        finish(level, 3, 12, 35);
        synchronized (engine) {
            final BaseScreen result = top();
            final LevelTimer t = level.getTimer();
            final int[] start = { 30, t.elapsed * 500 / t.limit, 12, level.getTimeBonus(), 35, 500 };
            int[] before = rows();
            int first = 0;
            while (before[first] == 0 && first < 6) {
                first++;
            }
            for (int i = first + 1; i < 6; i++) {
                assertEquals(ROWS[i], start[i], before[i]);
            }
            int ticks = 0;
            while (first < 6) {
                result.update(0);
                final int[] after = rows();
                final int step = Math.min(10, before[first]);
                for (int i = 0; i < 6; i++) {
                    assertEquals(ROWS[i], before[i] - (i == first ? step : 0), after[i]);
                }
                assertEquals(before[6] + step, after[6]);
                before = after;
                while (first < 6 && before[first] == 0) {
                    first++;
                }
                assertTrue(++ticks < 200);
            }
            assertEquals(30 + start[1] + 12 + start[3] + 35 + 500, before[6]);
        }
    }

    // Results, Return during the tally shows the whole total; only the next press asks for the shop, NO goes to the hub.
    @Test
    public void returnDuringTallyFinishesItThenShopPromptNoGoesToHub() {
        final DeviceCheck level = play(3);
        finish(level, 0, 5000, 0);
        final int total = fullTotal();
        skipTally();
        assertEquals(String.valueOf(total), text("Total PTS"));
        assertFalse(shown("shopprompt"));
        fire();
        assertTrue(shown("shopprompt"));
        rightSoft();
        waitScreen("hub");
        assertEquals(2, engine.getState());
        assertFalse(game.screenStack.contains(game.screenFor("hud")));
    }

    // Results, YES at the shop prompt opens the shop over the hub; back goes to the hub, then to the main menu.
    @Test
    public void shopPromptYesOpensTheShopOverTheHub() {
        final DeviceCheck level = play(4);
        finish(level, 1, 10, 10);
        skipTally();
        fire();
        leftSoft();
        waitScreen("shop");
        assertEquals(2, engine.getState());
        synchronized (engine) {
            assertSame(game.screenFor("hub"), game.screenStack.elementAt(game.screenStack.size() - 2));
        }
        rightSoft();
        waitScreen("hub");
        rightSoft();
        waitScreen("menu");
    }

    // Results after level 13 start the final level 14.
    @Test
    public void afterLevel13TheFinalLevelStarts() {
        final DeviceCheck level = play(13);
        finish(level, 0, 0, 0);
        skipTally();
        fire();
        waitFor("level 14", () -> engine.getDeviceCheck() != level);
        assertEquals(14, engine.getDeviceCheck().levelId);
        inPlay();
    }

    // Finishing a level unlocks the next, adds the energon earned and ranks the total in its table, all saved.
    @Test
    public void finishingALevelUnlocksAddsEnergonAndRecordsTheTotal() {
        toMenu();
        final HighScores hs = engine.highScores;
        synchronized (engine) {
            hs.level = 4;
            hs.score = 100;
            hs.scoreTable[4] = new int[] { 90000, 1, 0, 0, 0 };
        }
        final DeviceCheck level = play(4);
        finish(level, 2, 30, 40);
        final int total = fullTotal();
        assertEquals(5, hs.level);
        assertEquals(140, hs.score);
        assertArrayEquals(new int[] { 90000, total, 1, 0, 0 }, hs.scoreTable[4]);
        final HighScores copy = saved();
        assertEquals(5, copy.level);
        assertEquals(140, copy.score);
        assertArrayEquals(hs.scoreTable[4], copy.scoreTable[4]);
        assertArrayEquals(hs.progress.purchased, copy.progress.purchased);
    }

    // insertScore keeps five scores per level, highest first, an older equal score above, too low ones out.
    @Test
    public void insertScoreRanks() {
        final HighScores h = new HighScores(engine);
        final int[] scores = { 30, 50, 10, 40, 20 };
        final int[] ranks = { 0, 0, 2, 1, 3 };
        for (int i = 0; i < scores.length; i++) {
            assertEquals(ranks[i], h.insertScore(2, scores[i]));
        }
        assertArrayEquals(new int[] { 50, 40, 30, 20, 10 }, h.scoreTable[2]);
        assertEquals(2, h.insertScore(2, 35));
        assertEquals(-1, h.insertScore(2, 19));
        assertEquals(4, h.insertScore(2, 20));
        assertEquals(1, h.insertScore(2, 50));
        assertEquals(0, h.insertScore(2, 60));
        assertArrayEquals(new int[] { 60, 50, 50, 40, 35 }, h.scoreTable[2]);
        assertArrayEquals(new int[5], h.scoreTable[3]);
        assertEquals(0, h.insertScore(13, 1));
    }

    // The shop browses its 19 items with left/right, showing name, cost, dot and the protoform's part.
    @Test
    public void shopBrowsesTheNineteenItems() {
        toShop();
        synchronized (engine) {
            assertEquals(TextManager.getText(195, null).toString(), text("Item name variable"));
            assertFalse(w("arrow_l").visible);
            assertTrue(w("dot0").selected);
        }
        left();
        assertEquals(TextManager.getText(195, null).toString(), text("Item name variable"));
        for (int i = 0; i < 19; i++) {
            right();
        }
        synchronized (engine) {
            assertEquals(TextManager.getText(181, null).toString(), text("Item name variable"));
            assertTrue(text("Cost:").endsWith(" 800") || engine.highScores.progress.purchased[18]);
            assertFalse(w("arrow_r").visible);
            assertTrue(w("dot18").selected);
            assertFalse(w("dot17").selected);
        }
        waitFor("protoform at the force field", () -> w("protoform").x + w("protoform").offsetX == w("force").x);
        left();
        assertEquals(TextManager.getText(208, null).toString(), text("Item name variable"));
        rightSoft();
        waitScreen("hub");
    }

    // The shop sells an item only after YES at the buy prompt; the price is deducted, the item recorded, both saved.
    @Test
    public void shopBuysOnConfirmAndSaves() {
        toShop();
        final HighScores hs = engine.highScores;
        synchronized (engine) {
            hs.score = 350;
            hs.progress.reset();
        }
        fire();
        assertTrue(shown("buy_item_prompt"));
        assertTrue(text("buy_text").indexOf("100") >= 0);
        rightSoft();
        assertFalse(shown("buy_item_prompt"));
        assertEquals(350, hs.score);
        assertFalse(hs.progress.purchased[0]);
        fire();
        leftSoft();
        assertFalse(shown("buy_item_prompt"));
        assertEquals(250, hs.score);
        assertTrue(hs.progress.purchased[0]);
        assertTrue(text("TOTAL ENERGON:").endsWith(" 250"));
        assertEquals(1, w("dot0").index);
        final HighScores copy = saved();
        assertEquals(250, copy.score);
        assertTrue(copy.progress.purchased[0]);
        rightSoft();
        waitScreen("hub");
    }

    // A purchase checks ownership, then the item before it in its line, then the price (which may be met exactly).
    @Test
    public void purchaseChecksOwnershipThenPrerequisiteThenPrice() {
        toShop();
        final HighScores hs = engine.highScores;
        synchronized (engine) {
            hs.score = 150;
            hs.progress.reset();
            hs.progress.purchase(0);
            hs.progress.purchase(2);
        }
        final String[] popups = { "already_purchased", "not_enough_energon", "already_purchased" };
        for (int i = 0; i < popups.length; i++) {
            fire();
            assertTrue(popups[i], shown(popups[i]));
            fire();
            assertFalse(shown(popups[i]));
            right();
        }
        for (int i = 3; i < 6; i++) {
            right();
        }
        fire();
        assertTrue(shown("req_missing_prompt"));
        assertEquals(TextManager.getText(194, null).format(TextManager.getText(171, null)).toString(), text("req_missing_text"));
        fire();
        for (int i = 6; i > 1; i--) {
            left();
        }
        synchronized (engine) {
            hs.score = 200;
        }
        fire();
        assertTrue(shown("buy_item_prompt"));
        rightSoft();
        assertEquals(200, hs.score);
        assertFalse(hs.progress.purchased[1]);
        rightSoft();
        waitScreen("hub");
    }

    // Game over, NO returns to the mission hub and leaves the level.
    @Test
    public void gameOverNoReturnsToTheHub() {
        final DeviceCheck level = play(3);
        synchronized (engine) {
            level.getPlayer().hitPoints = 0;
        }
        waitScreen("gameover");
        rightSoft();
        waitScreen("hub");
        assertEquals(2, engine.getState());
        assertFalse(game.screenStack.contains(game.screenFor("gameover")));
    }
}
