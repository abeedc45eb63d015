/*
 * Runs an OpenGL ES game loop as a GLSurfaceView renderer. onDrawFrame steps through a state
 * machine: map loading, then model loading, then play, a dead state and a quit cleanup, with
 * frameCounter spreading the loading work over several frames. Touch handlers convert screen
 * coordinates into 512x512 HUD-layer units for the joystick and text widgets, and into bottom-up
 * screen pixels for the button quads; they then select weapons, request jumps or start auto-fire.
 * Joystick moves are queued by postEvent under eventLock and drained once per frame on the render
 * thread, which applies movement, jump arcs and gravity, clips against the map and zombies, and
 * caps the frame rate. Weapon models and the zombie array are static, so they outlive one engine
 * and are rebound to the current GL context while loading.
 */
package surreal.quake3.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.gallarel.stack.GlWrapper;
import render6d.engine.math.Vec3;
import render6d.quake3.activity.R;
import render6d.quake3.app.Quake3App;
import render6d.quake3.audio.AudioPlayer;
import render6d.quake3.buffer.RayLine;
import render6d.quake3.hud.FpsCounter;
import render6d.quake3.hud.CounterWidget;
import render6d.quake3.hud.ProgressBar;
import render6d.quake3.hud.SplashScreen;
import render6d.quake3.hud.TextLabel;
import render6d.quake3.hud.TextTexture;
import render6d.quake3.hud.TexturedQuad;
import render6d.quake3.hud.VirtualJoystick;
import render6d.quake3.hud.WidgetLayer;
import render6d.quake3.model.BspMap;
import render6d.quake3.model.weapon.AssaultRifle;
import render6d.quake3.model.weapon.Knife;
import render6d.quake3.model.weapon.Shotgun;
import render6d.quake3.model.weapon.Weapon;
import render6d.quake3.zombie.ZombieMonster;

public class GameEngine implements GLSurfaceView.Renderer
{
	
	/**
	 * The native library is loaded once, when the class initializes, so checkNeonVfpSupport is
	 * available to every instance.
	 */
	static
	{
		System.loadLibrary("quake3");
	}

	/**
	 * Seconds taken by the previous playing frame, computed as 1/fps after the cap; movement
	 * multiplies moveSpeed by it, giving 0.02 at 50 fps.
	 */
	public static float frameTime = 0.0f;
	/**
	 * Frames per second measured over the last playing frame, overwritten with targetFps whenever
	 * that frame was slept down to the cap.
	 */
	public static float fps = 0.0f;

	private GL10 glContext;

	/**
	 * Values for gameState; onDrawFrame branches on them, handleEvent sets stateDead and
	 * requestShutdown sets stateQuit.
	 */
	final int stateLoading = 0;
	final int stateAssets = 1;
	final int statePlaying = 2;
	final int stateDead = 3;
	final int stateQuit = 4;
	/**
	 * Moves to stateAssets when the map reports 100 percent or throws while loading, then to
	 * statePlaying on the seventh asset frame.
	 */
	int gameState = stateLoading;
	final boolean debugMode = false;

	long lastFrameTime = 0;

	Weapon currentWeapon = null;

	RayLine viewRay = null;
	Context context;
	ViewSource camera = null;
	BspRenderer world = null;

	int viewX = 0;
	int viewY = 0;

	Bitmap hudBitmap = null;
	Canvas hudCanvas = null;
	WidgetLayer hudRenderer;

	ProgressBar statusBar;
	
	TextTexture healthIcon;
	CounterWidget healthCounter;
	
	TexturedQuad ammoIcon;
	CounterWidget ammoCounter;

	TexturedQuad skullIcon; 
	
	TextLabel messageBar;
	
	FpsCounter fpsCounter;
	VirtualJoystick joystick;
	SplashScreen splashScreen;
	TexturedQuad fireButton;
	TexturedQuad jumpButton;
	TexturedQuad rifleButton;
	TexturedQuad shotgunButton;
	TexturedQuad knifeButton;
	TexturedQuad crosshair;

	/**
	 * Button and icon quads, drawn after the widget layer on every playing frame; setupHud clears
	 * and refills the list.
	 */
	Vector hudElements = new Vector();
	int fpsTextSize = 20;

	final boolean soundEnabled = true;
	public static AudioPlayer audioPlayer;

	
	/**
	 * Static so loadModels can create and load the models before an engine exists, and a later
	 * engine reuses them; the asset frames bind them to the current GL context.
	 */
	static Knife knifeModel = null;
	static AssaultRifle rifleModel = null;
	static Shotgun shotgunModel = null;

	TexturedQuad activeWeaponButton;
	/**
	 * Has six slots once loadModels runs, but only slot 0 is filled there; slot 0 is the template
	 * the others copy in the asset frames, and the quit cleanup keeps it while clearing the rest.
	 */
	static ZombieMonster[] zombies = null;

	HealthTracker healthTracker = null;

	/**
	 * A frame that runs faster than this sleeps for the difference between 1/targetFps and its own
	 * duration.
	 */
	public static int targetFps = 50;

	float fieldOfView = 60.0f;
	float nearPlane = 1.0f;
	float farPlane = 2000.0f;

	float screenWidth = 320;
	float screenHeight = 480;
	float aspectRatio = screenWidth / screenHeight;
	boolean paused = false;

	/**
	 * World units per second; one queued move covers moveSpeed * frameTime, so 233 * 0.02 = 4.66
	 * units at 50 fps.
	 */
	float moveSpeed = 233.0f;
	float jumpTime = 0;

