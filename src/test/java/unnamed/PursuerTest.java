/*
 * Tests an Enemy's movement, following, chasing, circling and health bar on the first Enemy of
 * stage 5. Each test first calls enemy(), which reloads the stage, sets the shared static level
 * and returns that Enemy. All setup and checks run under the engine lock, so the game loop cannot
 * change fields between a write and its assertion. Positions are set through place(), and each
 * test reads the player, stage lists and camera from the level that enemy() stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Pursuer's rules, applied to an enemy of a loaded camera stage. */
public class PursuerTest extends GameHarness {

    /**
     * Set by every enemy() call, so it only refers to the current stage after that call.
     */
    private static Level level;

    /** Loads camera stage 5 and returns its first Enemy. */
    private static Enemy enemy() {
        // Going to the menu first means each test starts stage 5 fresh rather than reusing a stage
        // left by an earlier test.
        toMenu();
        // setLevel and startLevel run under one lock, so the game loop sees both together.
        synchronized (engine) {
            engine.setLevel(5);
            engine.startLevel();
        }
        waitFor("stage 5 loaded", () -> engine.getState() == 3);
        level = (Level)engine.getDeviceCheck();
        synchronized (engine) {
            // The loop has no bound and ends only by returning, so the stage must hold an Enemy.
            for (int i = 0;; i++) {
                if (level.entities.elementAt(i) instanceof Enemy) {
                    return (Enemy)level.entities.elementAt(i);
                }
            }
        }
    }

    private static void place(final Boss b, final int x, final int y) {
        // A new Point replaces the old one, so any reference a test kept to the previous position
        // no longer tracks the Boss.
        b.position = new Point(x, y);
    }

    // accelerate adds the acceleration within -maxSpeed..maxSpeed; drag takes a share of the speed down to a stop.
    @Test
    public void accelerateIsClampedAndDragSlows() {
        final Enemy e = enemy();
        synchronized (engine) {
            // Traced: 3 + 5 = 8, then 8 + 5 = 13 is clamped to 10.
            e.maxSpeed = 10;
            e.acceleration = 5;
            e.speed = 3;
            e.accelerate();
            assertEquals(8, e.speed);
            e.accelerate();
            assertEquals(10, e.speed);
            // Traced: -8 - 5 = -13 is clamped to -maxSpeed, -10.
            e.acceleration = -5;
            e.speed = -8;
            e.accelerate();
            assertEquals(-10, e.speed);
            // Drag at 2000 must take about twice what it takes at 1000, within 1 for rounding, so
            // the loss is a share of the speed.
            e.speed = 1000;
            e.applyDrag();
            final int lost = 1000 - e.speed;
            e.speed = 2000;
            e.applyDrag();
            assertTrue(lost > 0);
            assertEquals(2 * lost, 2000 - e.speed, 1);
            // Reaching exactly 0 shows that drag cannot stall at a small leftover speed.
            for (int i = 0; i < 300; i++) {
                e.applyDrag();
            }
            assertEquals(0, e.speed);
        }
    }

    // A follower waits while its leader is above the player (or it is dying), then hops along the chain to its end.
    @Test
    public void followerWaitsThenWalksTheChain() {
        final Enemy e = enemy();
        synchronized (engine) {
            final SpawnPoint a = e.leader;
            final SpawnPoint b = (SpawnPoint)level.stage.sceneObjects.firstElement();
            final SpawnPoint c = (SpawnPoint)level.stage.sceneObjects.lastElement();
            // Builds the chain a, b, c, with c ending it.
            a.next = b;
            b.next = c;
            c.next = null;
            final Point player = level.sentinel.position;
            // The leader's y is 256 below the player's, so it sits above the player and the
            // follower must not pick a next leader.
            player.y = a.position.y + 256;
            e.updateFollow();
            assertNull(e.nextLeader);
            player.y = a.position.y - 256;
            // With the player now above, status 3 alone still keeps the follower waiting.
            e.status = 3;
            e.updateFollow();
            assertNull(e.nextLeader);
            e.status = 0;
            e.updateFollow();
            assertSame(b, e.nextLeader);
            assertTrue(e.position.moving);
            final StringBuffer leaders = new StringBuffer();
            // Each change of leader must go to the old leader's next, and the 5000-call cap stops
            // the loop if c is never reached.
            for (int i = 0; i < 5000 && e.leader != c; i++) {
                final SpawnPoint before = e.leader;
                e.updateFollow();
                if (e.leader != before) {
                    assertEquals(before.next, e.leader);
                    leaders.append(e.leader == b ? 'b' : e.leader == c ? 'c' : '?');
                }
            }
            assertEquals("bc", leaders.toString());
            // Extra calls at the end of the chain must not move the follower off c.
            e.updateFollow();
            e.updateFollow();
            assertSame(c, e.leader);
            assertNull(e.nextLeader);
            assertEquals(c.position.x, e.position.x);
            assertEquals(c.position.y, e.position.y);
        }
    }

