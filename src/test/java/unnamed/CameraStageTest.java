package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** The camera stages (Level): the sentinel's run among Pursuer enemies, played through the engine. */
public class CameraStageTest extends GameHarness {

    /** Starts camera stage id from the main menu and waits for level state. */
    private static Level start(final int id, final int state) {
        toMenu();
        synchronized (engine) {
            engine.setLevel(id);
            engine.startLevel();
        }
        waitFor("stage " + id + " in state " + state, () -> engine.getState() == 3 && engine.getDeviceCheck().state == state);
        return (Level)engine.getDeviceCheck();
    }

    /** The first Enemy of the stage whose variant has the given parity, moved to the sentinel's position plus (dx, dy) px; it follows no chain. */
    private static Enemy enemy(final Level level, final int parity, final int dx, final int dy) {
        synchronized (engine) {
            for (int i = 0;; i++) {
                final Object o = level.entities.elementAt(i);
                if (o instanceof Enemy && ((Enemy)o).variant % 2 == parity) {
                    final Enemy e = (Enemy)o;
                    e.leader = null;
                    e.position = new Point(Engine.toWorld(level.sentinel.position.x) + dx, Engine.toWorld(level.sentinel.position.y) + dy);
                    return e;
                }
            }
        }
    }

    /** Fills the gauge and presses * until the fire animation has released the blast. */
    private static void fireBlast(final Sentinel s) {
        synchronized (engine) {
            s.depth = 40000;
        }
        press(Canvas.KEY_STAR);
        waitFor("the blast", () -> s.projectiles.size() > 0);
    }

    // Loading builds the sentinel at the type-8 start, the shot template and the enemies of types 11/22/27/28 with their placements' hit points and rewards.
    @Test
    public void loadingBuildsSentinelTemplateAndEnemies() {
        final Level level = start(5, 1);
        synchronized (engine) {
            final StageMap map = level.stage;
            int actors = 0;
            for (int i = 0; i < map.spawnPoints.size() + map.sceneObjects.size(); i++) {
                final SpawnPoint p = (SpawnPoint)(i < map.spawnPoints.size() ? map.spawnPoints.elementAt(i)
                    : map.sceneObjects.elementAt(i - map.spawnPoints.size()));
                if (p.type == 8) {
                    assertEquals(p.position.y, level.sentinel.position.y);
                }
                if (p.type == 4) {
                    assertEquals(p.hitPoints, level.projectileTemplate.hitPoints);
                    assertEquals(p.width, level.projectileTemplate.width);
                }
                final int variant = p.type == 11 ? 6 : p.type == 27 ? 8 : p.type == 28 ? 7 : p.type == 22 ? 0 : -1;
                if (variant < 0) {
                    continue;
                }
                Pursuer actor = null;
                for (int j = 0; j < level.entities.size(); j++) {
                    final Pursuer a = (Pursuer)level.entities.elementAt(j);
                    if (a.position.x == p.position.x && a.position.y == p.position.y) {
                        actor = a;
                    }
                }
                assertNotNull("actor of placement type " + p.type, actor);
                assertEquals(p.type == 22 ? Turret.class : Enemy.class, actor.getClass());
                assertEquals(variant, actor.variant);
                assertEquals(p.hitPoints, actor.hitPoints);
                assertEquals(p.hitPoints, actor.maxHitPoints);
                assertEquals(p.reward, actor.reward);
                actors++;
            }
            assertTrue(actors >= 4);
            assertEquals("type 17 makes no actor", actors + 1, level.entities.size());
            assertEquals(level.totalHealth(), level.sentinel.hitPoints);
            assertEquals(level.totalHealth(), level.sentinel.maxHitPoints);
        }
    }

    // In play the sentinel's speed eases to HOME_Y, the camera stays locked to it, and 2/up accelerate it.
    @Test
    public void speedEasesCameraFollowsAndUpAccelerates() {
        final Level level = start(5, 2);
        final Sentinel s = level.sentinel;
        synchronized (engine) {
            s.velocity.y = 0;
        }
        waitFor("easing up to HOME_Y", () -> s.velocity.y == Constants.HOME_Y);
        synchronized (engine) {
            s.velocity.y = Constants.HOME_Y + 100;
        }
        waitFor("easing down to HOME_Y", () -> s.velocity.y == Constants.HOME_Y);
        pause(100);
        final int[] before = new int[3];
        synchronized (engine) {
            before[0] = s.position.y;
            before[1] = s.position.y - level.cameraPos.y;
        }
        pause(250);
        synchronized (engine) {
            assertTrue(s.position.y > before[0]);
            assertEquals(before[1], s.position.y - level.cameraPos.y);
            before[0] = s.position.y;
            before[2] = level.frameCounter;
        }
        final int up = engine.getKeyCode(Canvas.UP);
        engine.keyPressed(up);
        waitFor("top speed", () -> s.speed == s.maxSpeed);
        engine.keyReleased(up);
        synchronized (engine) {
            assertTrue(s.position.y - before[0] > (level.frameCounter - before[2]) * Constants.HOME_Y);
        }
        waitFor("drag to a stop", () -> s.speed == 0);
    }

