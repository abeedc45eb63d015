/*
 * Drives the shotgun Ms3d weapon through a five-value state. A shot from idle runs the span
 * 90–101. onAnimEnd then re-poses the model and returns to idle. A reload chains three spans,
 * 11–26, 27–54 and 55–90. onAnimEnd advances each phase to the next, so the state sequence is
 * loadStart, insertMid, loadEnd, idle. onFrame supplies the fire, insert and pump sounds at frames
 * inside these spans. beginRender and endRender bracket drawing around the model matrix set in
 * initModel.
 */
package render6d.quake3.model.weapon;

import android.content.Context;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import surreal.quake3.engine.GameEngine;

public final class Shotgun extends Weapon {
    public Shotgun(Context pContext) {
        super(pContext);
    }
    int state = 0;
    final int totalFrames  = 196;
    float baseSpeed = 1.5f;
    /**
     * initAmmo replaces this 8 with 5.
     */
    int shotInterval = 8;
    final public int idleState = 0;
    final public int firingState = 1;
    final public int loadStartState = 2;
    final public int insertMidState = 3;
    final public int loadEndState = 4;

    @Override
    public final void initAmmo() {
        // 35 rounds at an interval of 5 give seven loads; for example, ammo 31 drops to 30, and 30
        // % 5 is 0, so a reload starts.
        ammo = 35;
        shotInterval = 5;
    }
    @Override
    public final void updateAnimSpeed(final float pRenderingFps) {
        if (pRenderingFps < (GameEngine.targetFps / 2)) {
            animSpeed = baseSpeed*2f;
        } else {
            animSpeed = baseSpeed;
        }
    }
    @Override
    protected final void onFrame(int pIndex) {
        // Unlike the assault rifle, super.onFrame runs only when the engine reference is still
        // live.
        GameEngine engine = (GameEngine) engineRef.get();
        if (engine!=null) {
            super.onFrame(pIndex);
            switch(pIndex) {
                // Frames 91–93 fall inside the firing span, so the fire sound comes from here and
                // not from tryFire. Frame 37 falls inside the insert phase, frames 69–70 inside
                // the closing reload phase, and frame 181 inside the draw span.
                case 69:
                case 70:
                case 114:
                case 155:
                case 181:
                    engine.handleEvent(3,"models/shotgun/pump.wav");
                    break;
                case 91:
                case 92:
                case 93:
                    engine.handleEvent(3,"models/shotgun/fire.wav");
                    break;
                case 37:
                    engine.handleEvent(3,"models/shotgun/insert.wav");
                    break;
            }
        }
    }
    @Override
    public final void initModel() {
        buildBuffers();
        if (textureCache != null) {
            textureCache.clear();
        }
        loadTextures("models/shotgun/");
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, -1f, 1f,-1f);
        // With the mirrored scale applied after the translation, (2,0,-7) becomes (-2,0,7) in view
        // space.
        Matrix.translateM(modelMatrix, 0, 2f,0f,-7f);
    }
    @Override
    public final void loadModel() {
        loadMs3d("models/shotgun/shotgun_m3.ms3d");
    }
    @Override
    public final void beginRender(GL10 pGl) {
        pGl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        pGl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        pGl.glEnable(GL10.GL_CULL_FACE);
        pGl.glFrontFace(GL10.GL_CW);
        pGl.glMatrixMode(GL10.GL_MODELVIEW);
        pGl.glPushMatrix();
        pGl.glLoadMatrixf(modelMatrix , 0);
    }
    @Override
    public final void endRender(GL10 pGl) {
        final GL11 gl11 = (GL11) glContext;
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        pGl.glEnable(GL10.GL_CULL_FACE);
        pGl.glFrontFace(GL10.GL_CCW);
        pGl.glMatrixMode(GL10.GL_MODELVIEW);
        pGl.glPopMatrix();
    }
    @Override
    public final boolean tryFire() {
        boolean result = false;
        // Only the idle state fires. Firing returns to idle only through onAnimEnd, so a new shot
        // waits for the previous span to finish.
        if (state == idleState) {
            if (ammo > 0) {
                if (!playing) {
                    state = firingState;
                    startAnimation(90, 101, totalFrames);
                    ammo--;
                    try {
                        // Blocks the calling thread for 150 ms after the shot animation starts.
                        Thread.sleep(150);
                    } catch(InterruptedException e){e.printStackTrace();}
                    // Ammo 6 drops to 5, where 5 % 5 is 0, so the reload chain starts and false is
                    // returned. Ammo 1 drops to 0, which gives the dry-fire sound and a 200 ms
                    // sleep.
                    if ((ammo % shotInterval) == 0) {
                        if (ammo == 0) {
                            final GameEngine e = (GameEngine) engineRef.get();
                            if (e!=null) {
                                e.handleEvent(3, "models/ak47/dryfire.wav");
                            }
                            try {
                                Thread.sleep(200);
                            } catch(InterruptedException er){er.printStackTrace();}
                        } else {
                            reload();
                        }
                    } else {
                        result = true;
                    }
                } 
            } else {
                if (!playing) {
                    final GameEngine e = (GameEngine) engineRef.get();
                    if (e!=null) {
                        e.handleEvent(3, "models/ak47/dryfire.wav");
                    }
                    try {
                        Thread.sleep(200);
                    } catch(InterruptedException er){er.printStackTrace();}
                }
            }
        }
        
        return result;
    }
    @Override
    public final void draw() {
        startAnimation(166, 196, totalFrames);
        final GameEngine engine = (GameEngine) engineRef.get();
        if (engine != null) {
            engine.handleEvent(3, "models/ak47/retrieve.wav");
        }
    }
    @Override
    public final void holster() {
    }
    @Override
    public final void reload() {
        // A reload starts only when the weapon is in none of the three reload phases, so a running
        // chain is never restarted midway.
        if (state != loadStartState && state != insertMidState && state != loadEndState) {
            state = loadStartState;
            startAnimation(11, 26, totalFrames);
        }
    }
    @Override
    protected final void onAnimEnd() {
        if (state == firingState) {
            // After a shot the model is re-posed from keys 1–2 before the state goes back to idle.
            updateFrames();
            state = idleState;
        } else if (state == loadStartState) {
            state = insertMidState;
            startAnimation(27, 54, totalFrames);
        } else if (state == insertMidState) {
            state = loadEndState;
            startAnimation(55, 90, totalFrames);
        } else if (state == loadEndState) {
            state = idleState;
        }
    }
    @Override
    public final void updateFrames() {
        // Needs at least three translation keys on joint 0.
        float modelAnimStart = joints[0].translationKeys[1].time;
        float modelAnimEnd = joints[0].translationKeys[2].time;
        animTime = modelAnimStart;
        animate(modelAnimEnd);
        updateVertices();
        uploadVertices();
    }
}
