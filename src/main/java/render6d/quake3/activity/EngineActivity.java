/*
 * Shows the map named by the intent's "map" extra in a Quake3SurfaceView and sets up
 * hold-to-repeat controls for it. Each of eight buttons has one repeater Runnable.
 * ButtonTouchListener posts that repeater on handler when the button is pressed and removes it on
 * release. While posted, the repeater calls the matching engineView method and reposts itself
 * every repeatDelay ms. Back or onStop finishes the activity and releases the engine.
 */
package render6d.quake3.activity;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

public class EngineActivity extends Activity
{

   Quake3SurfaceView engineView;

   Button             leftButton            = null;
   Button             rightButton           = null;
   Button             forwardButton         = null;
   Button             backButton            = null;
   Button             upButton              = null;
   Button             downButton            = null;
   Button             rollRightButton       = null;
   Button             rollLeftButton        = null;

   /**
    * Created along with the activity on the main thread, so it is bound to that thread's Looper
    * and every repeater runs on the UI thread.
    */
   Handler            handler               = new Handler();
   int                repeatDelay           = 25;                  // in 1/1000
                                                                    // of a
                                                                    // second

   private SensorManager sensorManager;
   private Sensor        magnetometer;
   private Sensor        accelerometer;

   /**
    * Volatile, so values written by one thread are seen by readers on another without locking.
    */
   public static volatile float sensorRoll = 0f;
   public static volatile float sensorPitch = 0f;

   public static float   sensorYaw         = 0f;

   /**
    * These are built while the activity is constructed but read engineView and handler only when
    * run, so none may be posted before onCreate sets engineView.
    */
   Runnable           forwardRunnable       = new ForwardRepeater(this);
   Runnable           backRunnable          = new BackRepeater(this);
   Runnable           rightRunnable         = new RightRepeater(this);
   Runnable           leftRunnable          = new LeftRepeater(this);
   Runnable           upRunnable            = new UpRepeater(this);
   Runnable           downRunnable          = new DownRepeater(this);
   Runnable           rollRightRunnable     = new RollRightRepeater(this);
   Runnable           rollLeftRunnable      = new RollLeftRepeater(this);

   /** Called when the activity is first created. */

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
      this.magnetometer = sensorManager
               .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
      this.accelerometer = sensorManager
               .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

      // Hardware volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      // Requires the launching intent to carry a "map" extra, as MapItemClickListener sets it;
      // with no extras getExtras returns null and this line throws.
      String mapName = (String) getIntent().getExtras().get("map");
      engineView = new Quake3SurfaceView(this, mapName);

      // Every GL object the view obtains is wrapped through GlWrapperFactory.
      engineView.setGLWrapper(new GlWrapperFactory(this));
      setContentView(engineView);

      // the button row is built but never attached to the window
      LinearLayout buttons = new LinearLayout(this);
      leftButton = new Button(this);
      leftButton.setText("L");
      buttons.addView(leftButton);

      rightButton = new Button(this);
      rightButton.setText("R");
      buttons.addView(rightButton);

      upButton = new Button(this);
      upButton.setText("U");
      buttons.addView(upButton);

      downButton = new Button(this);
      downButton.setText("D");
      buttons.addView(downButton);

      forwardButton = new Button(this);
      forwardButton.setText("F");
      buttons.addView(forwardButton);

      backButton = new Button(this);
      backButton.setText("B");
      buttons.addView(backButton);

      rollRightButton = new Button(this);
      rollRightButton.setText("r+");
      buttons.addView(rollRightButton);

      rollLeftButton = new Button(this);
      rollLeftButton.setText("r-");
      buttons.addView(rollLeftButton);

      new ButtonClickListener(this);

      // One listener serves all eight buttons and tells them apart by reference.
      ButtonTouchListener touchListener = new ButtonTouchListener(this);
      backButton.setOnTouchListener(touchListener);
      forwardButton.setOnTouchListener(touchListener);
      leftButton.setOnTouchListener(touchListener);
      rightButton.setOnTouchListener(touchListener);
      upButton.setOnTouchListener(touchListener);
      downButton.setOnTouchListener(touchListener);
      rollRightButton.setOnTouchListener(touchListener);
      rollLeftButton.setOnTouchListener(touchListener);

   }

   @Override
   public boolean onKeyDown(int keycode, KeyEvent e)
   {
      switch (keycode)
      {

         case KeyEvent.KEYCODE_BACK:
            finish();
            // The Back path later reaches onStop too, which calls releaseEngine once more.
            engineView.releaseEngine();
            break;

      }

      return super.onKeyDown(keycode, e);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
   }


   @Override
   protected void onStop()
   {
      // Finishing on every stop means the activity is never resumed from the stopped state; a
      // later launch goes through onCreate and builds a new engine view.
      finish();
      engineView.releaseEngine();
      super.onStop();
   }
}