	/**
	 * Time added per frame to the jump clock and the fall clock.
	 */
	public static float jumpStep = 0.03f;
	Vec3 cameraOffset = new Vec3();
	Vec3 tmpAccel = new Vec3();
	Vec3 tmpVelocity = new Vec3();
	Vec3 tmpPosition = new Vec3();
	Vec3 tmpTarget = new Vec3();

	/**
	 * Acceleration for the quadratic term of the fall; gravityVector supplies the linear term.
	 */
	public static Vec3 gravity = new Vec3(0.0f, -9.80f, 0.0f);
	public static boolean gravityEnabled = true;

	/**
	 * Camera position at the start of each movement step; clipping treats it as the starting
	 * point, and a move blocked by a zombie restores it.
	 */
	public static Vec3 eyePosition = new Vec3();

	public static void debugLog(String text)
	{
		android.util.Log.v("DEBUG", text);
	}

	native final int checkNeonVfpSupport();
	
	public static void initAudio(Context context)
	{
		// Replaces any earlier player; handleEvent type 3 plays sounds through it, so this must
		// run before such an event arrives.
		GameEngine.audioPlayer = new AudioPlayer(context);
	}

	/**
	 * Creates and loads each model that is still missing, using the application context and no GL
	 * context; a model that already exists is left alone. Only the first zombie is created here,
	 * and asset frame 5 creates and configures the other five.
	 */
	public static void loadModels()
	{

		if (GameEngine.knifeModel == null)
		{
			GameEngine.knifeModel = new Knife(Quake3App.getAppContext());
			GameEngine.knifeModel.loadModel();
		}

		if (GameEngine.rifleModel == null)
		{
			GameEngine.rifleModel = new AssaultRifle(
					Quake3App.getAppContext());
			GameEngine.rifleModel.loadModel();
		}

		if (GameEngine.shotgunModel == null)
		{

			GameEngine.shotgunModel = new Shotgun(Quake3App.getAppContext());
			GameEngine.shotgunModel.loadModel();
		}

		if (GameEngine.zombies == null)
		{
			GameEngine.zombies = new ZombieMonster[6];
			GameEngine.zombies[0] = new ZombieMonster(
					Quake3App.getAppContext());
			GameEngine.zombies[0].onCreate();

		}

	}

	/**
	 * The display size gives the HUD a size before onSurfaceChanged reports the real surface.
	 * onDrawFrame stays in the loading branch, showing the splash, until world is non-null.
	 */
	public GameEngine(Context context, String mapName)
	{
		this.context = context;
		this.random = new Random(System.currentTimeMillis());

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		new EngineInitThread(this, mapName).start();
	}

	/**
	 * Builds the HUD. One 512x512 widget layer is stretched over the whole screen for the splash,
	 * joystick, counters and text, and separate textured quads are used for buttons, icons and the
	 * crosshair. Widgets take positions in layer units, so screen pixels are scaled by
	 * 512/screenWidth or 512/screenHeight; quads take screen pixels, with y measured from the
	 * bottom edge.
	 */
	private void setupHud(GL10 gl)
	{
		// During play the widgets hold the game's state and wiring (health, ammo, the selected
		// weapon), so they are kept, and the splash is not shown again.
		if (gameState == statePlaying || gameState == stateDead)
		{
			return;
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Size of the jump and weapon buttons. Densities other than the four tested keep 64 pixels
		// and a top offset of 0; layerTop is used only for the fps counter.
		int layerWidth = 64;
		int layerHeight = 64;
		int layerTop = 0;

		// Button size and HUD offset depend on the screen density.
		if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH)
		{
			layerTop = 0;
			layerWidth = 84;
			layerHeight = 84;

		} else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
		{
			layerTop = 12;
			layerWidth = 58;
			layerHeight = 58;
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_LOW)
		{
			layerTop = 12;
			layerWidth = 42;
			layerHeight = 42;
		}
		else if( dm.densityDpi == DisplayMetrics.DENSITY_XHIGH)
		{
			layerTop = 0;
			layerWidth = 84;
			layerHeight = 84;
		}
		
		Log.v("DEBUG", "layerWidth:" + layerWidth + ", density:" + dm.densityDpi);
		
		// RGB_565 has no alpha channel; the layer is drawn without blending during loading and
		// switched to blending on the last asset frame.
		hudBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
		System.out.println("bitmap dimensions: " + hudBitmap.getWidth() + " , "
				+ hudBitmap.getHeight());
		hudCanvas = new Canvas(hudBitmap);

		hudRenderer = new WidgetLayer(gl, context, screenWidth, screenHeight);
		hudRenderer.setBitmap(hudBitmap);
		hudRenderer.setCanvas(hudCanvas);

		hudRenderer.posX = 0;
		hudRenderer.posY = 0;
		hudRenderer.quadWidth = (int) screenWidth;
		hudRenderer.quadHeight = (int) screenHeight;
		hudRenderer.initBuffers();
		hudRenderer.setBlend(false);
		hudRenderer.disableEtc1();

		
		
		splashScreen = new SplashScreen(context);
		splashScreen.setBounds(0, 0, 512, 512);
		splashScreen.setText("loading map....hold on...");

		skullIcon = new TextTexture(gl, context, screenWidth, screenHeight, "icons/skull_1.png");
		// Ten pixels from the left and 40 pixels below the top edge, because quad y counts up from
		// the bottom.
		skullIcon.setPosition(10,(int)( screenHeight - 40));
		skullIcon.buildQuad();

	
		
		statusBar = new ProgressBar(context);
		// HUD widgets are laid out on a 512x512 layer
		statusBar.setBounds(   
				(int)( (10 + skullIcon.width + 10) *512.0f/ screenWidth),
				(int)( 20*512.0f  /screenHeight),
				-1,
				-1);

		fpsCounter = new FpsCounter(fpsTextSize);
		fpsCounter.setBounds(10, (int)( layerTop + 40 + skullIcon.height ), 512, 512);

		
		
		joystick = new VirtualJoystick(context);
		// The joystick uses fixed layer units, so its screen position scales with the surface
		// size.
		joystick.setBounds(410, 256, 512, 512);

		Bitmap bmpFire = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.button_fire);
		android.util.Log.v("DEBUG", "bmpFire - Width:" + bmpFire.getWidth()
				+ ", bmpFire.height:" + bmpFire.getHeight());
		fireButton = new TexturedQuad(gl, context, screenWidth, screenHeight,
				bmpFire, bmpFire);
		// The fire button sits one eighth of the screen width from the left edge and 30 pixels
		// above the bottom.
		int tx = ((int) screenWidth / 4) / 2;
		fireButton.setPosition(tx, 30);
		fireButton.buildQuad();

