/*
 * Builds one game level that loads its assets in numbered steps and then runs a vertical scroller
 * around a central sentinel. The engine calls loadStage once per step: images first, then
 * animators, scene data, spawn points, and finally the camera and entities. The last stage step
 * calls changeState(1) and the next one ends loading. At run time updateGame keeps the camera tied
 * to the sentinel and eases its speed in state 2. advance drops input and updateGame stops early
 * while a cutscene plays.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.*;

public final class Level extends DeviceCheck  implements Constants
{
	public Level(Engine aGame, int aMode)
	{
		super( aGame, aMode);
	}

	// Initialize item lists.
	public final void initCollections()
	{
		super.initCollections();

		// entities is given a fresh empty Vector after the parent setup, so each call starts with
		// no actors.
		entities = new Vector();
	}

	public final void loadStage()
	{
		super.loadStage();

		SpriteSet imageData;

		// Each call handles only the step the engine reports. Steps without a case here do nothing
		// beyond the parent's loadStage.
		switch (engine.loadingStep())
		{
			case 3:
				super.backdrop = ImageLoader.load( 18 );

				Image heroData;
				// Hero 1 and 2 get variants 4 and 5 of image 18. Any other hero reuses the plain
				// image 18, which is also the backdrop.
				switch (LevelInfo.heroFor(levelId))
				{
					case 1:
						heroData = ImageLoader.loadVariant( 18, 4);
						break;

					case 2:
						heroData = ImageLoader.loadVariant( 18, 5);
						break;

					default:
						heroData = ImageLoader.load( 18 );
				}
				super.heroImage = heroData;

				super.frameImage = ImageLoader.load( 20 );
				super.overlayImage = ImageLoader.load( 185 );
				break;

			case 4:
				imageData = new SpriteSet( 120 );
				imageData.addAnimation( "SUV", new Animation( 121, 122));
				suvAnimator = new Animator();
				suvAnimator.add( Config.SUV_SET, imageData );

				imageData = new SpriteSet( 123 );
				imageData.addAnimation( "mine", new Animation( 124, 125));
				mineAnimator = new Animator();
				mineAnimator.add( Config.MINE_SET, imageData );
				// The mine and ship animators start playing as soon as they are built. The SUV and
				// damage animators are only set up here.
				mineAnimator.play(0, 2, -1);

				imageData = new SpriteSet( 126 );
				imageData.addAnimation( "SUV_DAMAGE", new Animation( 127, 128));
				suvDamageAnimator = new Animator();
				suvDamageAnimator.add( Config.SUV_DAMAGE_SET, imageData );
				break;

			case 5:
				imageData = new SpriteSet( 117 );
				shipSprite = new Animation( 118, 119 );
				imageData.addAnimation( "ship_topdown", shipSprite );
				shipAnimator = new Animator();
				shipAnimator.add( Config.SHIP_SET, imageData );
				shipAnimator.play(0, 2, -1);

				// Uses the same frames as shipSprite but swaps in variant 2 of image 118.
				shipOverlay = new Animation( 118, 119 );
				shipOverlay.image = ImageLoader.loadVariant( 118, 2);
				break;

			case 6:
				// Only levels 1, 5, 6, 7 and 10 load a scene and a resource pair. Other level ids
				// load neither.
				switch (levelId)
				{
					case 1:
						loadScene(146 );
						break;

					case 5:
						loadScene(139 );
						break;

					case 6:
						loadScene(140 );
						break;

					case 7:
						loadScene(148 );
						break;

					case 10:
						loadScene(142 );
						break;
				}

				switch (levelId)
				{
					case 1:
						loadResources(14, 15);
						break;

					case 5:
						loadResources(16, 17);
						break;

					case 6:
						loadResources(16, 17);
						break;

					case 7:
						loadResources(14, 15);
						break;

					case 10:
						loadResources(16, 17);
						break;
				}
				break;

			case 7:
				sentinel = new Sentinel( this );
				sentinel.setup();
				
				// The sentinel's health comes from totalHealth(), not from a spawn point.
				sentinel.hitPoints = sentinel.maxHitPoints = totalHealth();

				// Rebuild boss.
				for (int i = 0; i < stage.spawnPoints.size(); i++)
				{
					final SpawnPoint bit = (SpawnPoint) stage.spawnPoints.elementAt(i);

					switch ( bit.type )
					{
						case 4:
							// Only the first type 4 item becomes the projectile template. Spawn
							// points are scanned before scene objects, so a match there wins.
							if (projectileTemplate == null)
							{
								projectileTemplate = new Projectile();
								projectileTemplate.copyFrom((Projectile) bit);
								projectileTemplate.reset();
							}
							break;

						case 8:
							// Centres the sentinel horizontally and keeps only the marker's
							// vertical position.
							sentinel.position = new Point( screenWidth >> 1, Engine.toWorld( bit.position.y ) );
							break;

						case 11:
						case 17:
						case 22:
						case 27:
						case 28:
							// Type 17 is added to spawnedPoints too, but createActor builds
							// nothing for it.
							createActor( bit );
							spawnedPoints.addElement( bit );
							break;
					}
					bit.reset();
				}

				// Same handling as the loop above, applied to scene objects. Every item in both
				// lists is reset after it is handled.
				for (int i = 0; i < stage.sceneObjects.size(); i++)
				{
					final SpawnPoint bit = (SpawnPoint) stage.sceneObjects.elementAt(i);

					switch ( bit.type )
					{
						case 4:
							if (projectileTemplate == null)
							{
								projectileTemplate = new Projectile();
								projectileTemplate.copyFrom((Projectile) bit);
								projectileTemplate.reset();
							}
							break;

						case 8:
							sentinel.position = new Point( screenWidth >> 1, Engine.toWorld( bit.position.y ) );
							break;

						case 11:
						case 17:
						case 22:
						case 27:
						case 28:
							createActor( bit );
							spawnedPoints.addElement( bit );
							break;
					}


					bit.reset();
				}

				break;

			case 8:
				// Shift binds looser than minus, so x is (viewWidth - screenWidth) / 2, e.g. 240
				// and 176 give 32. The y term puts the sentinel 35 above the bottom edge and adds
				// a lead scaled by HOME_Y times its height over HUD_GAP. layoutHud uses the same
				// formula.
				cameraPos = new Point( viewWidth - screenWidth >> 1, Engine.toWorld( sentinel.position.y ) - (screenHeight - 35 ) + Engine.toWorld( Engine.div( Engine.mul( Constants.HOME_Y, sentinel.height ), Constants.HUD_GAP ) ) );

				entities.addElement( sentinel );

				// Create particle payload.
				payload = new Point[3];
				for (int i = 0; i < payload.length; i++ )
				{
					payload[i] = new Point( 0,0);
				}

				focusOn(sentinel.position);
				changeState(1);
				break;

			case 9:
				engine.finishLoading();
				break;
		}
	}

	/**
	 * Create an actor based on an existing item.
	 */
	public final Pursuer createActor(SpawnPoint aBit)
	{
		Pursuer obj = null;

		// Types 11, 27 and 28 give an Enemy with variant 6, 8 and 7. Type 22 gives a Turret. Any
		// other type returns null and adds nothing to entities.
		switch (aBit.type)
		{
			case 11:
				obj = new Enemy( this, aBit, Engine.toWorld( aBit.position.x), Engine.toWorld( aBit.position.y), 6);
				copyStats( obj, aBit);
				entities.addElement(obj);
				break;

			case 22:
				obj = new Turret( this, aBit, Engine.toWorld( aBit.position.x), Engine.toWorld( aBit.position.y));
				copyStats( obj, aBit);
				entities.addElement(obj);
				break;

			case 27:
				obj = new Enemy( this, aBit, Engine.toWorld( aBit.position.x), Engine.toWorld( aBit.position.y), 8);
				copyStats( obj, aBit);
				entities.addElement(obj);
				break;

			case 28:
				obj = new Enemy( this, aBit, Engine.toWorld( aBit.position.x), Engine.toWorld( aBit.position.y), 7);
				copyStats( obj, aBit);
				entities.addElement(obj);
				break;
		}

		return obj;
	}

	/**
	 * Copy stats from master to clone.
	 * @param aClone
	 * @param aMaster
	 */
	private static void copyStats( Boss aClone, SpawnPoint aMaster)
	{
		// Spawn points of other types leave the clone's health and reward as they are.
		switch (aMaster.type)
		{
			case 11:
			case 17:
			case 22:
			case 27:
			case 28:
				aClone.hitPoints = aClone.maxHitPoints = aMaster.hitPoints;
				aClone.reward = aMaster.reward;
				break;
		}
	}

	/**
	 * Change phase of level.  Sets the appropriate state for each phase.
	 */
	public final void changeState(int aVal )
	{
		// The parent handles the change first. state and frameCounter are set only at the end, so
		// the parent still sees the old values.
		super.changeState( aVal );

		switch (aVal)
		{
			case 1:
				// Entering state 1 drops any projectiles the sentinel already had.
				sentinel.projectiles = new Vector();
				break;

			case 2:
				sentinel.velocity = new Point( 0, Engine.toWorld( Constants.HOME_Y ) );
				break;

			case 3:
				engine.cutscene.play("dialog");
				break;
		}

		state = aVal;
		frameCounter = 0;
	}

	/**
	 * Update level based on time lapse.
	 */
	public final void updateGame( long aTime)
	{
		// Runs before the cutscene check, so the camera keeps following the sentinel while dialog
		// plays.
		cameraPos.y = sentinel.position.y - Engine.toPixels( screenHeight - 35 ) +  Engine.div( Engine.mul( sentinel.velocity.y, sentinel.height ), Constants.HUD_GAP );

		// While a cutscene runs, only endFrame happens. Neither the parent update nor the state
		// logic runs.
		if (!engine.cutscene.isFinished())
		{
			endFrame();
			return;
		}

		final int oldy = cameraPos.y;

		super.updateGame( aTime );

// Update based on current state. /////////////////////////////////////////
		switch (state)
		{
			// The speed moves toward HOME_Y by SCROLL_STEP per frame and snaps to it once within
			// one step. With a step of 3 and a target of 4, a speed of 10 goes to 7 and then to 4.
			case 2:
				// Ease the sentinel's vertical speed towards HOME_Y.
				if (((Boss) sentinel).velocity.y != Constants.HOME_Y)
				{
					if (((Boss) sentinel).velocity.y > Constants.HOME_Y)
					{
						if (Math.abs( ((Boss) sentinel).velocity.y - Constants.HOME_Y ) < Constants.SCROLL_STEP)
							((Boss) sentinel).velocity.y = Constants.HOME_Y;
						else
							((Boss) sentinel).velocity.y -= Constants.SCROLL_STEP;
					}
					else
					if (((Boss) sentinel).velocity.y < Constants.HOME_Y)
					{
						if (Math.abs( ((Boss) sentinel).velocity.y - Constants.HOME_Y ) < Constants.SCROLL_STEP)
							((Boss) sentinel).velocity.y = Constants.HOME_Y;
						else
							((Boss) sentinel).velocity.y += Constants.SCROLL_STEP;
					}
				}

				// Update effects and shift them by the sentinel's vertical speed.
				for (int i = 0; i < effects.length; i++)
				{
					// Effects drift with the sentinel's vertical speed so they stay in place on
					// screen.
					effects[i].update( engine.time, 0 );
					effects[i].position.y += ((Boss) sentinel).velocity.y;
				}

				sentinel.onTick();

				// Holding the first key starts the fire animation, but only at depth 40000 and
				// only if not already firing. The firing flag stops it from restarting every
				// frame. Otherwise the second key speeds the sentinel up, but only while its
				// vertical speed is above HUD_GAP.
				if (Engine.isKeyDown(131104))
				{
					// Start the fire animation once.
					if (sentinel.depth == 40000)
					{
						if (!sentinel.firing && sentinel.depth == 40000)
						{
							sentinel.firing = true;
							
							sentinel.setAnimation( 2 );
							sentinel.animator.play(4, 1, 1);
						}
					}
				}
				else if (Engine.isKeyDown(513) && ((Boss) sentinel).velocity.y > Constants.HUD_GAP)
				{
					sentinel.accelerate();
				}
				break;
		}

		endFrame();
	}

	/**
	 * Draws the scene.
	 *
	 * @param g Graphics object.
	 */
	public final void render(Graphics g)
	{
		// The background goes first and the effects last, so effects are drawn over everything
		// else.
		renderBackground(g);

		renderScenery( g);
		super.render( g);

		// Draw effects.
		for (int i = 0; i < effects.length; i++)
		{
			// Effects that are not playing are skipped. Positions are converted with
			// Engine.toWorld and offset by the camera.
			if (effects[i].playing)
				effects[i].render( g,
						Engine.toWorld(effects[i].position.x) - Engine.toWorld( cameraPos.x),
						Engine.toWorld(effects[i].position.y) - Engine.toWorld( cameraPos.y),
						3);
		}
	}

	public final void onResume()
	{
		super.onResume();
	}

	public final void onFinish()
	{
		super.onFinish();
	}

	public final void advance(int aKeypadState, long aTime)
	{
		// Input is ignored until the cutscene has finished.
		if (!engine.cutscene.isFinished())
			return;

		super.advance( aKeypadState, aTime );
	}

	public final void onEvent(int aEvent, long aData)
	{
		super.onEvent( aEvent, aData );
	}

	public final boolean usesCamera()
	{
		return true;
	}

	// Are we off the screen ? (Camera in this case).
	protected final boolean isOffscreen( SpawnPoint aItem)
	{
		// Only items above the camera's top edge count as off screen. Items below it never do.
		if (aItem.position.y < cameraPos.y)
			return true;

		return false;
	}

	public final void layoutHud()
	{
		// The camera is recomputed after the parent lays out the HUD, using the same formula as
		// loading step 8.
		super.layoutHud();
		
		// Position at top.
		cameraPos = new Point( viewWidth - screenWidth >> 1, Engine.toWorld( sentinel.position.y ) - (screenHeight - 35 ) + Engine.toWorld( Engine.div( Engine.mul( Constants.HOME_Y, sentinel.height ), Constants.HUD_GAP ) ) );
	}
}
