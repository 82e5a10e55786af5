package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * Chase and/or shoot the player.
 *
 */
public class Pursuer extends Boss
{
	int spawnDelay = 0;
	int variant;
	int ammo;
	long time;
	private int previousGap;
	int minDistance;
	int maxDistance;
	boolean facingLeft;
	int followSpacing;
	int animationId;

	private boolean spawned;

	Animator animator = new Animator();
	Animator deathAnimator = new Animator();

	SpawnPoint leader;
	SpawnPoint nextLeader;

	public Pursuer()
	{
	}

	public Pursuer(DeviceCheck aDevice, SpawnPoint aFollow)
	{
		side = 1;
		level = aDevice;
		leader = aFollow;
		// Starts at the middle of the device; ">> 1" halves each size, so 240 by 320 gives (120,
		// 160).
		position = new Point( aDevice.screenWidth >> 1, aDevice.screenHeight >> 1 );
		maxSpeed = level.moveStats[0][1];
		timer = 0;
		width = 5120;
		height = 5120;
		velocity = new Point( 0, 0 );
		acceleration = level.moveStats[0][2];

		spawned = false;

		if (level.usesCamera())
		{
			deathAnimator.load(level.deathSprites);
		}

		weaponIndex = -1;
	}

	/**
	 * Cause this item to accelerate at a fixed rate, capped at its maximum speed.
	 */
	final void accelerate()
	{
		speed += acceleration;

		// Clamps speed to the range -maxSpeed..maxSpeed in both directions, e.g. maxSpeed 10,
		// speed 8 and acceleration 5 give 10, not 13.
		speed = Math.max(-maxSpeed, Math.min(maxSpeed, speed));
	}

	/**
	 * Cause this item to slow down at a fixed rate.
	 */
	final void applyDrag()
	{
		// The change scales with the current speed rather than being a fixed step.
		speed += Engine.mul( Config.DRAG, speed);
	}

	/**
	 * Draws the object.
	 *
	 * @param g Graphics object.
	 * @param showMe Offset from world origin.  Used to simulate camera.
	 */
	public void drawSprite(Graphics g, Point showMe )
	{
		final int x = Engine.toWorld(position.x - showMe.x);
		final int y = Engine.toWorld(position.y - showMe.y);

		// The result is 0 or 2: facingLeft swaps which value direction 0 maps to, and any nonzero
		// direction gives the other value.
		final int orientation = (facingLeft ? (direction == 0 ? 2 : 0) : (direction == 0 ? 0 : 2));

		animator.drawAnimation(g, animationId, x, y, 3 , orientation);

		// If a weapon is selected...
		if (weaponIndex >= 0)
		{
			Animator wpn = level.effects[ weaponIndex ];

			// Draw weapon's illustration.
			final int wx = Engine.toWorld(wpn.position.x - showMe.x);
			final int wy = Engine.toWorld(wpn.position.y - showMe.y);
			wpn.render( g, wx, wy, 3);
		}
	}

	/**
	 * Draw health bar.
	 */
	final void drawHealthBar(final Graphics g, final Point showMe, final int y )
	{
		// Health bar.
		final int x = Engine.toWorld(position.x - showMe.x);

		final Animation barSet = level.healthBar;
		final int w = barSet.frameWidths[0];
		final int h = barSet.frameHeights[0];

		// The bar's pixel width is proportional to health, e.g. 30 of 60 hit points on a 40 pixel
		// bar gives 20. maxHitPoints must not be zero.
		int health = hitPoints * w / maxHitPoints;
		// Integer division can round a living item down to zero, so a minimum width of 2 is kept
		// while hitPoints is above zero.
		if (health == 0 && hitPoints > 0) { health = 2; shownHitPoints = 2; }

		// The shown value drains one pixel per call towards the real width, leaving a trailing
		// strip. It drops to zero at once when hitPoints reaches zero.
		if (shownHitPoints > health) shownHitPoints--;
		if (hitPoints == 0) shownHitPoints = 0;

		// Drawing order matters: frame 0 at full width, then frame 2 clipped to the lagging width,
		// then frame 1 clipped to the current width on top.
		barSet.drawFrame( g, x, y, 0);
		g.setClip(x - w / 2, y, shownHitPoints, h);

		barSet.drawFrame( g, x, y, 2);
		g.setClip( x - w / 2 , y, health, h);

		barSet.drawFrame( g, x, y, 1);
		// Restores a full level clip so later drawing is not cut to the bar.
		g.setClip( 0,0,level.screenWidth, level.screenHeight);
	}

	/**
	 * An item has collided with this pursuer.
	 */
	public void onCollision( Boss aItem )
	{
		if (isDying())
			return;

		if (hitPoints <= 0)
		{
			destroy();

			// Clears the other item's target so it stops tracking this one.
			aItem.target = null;
		}
	}

	/**
	 * Called when destroyed by the player or another outside event.
	 *
	 * Counts the kill and sets the state of this item.
	 */
	public void destroy()
	{
		// Each call adds one kill, whatever the current state.
		level.stats.kills++;

		status = 3;
	}