		// The jump button is placed flush with the right edge, at x = screenWidth minus its width.
		tx = (int) screenWidth;
		Bitmap bmpJump = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.jump);
		jumpButton = new TexturedQuad(gl, context, screenWidth, screenHeight,
				bmpJump, bmpJump);
		jumpButton.setSize(layerWidth, layerHeight);
		tx -= (int) jumpButton.width;
		jumpButton.setPosition(tx, 0);
		jumpButton.buildQuad();

		Bitmap bmpSelection = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.sel);

		Bitmap bmpW1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ak47);
		rifleButton = new TexturedQuad(gl, context, screenWidth, screenHeight,
				bmpW1, bmpSelection);
		rifleButton.setSize(layerWidth, layerHeight);
		// Weapon buttons are centred as a row. For example, on a 480 px screen with 84 px buttons
		// the rifle is at 240 + 126 - 84 = 282, the shotgun at 198 and the knife at 114, so the
		// row spans 114 to 366 around 240.
		tx = (int) screenWidth / 2;
		tx += ((3 * (int) rifleButton.width) / 2);
		tx -= (int) rifleButton.width;
		rifleButton.setPosition(tx, 0);
		rifleButton.buildQuad();

		bmpW1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.shotguns);
		shotgunButton = new TexturedQuad(gl, context, screenWidth,
				screenHeight, bmpW1, bmpSelection);
		shotgunButton.setSize(layerWidth, layerHeight);
		tx -= (int) shotgunButton.width;
		shotgunButton.setPosition(tx, 0);
		shotgunButton.buildQuad();

		bmpW1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.knife);
		knifeButton = new TexturedQuad(gl, context, screenWidth, screenHeight,
				bmpW1, bmpSelection);
		knifeButton.setSize(layerWidth, layerHeight);
		tx -= (int) knifeButton.width;
		knifeButton.setPosition(tx, 00);
		knifeButton.buildQuad();

		healthIcon = new TextTexture(gl, context, screenWidth, screenHeight, "icons/health.png");
		int targetX = (int)  (screenWidth - 100);
		int targetY = (int) ( screenHeight   - 40  );
		healthIcon.setPosition( targetX , targetY  );
		healthIcon.buildQuad();

		healthCounter = new CounterWidget(context);
		// The health counter starts 2 px right of the health icon; both coordinates are converted
		// to layer units.
		targetX = (int) ((targetX + healthIcon.width + 2.0f )*  512.0f/ screenWidth);
		targetY = (int) ( 21  *512.0f  /screenHeight);
		
		healthCounter.setBounds( targetX, targetY, -1, -1 );		
		healthCounter.setValue(100);

		ammoIcon = new TextTexture(gl, context, screenWidth, screenHeight, "icons/ammo.png");
		targetX = (int)  (screenWidth - 100);
		// The ammo icon is stacked above the health icon, one icon height plus 10 px higher.
		targetY  = (int)  (screenHeight -40 - healthIcon.height - 10);
		ammoIcon.setPosition( targetX , targetY );
		ammoIcon.buildQuad();
		
		
	

		ammoCounter = new CounterWidget(context);
		targetX = (int)( (targetX + 30 ) * 512.0f/ screenWidth );
		targetY = (int) ( ( 44.0f + healthIcon.height )*  512.0f  /screenHeight);
		
		ammoCounter.setBounds( targetX, targetY, -1, -1 );
		ammoCounter.setValue(100);
		
		messageBar = new TextLabel();
		// The message bar starts at the middle of the layer, on the same row as the status bar.
		messageBar.setBounds(256,statusBar.y ,512, 512);
		messageBar.setText("...");

		Bitmap bmpCrosshair = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.crosshair_6);
		crosshair = new TexturedQuad(gl, context, screenWidth, screenHeight,
				bmpCrosshair, BitmapFactory.decodeResource(
						context.getResources(), R.drawable.crosshair_6));
		// The crosshair is centred on the screen by subtracting half its size from the screen
		// centre.
		targetX = (int) ( screenWidth/2.0f- crosshair.width/2.0f);
		targetY  = (int) ( screenHeight /2.0f - crosshair.height/2.0f);
		crosshair.setPosition( targetX, targetY );
		crosshair.buildQuad();

		// The quads of an earlier call are dropped, so only these are drawn.
		hudElements.clear();
		hudElements.add(fireButton);
		hudElements.add(jumpButton);
		hudElements.add(rifleButton);
		hudElements.add(shotgunButton);
		hudElements.add(knifeButton);
		hudElements.add(crosshair);
		hudElements.add(healthIcon);
		hudElements.add( ammoIcon);
		hudElements.add(skullIcon);
	
		// Until asset frame 6 swaps in the gameplay widgets, the splash is the only widget on the
		// layer.
		hudRenderer.addWidget(splashScreen);

	}

	/**
	 * Incremented at the end of every onDrawFrame; the loading branches reset it to schedule one
	 * step per frame.
	 */
	public int frameCounter = 0;
	/**
	 * Proposed position for this frame. Movement, jump and gravity write to it before clipping
	 * decides whether the camera moves there.
	 */
	Vec3 playerPosition = new Vec3();
	Vec3 playerMove = new Vec3();
	/**
	 * Refreshed from the map clip after each unblocked move. A jump can be requested only while
	 * this is true, and gravity applies only while it is false.
	 */
	boolean onGround = false;

	boolean attacking = false;
	/**
	 * Counts every applyShot call, hit or miss, and picks the damage amount.
	 */
	int shotCount = 0;

	/**
	 * Requires zombies and every element to be non-null. The zombie passed as self is never
	 * tested against itself.
	 */
	static public boolean isBlockedByZombie(Vec3 pos, Vec3 dir,
			ZombieMonster self)
	{
		boolean result = false;
		// Per-axis reciprocals for the hit box ray test; a zero direction component yields an
		// infinite reciprocal, since this is float division.
		Vec3 inverse = new Vec3(1.0f / dir.x, 1.0f / dir.y, 1.0f / dir.z);

		for (int i = 0; i < zombies.length; i++)
		{
			if (zombies[i] != self)
			{
				float hit = zombies[i].getHitBox().intersectRay(pos, dir,
						inverse);
				// A return of -1 means no hit. Any hit closer than 50 units along the ray blocks,
				// and the loop stops at the first one.
				if (hit != -1.0f && hit < 50.0f)
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Offers the touch to the joystick first, in layer units; a result of 0 is returned unchanged
	 * and no button is tested. A negative result also tests the fire button with y flipped to the
	 * bottom-up axis, and a hit there starts auto-aim. Knife, rifle, shotgun and jump are then
	 * tested in that order, and every path from a non-zero joystick result returns -1.
	 */
	public final int handleTouchDown(float x, float y)
	{
		int hit = 0;
		

		float down_x = x ;
		float down_y = y;

		int layerX  =  (int) (x * 512.0f / screenWidth);
		int layerY = (int) (y* 512.0f / screenHeight);
		
		int result = joystick.press(layerX, layerY);

		if (result != 0)
		{

			if (result < 0)
			{

				// buttons use a bottom-up y axis
				x = down_x;
				y = screenHeight - down_y;

				hit = fireButton.hitTest(x, y);
				if (hit > 0)
				{
					AutoAimTask shottyTask = new AutoAimTask(this);
					// A task is scheduled only while shootTimer is null: it runs first after 100
					// ms, then every 70 ms.
					if (shootTimer == null)
					{
						shootTimer = new Timer();
						shootTimer.schedule(shottyTask, 100, 70);
					}
					return -1;
				}

			}

			hit = knifeButton.hitTest(x, y);
			if (hit > 0)
			{
				// The weapon changes only if a different weapon is active; the highlight below
				// moves in either case.
				if (currentWeapon != null
						&& !(currentWeapon instanceof Knife))
				{
					currentWeapon.unequip();
					currentWeapon = knifeModel;
					knifeModel.equip();
				}

				// The old button loses its selection texture and the new one gets it, so the
				// highlight follows the selected weapon.
				activeWeaponButton.setSecondTexture(false);

				activeWeaponButton = knifeButton;
				activeWeaponButton.setSecondTexture(true);

				// While dead, the message is not overwritten, so the death text stays visible.
				if (gameState != stateDead)
				{
					messageBar.setText("slice em...");
				}
				result = -1;
			} else
			{
				hit = rifleButton.hitTest(x, y);
				if (hit > 0)
				{
					if (!(currentWeapon instanceof AssaultRifle))
					{
						currentWeapon = rifleModel;
						rifleModel.equip();
					}

					activeWeaponButton.setSecondTexture(false);

					activeWeaponButton = rifleButton;
					activeWeaponButton.setSecondTexture(true);

					if (gameState != stateDead)
					{
						messageBar.setText("long range weapon.");
					}
					result = -1;
				} else
				{
					hit = shotgunButton.hitTest(x, y);
					if (hit > 0)
					{
						if (!(currentWeapon instanceof Shotgun))
						{
							currentWeapon = shotgunModel;
							currentWeapon.equip();
						}

						activeWeaponButton.setSecondTexture(false);

						activeWeaponButton = shotgunButton;
						activeWeaponButton.setSecondTexture(true);

						if (gameState != stateDead)
						{
							messageBar.setText("short range weapon.");
						}

						result = -1;
					} else
					{
						hit = jumpButton.hitTest(x, y);
						if (hit > 0)
						{
							// jumpPending is only set when onGround, i.e. isGrounded() returned
							// true, so a jump cannot start mid-air.
							if (onGround)
							{
								jumpPending = true;
							}
							result = -1;
						} else
						{
							// A touch outside every button still counts as handled.
							result = -1;
						}
					}
				}
			}
		}

		return result;
	}

	public final void pitchCamera(float angle)
	{
		this.camera.pitch(glContext, angle);
	}

	/**
	 * Runs on the touch side, while onDrawFrame drains the same queue under this lock; each frame
	 * uses only the first queued event and discards the rest.
	 */
	public final void postEvent(int evt)
	{

		synchronized (eventLock)
		{
			eventQueue.add(Integer.valueOf(evt));
		}

	}

	public final void handleEvent(int type, Object data)
	{
		String msg = null;

		switch (type)
		{
		case 0:
			// The player died: play stops consuming movement and drawing the weapon, and the
			// message moves to layer y 100.
			gameState = stateDead;

			messageBar.measure();
			messageBar.y = 100;
			messageBar.setText(" You Died !!!");
			break;

		case 2:

			// Recounts dead zombies on every report. With 6 zombies and 2 dead, the bar shows
			// "Zombies killed 2/6"; at 6 of 6 the second check replaces that text.
			int total = 0;
			for (int i = 0; i < zombies.length; i++)
			{
				if (zombies[i].isDead() == true)
				{
					total++;
				}
			}

			if (total > 0)
			{
				this.messageBar.setText("Zombies killed " + total + "/"
						+ zombies.length);
			}

			if (total == zombies.length)
			{
				this.messageBar.setText("Arena secured!!!");
			}

			android.util.Log.v("DEBUG", "zombies killed = " + total);

			break;

		case 3:
			// The event data must be the sound name as a String; the cast throws otherwise.
			msg = (String) data;
			audioPlayer.playSound(msg);
			break;

		default:
			break;
		}

	}

	/**
	 * Damages at most one zombie: the first in array order that is not in state 11 and is closer
	 * than 50 units to eye. Within 63 vertical units the height difference is ignored, so the
	 * distance is horizontal. Damage is 25 when shotCount is a multiple of 4 and 9 otherwise, so
	 * the fourth call deals 25 whether or not the earlier three hit.
	 */
	public final void applyShot(Vec3 eye)
	{
		shotCount++;
		Vec3 dif = new Vec3();
		for (int i = 0; i < zombies.length; i++)
		{
			if (zombies[i].getState() != 11)
			{
				Vec3 enemy = new Vec3(zombies[i].getPosition());
				if (Math.abs(enemy.y - eye.y) < 63)
				{
					enemy.y = eye.y;
				}

				Vec3.subtract(eye, enemy, dif);
				float d = dif.length();

				if (d < 50.0f)
				{

					// every fourth hit does heavy damage
					if (shotCount % 4 == 0)
					{
						zombies[i].takeDamage(25);
					} else
					{
						zombies[i].takeDamage(9);
					}

					// The status bar shows the health of the zombie just hit.
					statusBar.setValue(zombies[i].getHealth());
					break;
				}
			}

		}

	}

	/**
	 * Clears the button highlights but leaves the joystick untouched, unlike handleTouchUp.
	 */
	public final int releaseTouch()
	{

		fireButton.clearHit();
		jumpButton.clearHit();
		rifleButton.clearHit();
		shotgunButton.clearHit();
		knifeButton.clearHit();
		lastTouchTime = 0;
		return -1;
	}

	long lastTouchTime = 0;

	public final int handleTouchUp(float x, float y)
	{
		
		int layerX = (int) (x * 512.0f / screenWidth);
		int layerY = (int) (y * 512.0f / screenHeight);
		joystick.release(layerX, layerY);

		fireButton.clearHit();
		jumpButton.clearHit();
		rifleButton.clearHit();
		shotgunButton.clearHit();
		knifeButton.clearHit();
		lastTouchTime = 0;

		return -1;
	}

	/**
	 * Returns the joystick direction. Directions 1 to 4 are also queued as movement: in
	 * onDrawFrame, 1 moves along the camera's right vector, 2 against it, 3 against the view
	 * direction and 4 along it. Direction 5 is returned without an event, and any other value
	 * gives -1.
	 */
	public final int dragJoystick(float x, float y)
	{
		int result = 1;

		// The layer coordinates are truncated to whole units before being passed on as floats.
		float tx = (int) (x * 512.0f / screenWidth);
		float ty = (int) (y * 512.0f / screenHeight);

		switch (joystick.updateDirection(tx, ty))
		{

		case 1:
			postEvent(1);
			break;
		case 2:
			postEvent(2);
			result = 2;
			break;
		case 3:
			postEvent(3);
			result = 3;
			break;
		case 4:
			postEvent(4);
			result = 4;
			break;
		case 5:
			result = 5;
			break;
		default:
			result = -1;
			break;

		}

		return result;
	}

	/**
	 * Turning is ignored until the camera exists.
	 */
	public final void yawCamera(float angle)
	{
		if (this.camera != null)
		{
			this.camera.yaw(this.glContext, angle);
		}
	}

	final int phaseIdle = 0;
	final int phaseLoad = 1;
	final int phaseReady = 2;

	Random random = null;

	/**
	 * Uses the same layer conversion as handleTouchUp, but returns the joystick's result and
	 * leaves the button highlights alone.
	 */
	public final int releaseJoystick(float x, float y)
	{
		int tx;
		int ty;

		tx = (int) (x * 512.0f / screenWidth);
		ty = (int) (y * 512.0f / screenHeight);
		int result = joystick.release(tx, ty);

		return result;
	}

	/**
	 * The next onDrawFrame enters the quit branch, so cleanup runs on the render thread.
	 */
	public final void requestShutdown()
	{
		gameState = stateQuit;
	}

	public final void rollCamera(float angle)
	{
		this.camera.roll(this.glContext, angle);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{

		// 0xff << 24 is 0xff000000, opaque black in ARGB; the HUD bitmap is cleared every frame
		// before widgets draw into it.
		hudCanvas.drawColor(0xff << 8 * 3);

		if (gameState == stateLoading)
		{
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			
			hudRenderer.draw(gl);
			
			if (this.world != null)
			{

				// The map loads on the frame where frameCounter is 1. Spawn 0 is written into
				// cameraOffset, raised by 80 units, and becomes the camera, eye and player
				// position.
				if (frameCounter == 1)
				{
					this.world.setGl(gl);
					this.world.load();
					this.world.getSpawnAngle(0, cameraOffset);

					cameraOffset.addInPlace(new Vec3(0.0f, 80.0f, 0.0f));
					camera.setPosition(cameraOffset, glContext);

					GameEngine.eyePosition.copy(camera.getPosition());
					
					this.playerPosition.copy(camera.getPosition());
					this.world.updateVisibility();
				} else if (frameCounter > 1)
				{
					int progress = 0;
					try
					{
						progress = this.world.loadProgress(gl);
						if (frameCounter == 2)
						{
							this.splashScreen.setText("loading textures...");
						}

						if (progress == 100)
						{
							gameState = stateAssets;
							this.frameCounter = -1;
						}

					} catch (Exception e)
					{
						e.printStackTrace();
						// The textures not loaded stay unbound; the models still load before play.
						gameState = stateAssets;
						this.frameCounter = -1;

					}
				}
			} else
			{
				// Until the init thread has built the world, each frame ends with frameCounter 1,
				// so the map loads on the first frame that has it.
				this.frameCounter = 0;
			}

		}
		else
		if (gameState == stateAssets)
		{

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			// one loading step per frame so the progress text gets drawn
			if (frameCounter == 0)
			{
				
				splashScreen.setText("loading models (1/3)...");
				hudRenderer.draw(gl);
				
				
			} else if (frameCounter == 1)
			{
				hudRenderer.draw(gl);
				android.util.Log.v("DEBUG", "loading model (1/3)...");
				// The model may already exist from loadModels or from an earlier engine; either
				// way it is rebound to this context and engine.
				if (GameEngine.knifeModel == null)
				{
					GameEngine.knifeModel = new Knife(
							context);
				}

				GameEngine.knifeModel.setContext(context);
				GameEngine.knifeModel.bindGl(gl);
				GameEngine.knifeModel.setEngine(this);
				GameEngine.knifeModel.buildModel();
			} else if (frameCounter == 2)
			{
				splashScreen.setText("loading models (2/3)...");
				hudRenderer.draw(gl);					
			}
			else if (frameCounter == 3)
			{
				hudRenderer.draw(gl);

				android.util.Log.v("DEBUG", "loading model (2/3)...");
				if (GameEngine.rifleModel == null)
				{
					GameEngine.rifleModel = new AssaultRifle(
							context);
				}

				GameEngine.rifleModel.setContext(context);
				GameEngine.rifleModel.bindGl(gl);

				GameEngine.rifleModel.setEngine(this);
				GameEngine.rifleModel.buildModel();
				GameEngine.rifleModel.initAnimations();
				GameEngine.rifleModel.finishLoading();
			} else if (frameCounter == 4)
			{
				splashScreen.setText("loading models (3/3)...");
				hudRenderer.draw(gl);

			}
			else if (frameCounter == 5)
			{

				hudRenderer.draw(gl);
				android.util.Log.v("DEBUG", "loading model (3/3)...");
				if (GameEngine.shotgunModel == null)
				{
					GameEngine.shotgunModel = new Shotgun(
							context);
				}

				GameEngine.shotgunModel.setContext(context);
				GameEngine.shotgunModel.setEngine(this);

				GameEngine.shotgunModel.bindGl(gl);
				GameEngine.shotgunModel.buildModel();
				GameEngine.shotgunModel.initAnimations();
				GameEngine.shotgunModel.finishLoading();

				this.healthTracker = new HealthTracker(this.healthCounter, this);


				// If loadModels never ran, zombies stays null: no zombies are created and viewRay
				// is not built.
				if (GameEngine.zombies != null)
				{
					for (int i = 0; i < GameEngine.zombies.length; i++)
					{

						if (GameEngine.zombies[i] == null)
						{
							GameEngine.zombies[i] = new ZombieMonster(
									context);
						}

						GameEngine.zombies[i].bindGl(gl);

						if (i == 0)
						{
							GameEngine.zombies[i].reset();
						} else
						{
							GameEngine.zombies[i]
									.copyFrom(GameEngine.zombies[0]);
						}

						GameEngine.zombies[i].setTarget(healthTracker);

						GameEngine.zombies[i].bindLevel(this.world,
								this);

						// Spawn points cycle over 1 to 5, since 0 is the player's: zombies 0 to 5
						// get 2, 3, 4, 5, 1 and 2, so the first and last share a spawn.
						int spawnNr = (i + 1) % 5 + 1;
						this.world.getSpawnAngle(spawnNr,
								GameEngine.zombies[i].getLocation());
						GameEngine.zombies[i]
								.moveTo(GameEngine.zombies[i]
										.getLocation());
						GameEngine.zombies[i].startIdleAnim();

						// The view ray buffers are built only once, on the first zombie, from the
						// camera position set during map loading.
						if (i == 0)
						{
							statusBar.setValue(GameEngine.zombies[i]
									.getHealth());
							this.viewRay = new RayLine(
									context, gl, this.world, camera
											.getPosition(),
									camera.getViewDir());
							this.viewRay.uploadBuffers();
						}

					}
				}

			} else if (frameCounter == 6)
			{
				// Frame 6 replaces the splash with the gameplay widgets, turns on blending and
				// reloads the layer texture before the rifle becomes the starting weapon.
				hudRenderer.removeWidget(splashScreen);
				hudRenderer.addWidget(joystick);
				hudRenderer.addWidget(fpsCounter);
				hudRenderer.addWidget(statusBar);
				hudRenderer.addWidget(healthCounter);
				hudRenderer.addWidget(ammoCounter);
				hudRenderer.addWidget(messageBar );
				
				
				hudRenderer.setBlend(true);
				hudRenderer.disableEtc1();
				hudRenderer.reloadTexture(gl);
				// Dropping the splash is harmless because setupHud returns early from now on.
				this.splashScreen = null;
				System.gc();
				hudCanvas.drawColor(0xff << 8 * 3);
				
				currentWeapon = rifleModel;
				currentWeapon.equip();

				activeWeaponButton = rifleButton;
				activeWeaponButton .setSecondTexture(true);
				
				gameState = statePlaying;
			}

		} else if( gameState == statePlaying || gameState == stateDead )
		{
			// On the first playing frame this makes the fps interval span only this frame's own
			// work.
			if (this.lastFrameTime == 0)
			{
				lastFrameTime = SystemClock.elapsedRealtime();
			}

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			
			this.world.render(gl);

			if (GameEngine.zombies != null)
			{
				for (int i = 0; i < GameEngine.zombies.length; i++)
				{
					// Only zombies in clusters visible from the player's cluster are drawn.
					if (this.world.getMap().isClusterVisible(
							this.world.getCluster(),
							GameEngine.zombies[i]
									.getCluster()))
					{
						GameEngine.zombies[i].draw(gl);
					}
				}
			}

			
			if( gameState !=  stateDead )
			{
				this.currentWeapon.draw(gl);
			}
			
			hudRenderer.draw(gl);

			for (final Object element : hudElements)
			{
				TexturedQuad face = (TexturedQuad) element;
				face.draw(gl);
			}

			ammoCounter.setValue( this.currentWeapon.getAmmo());

			// Rebinds the world's texture so the binding is current after the HUD draws.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.world.getBoundTexture());

			GameEngine.eyePosition = camera.getPosition();

			synchronized (eventLock)
			{
				// While dead, queued events stay in the queue and are not applied.
				if (eventQueue.size() > 0 && gameState != stateDead)
				{

					int moveEvent = -1;
					Integer val = ((Integer) eventQueue.elementAt(0));
					moveEvent = val.intValue();
					eventQueue.removeAllElements();

					if (camera != null)
					{
						Vec3 dest = this.playerPosition;
						float speed = moveSpeed * frameTime;
						Vec3 direction = null;

						// Events 2 and 3 move backwards; events 3 and 4 use the view direction and
						// the others use the right vector.
						if (moveEvent == 3 || moveEvent == 2)
						{
							speed = speed * -1;
						}

						if (moveEvent != 3 && moveEvent != 4)
						{
							direction = camera.getRightVector();
						} else
						{
							direction = camera.getViewDir();
						}

						// at the moment, there's no swimming allowed, so turn
						// off
						// height motion.
						float op = direction.y;
						Vec3 hedge = tmpOffset;
						Vec3.scale(this.upVector, op, hedge);
						Vec3.subtract(direction, hedge, tmpDirection);
						tmpDirection.normalize();

						float[] vv = tmpDirection.toArray();
						float dx = speed * vv[0];
						float dy = speed * vv[1];
						float dz = speed * vv[2];

						tmpPosition.x = dx + dest.x;
						tmpPosition.y = dest.y + dy;
						tmpPosition.z = dz + dest.z;

						this.playerPosition.copy(tmpPosition);
					}
				} 
			}
			// lame jump code
			if (jumpPending)
			{
				Vec3 lift = tmpVelocity;
				Vec3.scale(jumpVelocity, 0.5f * jumpElapsed * jumpElapsed,
						lift);
				lift.addInPlace(jumpPeak.scaled(jumpElapsed));
				Vec3.add(this.playerPosition, lift, jumpOffset);
				this.playerPosition.copy(jumpOffset);

				jumpElapsed += jumpStep;
				if (jumpElapsed >= 0.7f)
				{
					jumpPending = false;
					jumpElapsed = 0.0f;
					onGround = false;

				}

			} else if (onGround == false && GameEngine.gravityEnabled)
			{
				// The fall uses the same formula with gravity and gravityVector. At t = 0.03 the
				// step is -9.8 * 0.5 * 0.0009 - 20.5 * 0.03 ≈ -0.62 units, and it grows as
				// jumpTime advances.
				float t = jumpTime;

				if (t == 0.0f)
				{
					t += jumpStep;
				}

				Vec3 fall = tmpVelocity;
				Vec3.scale(gravity, 0.5f * t * t, fall);
				Vec3.add(fall, gravityVector.scaled(t), fall);
				Vec3.add(this.playerPosition, fall, jumpOffset);
				this.playerPosition.copy(jumpOffset);

				jumpTime += jumpStep;
			}

			// Clipping and the zombie check run only when the proposed position differs from the
			// starting one.
			if (!GameEngine.eyePosition.equalsVec(this.playerPosition))
			{
				this.playerPosition.copy(this.world.playerClip.clipMove(
						GameEngine.eyePosition, this.playerPosition));

				boolean blocked = false;

				Vec3 dif = new Vec3();
				if (GameEngine.zombies != null)
				{
					for (int i = 0; i < GameEngine.zombies.length; i++)
					{
						if (GameEngine.zombies[i].getState() != 11)
						{
							Vec3 enemy = new Vec3(GameEngine.zombies[i]
									.getPosition());
							// Zombies within 63 units of height count at the player's height, and
							// one closer than 30 units cancels the whole move.
							if (Math.abs(enemy.y - this.playerPosition.y) < 63)
							{

								enemy.y = this.playerPosition.y;
							}

							Vec3.subtract(this.playerPosition, enemy, dif);

							float d = dif.length();
							if (d < 30)
							{
								blocked = true;
								this.playerPosition
										.copy(GameEngine.eyePosition);
								break;
							}
						}
					}
				}

				if (!blocked)
				{
					this.onGround = this.world.playerClip.isGrounded();
					if (onGround)
					{
						// Being on the ground resets the fall clock, so the next fall starts
						// slowly again.
						jumpTime = jumpStep;
					}
					camera.setPosition(this.playerPosition,
							this.glContext);
					this.world.updateVisibility();
					this.healthTracker
							.playerCluster = this.world.getCluster();
				}
			}

			long now = SystemClock.elapsedRealtime();
			// A 10 ms frame gives 100 fps, so it sleeps (0.02 - 0.01) * 1000 = 10 ms and records
			// 50. A 0 ms interval gives an infinite float, which sleeps the full 20 ms.
			fps = 1000.0f / ((now - this.lastFrameTime));

			// cap the frame rate at targetFps
			if (fps > GameEngine.targetFps)
			{
				float delta = 1.0f / GameEngine.targetFps - 1.0f / fps;
				long tt = (long) (delta * 1000.0f);
				try
				{
					Thread.sleep(tt);
					fps = GameEngine.targetFps;
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			frameTime = 1.0f / fps;

			// update animation speeds
			if (GameEngine.zombies != null)
			{
				for (int i = 0; i < GameEngine.zombies.length; i++)
				{
					// Zombie animations are scaled by the measured frame rate, which is capped at
					// targetFps unless the sleep was interrupted.
					GameEngine.zombies[i].setAnimSpeed(fps);

				}
			}

			this.currentWeapon.update(fps);

			this.fpsCounter.setFps(fps);

			lastFrameTime = SystemClock.elapsedRealtime();
		}else if(  gameState  ==  stateQuit )
		{

			// clean up
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			
			// Runs on every frame while in the quit state. Zombie 0 is stopped but kept as the
			// template for a later engine, and the other slots are cleared for the asset frames to
			// recreate.
			GameEngine.rifleModel.release();
			GameEngine.knifeModel.release();
			GameEngine.shotgunModel.release();

			if (GameEngine.zombies != null)
			{
				for (int i = 0; i < GameEngine.zombies.length; i++)
				{
					System.out.println("zombie :" + GameEngine.zombies[i]);
					if (GameEngine.zombies[i] != null)
					{
						GameEngine.zombies[i].stop();
					}

				}
			}

			if (GameEngine.zombies != null)
			{
				for (int i = 1; i < GameEngine.zombies.length; i++)
				{
					GameEngine.zombies[i] = null;
				}
			}

			this.world.unload();
		}

		frameCounter++;
	}

	Vec3 jumpOffset = new Vec3();
	/**
	 * The linear term of the fall, multiplied by jumpTime.
	 */
	Vec3 gravityVector = new Vec3(0.0f, -20.5f, 0.0f);
	/**
	 * The quadratic and linear terms of the jump arc, multiplied by 0.5 * jumpElapsed² and
	 * jumpElapsed respectively.
	 */
	Vec3 jumpVelocity = new Vec3(0.0f, 35.0f, 0.0f);
	Vec3 jumpPeak = new Vec3(0.0f, 10.0f, 0.0f);

	float jumpElapsed = 0.0f;
	boolean jumpPending = false;
	/**
	 * Holds Integer move events from postEvent; it is read and written only under eventLock.
	 */
	Vector eventQueue = new Vector();
	Object eventLock = new Object();

	/**
	 * Used to strip the vertical component of a movement direction.
	 */
	Vec3 upVector = new Vec3(0.0f, 1.0f, 0.0f);
	Vec3 tmpOffset = new Vec3();
	Vec3 tmpDirection = new Vec3();
	Timer shootTimer = null;

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		// The aspect ratio comes from the real surface; the projection uses a 60-degree field of
		// view, a near plane of 1 and a far plane of 2000.
		aspectRatio = screenWidth / screenHeight;
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION); // select the projection matrix
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, fieldOfView, aspectRatio, nearPlane, farPlane);
		
		// Until play starts, the HUD is rebuilt with the new size because all widget positions
		// derive from screenWidth and screenHeight.
		this.setupHud(gl);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1);

		gl.glEnable(GL10.GL_DEPTH_TEST); // enables the depth buffer
		gl.glEnable(GL10.GL_CULL_FACE);

		// Front faces are culled, so with the default counter-clockwise front-face winding only
		// clockwise triangles are drawn.
		gl.glCullFace(GL10.GL_FRONT);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glMatrixMode(GL10.GL_PROJECTION); // select the projection matrix
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, fieldOfView, aspectRatio, nearPlane, farPlane);

		// The GL object must be a GlWrapper, or this cast throws; the camera calls are given this
		// wrapper.
		this.glContext = (GlWrapper) gl;
		BspMap.useSdcard = false;

		this.setupHud(gl);
		
	}

	long touchDown;

}