    // With the gauge full the fire key starts the fire animation once, spends the gauge and releases one blast.
    @Test
    public void fullGaugeFireKeyStartsFireAnimationOnce() {
        final Sentinel s = start(5, 2).sentinel;
        synchronized (engine) {
            s.depth = 30000;
        }
        leftSoft();
        synchronized (engine) {
            assertFalse(s.firing);
            s.depth = 40000;
        }
        engine.keyPressed(-6);
        waitFor("fire animation", () -> s.firing);
        synchronized (engine) {
            assertEquals(2, s.animationId);
            assertEquals(4, s.animator.sequence);
        }
        waitFor("the animation to end while the key is held", () -> !s.firing);
        engine.keyReleased(-6);
        synchronized (engine) {
            assertEquals(1, s.projectiles.size());
            assertEquals(0, s.animationId);
            assertTrue("the gauge is spent", s.depth < 40000);
        }
    }

    // An enemy ahead chases into range, lines up and fires one shot from the template that moves and hits the sentinel.
    @Test
    public void enemyChasesFiresOneShotThatHits() {
        final Level level = start(5, 2);
        final Enemy e = enemy(level, 0, 40, 60);
        waitFor("a shot", () -> level.stage.collisionList.size() > 0);
        final Projectile shot;
        final int x;
        synchronized (engine) {
            assertTrue(Math.abs(e.position.x - level.sentinel.position.x) < Engine.toPixels(40));
            shot = (Projectile)level.stage.collisionList.elementAt(0);
            assertTrue(level.stage.renderList.contains(shot));
            x = shot.position.x;
        }
        waitFor("the shot moves", () -> shot.position.x != x);
        waitFor("the hit", () -> level.sentinel.hitPoints == level.totalHealth() - level.projectileTemplate.hitPoints);
        synchronized (engine) {
            assertFalse(level.stage.collisionList.contains(shot));
            e.spawnChild();
            assertEquals(0, level.stage.collisionList.size());
        }
    }

    // A blast destroys an enemy, which plays its death animation, leaves and counts as a kill with its reward.
    @Test
    public void destroyedEnemyDiesAndCountsAsKill() {
        final Level level = start(5, 2);
        fireBlast(level.sentinel);
        final Enemy e;
        final int[] before = new int[2];
        synchronized (engine) {
            final Projectile blast = (Projectile)level.sentinel.projectiles.elementAt(0);
            e = enemy(level, 0, 0, 0);
            e.maxSpeed = 0;
            e.position.x = blast.position.x + (blast.width >> 1);
            e.position.y = blast.position.y + Engine.toPixels(30);
            before[0] = level.stats.kills;
            before[1] = level.stats.energon;
        }
        waitFor("death animation", () -> e.status == 3 && e.deathAnimator.playing);
        waitFor("the wreck to leave", () -> !level.entities.contains(e));
        synchronized (engine) {
            assertEquals(before[0] + 1, level.stats.kills);
            assertEquals(before[1] + e.reward, level.stats.energon);
        }
    }

    // A stage's dialogue (state 3) holds play, then the camera-stage tutorial shows; reaching the stage's end opens the results.
    @Test
    public void dialogueHoldsThenStageEndOpensResults() {
        final Level level = start(7, 3);
        waitScreen("dialog");
        final int y = level.sentinel.position.y;
        pause(200);
        assertEquals(y, level.sentinel.position.y);
        rightSoft();
        waitFor("play", () -> level.state == 2);
        synchronized (engine) {
            assertEquals(TextManager.getText(227, null).toString(),
                ((Widget)game.screenFor("hud").widgets.get("tutorial_text")).text.toString());
            level.sentinel.position.y = Engine.toPixels(level.stage.height - 20);
        }
        waitFor("COMPLETE!", () -> level.state == 7 && "ready".equals(game.currentName()));
        waitScreen("result");
    }

    // The sentinel's death leads to the game over screen.
    @Test
    public void sentinelDeathLeadsToGameOver() {
        final Level level = start(5, 2);
        synchronized (engine) {
            level.sentinel.hitPoints = 5;
            enemy(level, 1, 0, 4).maxSpeed = 0;
        }
        waitFor("dying", () -> level.state == 6);
        waitScreen("gameover");
        assertEquals(9, level.state);
    }
}
