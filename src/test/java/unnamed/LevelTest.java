package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every level loads from its map, plays and ends; a pursuit starts when the hero passes its group;
 * death leads to the game-over screen and a retry loads the level anew.
 */
public class LevelTest extends GameHarness {

    /** Starts level id from the main menu and waits until it is in play (state 2). */
    private static DeviceCheck play(final int id) {
        toMenu();
        synchronized (engine) {
            engine.setLevel(id);
            engine.startLevel();
        }
        waitFor("level " + id + " loaded", () -> engine.getState() == 3);
        final DeviceCheck level = engine.getDeviceCheck();
        waitFor("level " + id + " in play", () -> {
            if (level.state == 3 && "dialog".equals(game.currentName())) {
                level.skipStep(0);
            }
            return level.state == 2 || level.state == 7;
        });
        return level;
    }

    @Test
    public void everyLevelLoadsPlaysAndEndsWithResults() {
        for (int id = 0; id < 15; id++) {
            final DeviceCheck level = play(id);
            assertTrue(level.getTimer().limit > 0);
            synchronized (engine) {
                level.levelEnded = true;
            }
            waitFor("results of level " + id, () -> "result".equals(game.currentName()));
            assertEquals(7, level.state);
            assertTrue(engine.highScores.level >= Math.min(id + 1, 13));
        }
    }

    @Test
    public void passingAGroupStartsAPursuit() {
        final GameEngine level = (GameEngine)play(0);
        synchronized (engine) {
            level.hero.position.x = Engine.toPixels(660);
        }
        waitFor("pursuit", () -> level.pursuing && level.pursuers.size() > 0);
    }

    @Test
    public void deathShowsGameOverAndRetryRestarts() {
        final DeviceCheck level = play(3);
        synchronized (engine) {
            level.getPlayer().hitPoints = 0;
        }
        waitScreen("gameover");
        leftSoft();
        waitFor("restart", () -> engine.getState() == 3 && engine.getDeviceCheck() != level);
        assertNotSame(level, engine.getDeviceCheck());
    }
}