	/**
	 * Set velocity so that this pursuer will follow the leader at the specified distance.
	 */
	final void updateFollow()
	{
		if (leader == null || isDying())
			return;

		// Stays put until the first leader has moved below the player (greater y), then starts
		// moving towards the leader's next item.
		if (nextLeader == null)
		{
			// When the first leader on screen has scrolled past the player, this enemy will use its next item for its move destination (behavior below).
			final Point playerPos = level.playerPosition();

			if ( leader.position.y > playerPos.y)
			{
				nextLeader = leader.next;
				if (nextLeader != null)
					position.moveTo( Engine.toWorld(nextLeader.position.x), Engine.toWorld(nextLeader.position.y), followSpacing);
			}

			return;
		}

		if (!position.moving)
		{
			// The last move is finished, so the pending leader becomes current and the follower
			// hops one item further along the chain. When the chain ends, nextLeader stays null
			// and this resets to the waiting step above.
			leader = nextLeader;

			// Set future leader.  This is where this follower will move to when it is in position.
			nextLeader = leader.next;

			if (nextLeader != null)
				position.moveTo( Engine.toWorld(nextLeader.position.x), Engine.toWorld(nextLeader.position.y), followSpacing);
		}

		position.step();
	}

	/**
	 * Move to target until collision.
	 */
	final boolean chaseTarget(int trackDistance)
	{
		if (target != null)
		{
			final int trackAngle = DeviceCheck.angleBetween(position, target.position);

			final int dy = Math.abs(target.position.y + target.offsetY + (target.height >> 1)
					- (position.y + offsetY + (height >> 1))
			);

			final int verticalDir = ((target.position.y + target.offsetY + (target.height >> 1)
					- (position.y + offsetY + (height >> 1)) > 0
			) ? 1 : -1);

			boolean contact = false;

			velocity.y = Engine.mul( speed, Engine.sin(trackAngle));

			// Converts the centre distance into an edge-to-edge gap, e.g. two 5120 wide items
			// 20000 apart leave 14880.
			trackDistance -= (width >> 1) + ( target.width >> 1);

			// If too close...
			if (trackDistance < Engine.toPixels(minDistance))
			{
				velocity.x = -Engine.mul( speed, Engine.cos(trackAngle));
			}
			// If too far...
			else if (trackDistance > Engine.toPixels(maxDistance))
			{
				velocity.x = Engine.mul( speed, Engine.cos(trackAngle));
			}
			else
			{
				velocity.x = 0;
				// The step is capped at speed and at the remaining gap, so it never overshoots,
				// e.g. a gap of 3 with speed 10 moves 3.
				velocity.y = verticalDir * Math.min(dy, speed );

				// Check for vertical alignment.
				if (dy < (height >> 1))
				{
					contact = true;
					velocity.y = 0;
				}
			}

			return contact;
		}

		return false;
	}

	/**
	 * Circle around player.
	 */
	final boolean circleTarget(int trackDistance)
	{
		if (target != null)
		{
			boolean moved = true;

			final int trackAngle = DeviceCheck.angleBetween(position, target.position);

			final int dy = Math.abs(target.position.y + target.offsetY + (target.height >> 1)
					- (position.y + offsetY + (height >> 1))
			);

			final int verticalDir = ((target.position.y + target.offsetY + (target.height >> 1)
					- (position.y + offsetY + (height >> 1)) > 0
			) ? 1 : -1);

			velocity.y = Engine.mul( speed, Engine.sin(trackAngle));

			trackDistance -= (width >> 1) + ( target.width >> 1);

			// If too far...
			if (trackDistance > Engine.toPixels( level.screenWidth >> 4))
			{
				velocity.x = Engine.mul( speed, Engine.cos(trackAngle));
			}
			else
			{
				velocity.x = 0;
				velocity.y = 0;

				// Always face the player.
				direction = (position.x < target.position.x) ? 0 : 128;

				// Attack when directly across.
				if (isInLine(target))
				{
					return true;
				}

				velocity.y = verticalDir * Math.min(dy, speed );

				// Not moving ?
				if (dy == previousGap)
				{
					final int travelDir = (position.x < target.position.x) ? -1 : 1;
					direction = (position.x < target.position.x) ? 128 : 0;

					velocity.x = travelDir * speed;
					velocity.y = 0;
					moved = false;
				}
				previousGap = dy;
			}

			// Returns true only when in line with the target. Every other path returns false.
			if (moved)
				direction = (position.x < target.position.x) ? 0 : 128;
		}

		return false;
	}

	/**
	 * Spawns a single projectile from this enemy's position.
	 */
	final void spawnChild()
	{
		// If dying, don't spawn.
		if (deathAnimator.playing || spawned)
			return;

		final Projectile laser = new Projectile();
		final Projectile projectile = laser;

		projectile.copyFrom(level.projectileTemplate);

		// Places the projectile centred horizontally on this pursuer and at its vertical middle,
		// in screen units.
		projectile.position = new Point(
				Engine.toWorld(position.x) -  Engine.toWorld(projectile.width/2),
				Engine.toWorld(position.y) + Engine.toWorld(offsetY) - Engine.toWorld(projectile.height/2)
		);

		// Added to all three lists so the projectile is updated, drawn and tested for collisions.
		level.stage.sceneObjects.addElement( projectile );
		level.stage.renderList.addElement( projectile );
		level.stage.collisionList.addElement( projectile );

		spawned = true;
	}

	public void onTick()
	{
	}

	protected final int toWorld( int i)
	{
		return Engine.toWorld( i);
	}

	protected final int toPixels( int i)
	{
		return Engine.toPixels( i);
	}

	protected final int mulFixed( int a, int b)
	{
		return Engine.mul( a, b);
	}

	protected final int sin( int i)
	{
		return Engine.sin( i);
	}

	protected final int cos( int i)
	{
		return Engine.cos( i);
	}
}