    // chaseTarget closes in from afar, backs off when too close, and in range moves up to its speed toward the target's line, where the shot leaves from its centre.
    @Test
    public void chaseClosesBacksOffAndLinesUp() {
        final Enemy e = enemy();
        synchronized (engine) {
            final Sentinel t = level.sentinel;
            e.speed = 5120;
            e.minDistance = 4;
            e.maxDistance = 10;
            place(t, 100, 100);
            place(e, 200, 100);
            // The target is 100 px to the left, which is far, so the enemy moves left at full
            // speed.
            assertFalse(e.chaseTarget(Engine.toPixels(100)));
            assertEquals(-5120, e.velocity.x);
            place(e, 122, 100);
            // At 22 px it is too close and backs away to the right.
            assertFalse(e.chaseTarget(Engine.toPixels(22)));
            assertEquals(5120, e.velocity.x);
            // At 27 px it is in range, so x stops and the 30 px vertical gap is closed at no more
            // than speed.
            place(e, 127, 130);
            assertFalse(e.chaseTarget(Engine.toPixels(27)));
            assertEquals(0, e.velocity.x);
            assertEquals(-5120, e.velocity.y);
            // A 12 px gap is smaller than a speed step, so velocity is exactly that gap.
            place(e, 127, 88);
            assertFalse(e.chaseTarget(Engine.toPixels(27)));
            assertEquals(Engine.toPixels(12), e.velocity.y);
            // A 3 px offset counts as lined up, so the call returns true and vertical movement
            // stops.
            place(e, 127, 103);
            assertTrue(e.chaseTarget(Engine.toPixels(27)));
            assertEquals(0, e.velocity.y);
            e.spawnChild();
            final Projectile shot = (Projectile)level.stage.collisionList.lastElement();
            // The shot's centre, its y plus half its height, must match the enemy's y plus offsetY
            // within 256.
            assertEquals(e.position.y + e.offsetY, shot.position.y + (shot.height >> 1), 256);
            e.target = null;
            // Without a target the call returns false.
            assertFalse(e.chaseTarget(0));
        }
    }

    // circleTarget closes in from afar, attacks in line, lines up when near, and slips sideways when the gap stops closing.
    @Test
    public void circleClosesAttacksInLineAndSlipsSideways() {
        final Enemy e = enemy();
        synchronized (engine) {
            final Sentinel t = level.sentinel;
            e.speed = 5120;
            place(t, 100, 100);
            place(e, 200, 100);
            assertFalse(e.circleTarget(Engine.toPixels(100)));
            assertEquals(-5120, e.velocity.x);
            // Moving left toward the target leaves direction at 128.
            assertEquals(128, e.direction);
            place(e, 125, 103);
            // Lined up in range, it attacks and stands still.
            assertTrue(e.circleTarget(Engine.toPixels(25)));
            assertEquals(0, e.velocity.x);
            assertEquals(0, e.velocity.y);
            place(e, 125, 131);
            assertFalse(e.circleTarget(Engine.toPixels(25)));
            assertEquals(0, e.velocity.x);
            assertEquals(-5120, e.velocity.y);
            // The same position again means the gap did not close, so it slips sideways to the
            // right and direction becomes 0.
            assertFalse(e.circleTarget(Engine.toPixels(25)));
            assertEquals(5120, e.velocity.x);
            assertEquals(0, e.velocity.y);
            assertEquals(0, e.direction);
        }
    }

    // The health bar fills in proportion (at least 2 px while alive); its drain strip follows one pixel a frame.
    @Test
    public void healthBarFillsInProportionAndDrainLags() {
        final Enemy e = enemy();
        synchronized (engine) {
            final Graphics g = Image.createImage(level.screenWidth, level.screenHeight).getGraphics();
            final int w = level.healthBar.frameWidths[0];
            e.maxHitPoints = 60;
            e.hitPoints = 30;
            // The first frame at half health shows one pixel less than full width.
            e.drawHealthBar(g, level.cameraPos, 10);
            assertEquals(w - 1, e.shownHitPoints);
            // After w more frames the shown value has settled at half width.
            for (int i = 0; i < w; i++) {
                e.drawHealthBar(g, level.cameraPos, 10);
            }
            assertEquals(w / 2, e.shownHitPoints);
            // Drawing must leave the clip at the full screen width.
            assertEquals(level.screenWidth, g.getClipWidth());
            // One of 60 hit points would round below 2 px, so the floor for a living enemy gives
            // 2.
            e.hitPoints = 1;
            e.drawHealthBar(g, level.cameraPos, 10);
            assertEquals(2, e.shownHitPoints);
            e.hitPoints = 0;
            e.drawHealthBar(g, level.cameraPos, 10);
            assertEquals(0, e.shownHitPoints);
        }
    }
}
