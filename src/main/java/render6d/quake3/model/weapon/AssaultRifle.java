/*
 * Drives the ak47 Ms3d weapon through a three-value state of idle, firing and reload. tryFire
 * starts the shot span 64–72, plays the fire sound and spends one round. Every eighth round, as
 * set by shotInterval, triggers reload, which plays the span 80–180; onFrame adds reload sounds at
 * chosen frames of it. onAnimEnd returns only the reload state to idle. beginRender and endRender
 * bracket drawing by pushing and popping the modelview matrix around the model matrix set in
 * initModel.
 */
package render6d.quake3.model.weapon;

import android.content.Context;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import surreal.quake3.engine.GameEngine;

public final class AssaultRifle extends Weapon  {
    public AssaultRifle(Context pContext) {
        super(pContext);
        // Field initialisers run after super() returns, so baseSpeed already holds 0.06 here.
        animSpeed = baseSpeed;
    }
    float baseSpeed = 0.06f;
    int state = 0;
    int shotInterval = 8;
    final public int idleState = 0;
    final public int firingState = 1;
    final public int reloadState = 2;



    @Override
    public final void initAmmo() {
        // 64 rounds with an interval of 8 give eight magazines, with a reload after each eighth
        // shot.
        ammo = 64;
        shotInterval = 8;
    }
    @Override
    public final void updateAnimSpeed(final float pRenderingFps) {
        // Below half the target rate the speed doubles; with a target of 60, a rate of 25 fps
        // gives 0.12 and 30 fps keeps 0.06.
        if (pRenderingFps < (GameEngine.targetFps / 2)) {
            animSpeed = baseSpeed*2.f;
        } else {
            animSpeed = baseSpeed;
        }
    }
    @Override
    protected final void onFrame(int pIndex) {
        super.onFrame(pIndex);
        // engineRef.get() may yield null, and then no sound is played.
        GameEngine engine = (GameEngine) engineRef.get();
        if (engine!=null) {
            switch(pIndex) {
                // Neighbouring frames share a sound, and each one that is reported plays it, so
                // reaching both 101 and 102 plays reload1.wav twice.
                case 101:
                case 102:
                    engine.handleEvent(3,"models/ak47/reload1.wav");
                    break;
                case 126:
                case 127:
                case 128:
                    engine.handleEvent(3,"models/ak47/reload2.wav");
                    break;
                case 144:
                case 145:
                case 146:
                    engine.handleEvent(3,"models/ak47/reload3.wav");
                    break;
                case 159:
                    engine.handleEvent(3,"models/ak47/reload4.wav");
                    break;
            }
        }
    }
    @Override
    public final void initModel() {
        buildBuffers();
        // Empties any cached textures before loadTextures fills the cache from the ak47 folder.
        if (textureCache != null) {
            textureCache.clear();
        }
        loadTextures("models/ak47/");
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, 0.01f, 0.01f, 0.01f);
        // translateM multiplies on the right, so the translation is in scaled units:
        // (-35,-250,-40) ends up as (-0.35,-2.5,-0.4).
        Matrix.translateM(modelMatrix, 0, -35f,-250f,-40f);
    }
    @Override
    public final void loadModel() {
        loadMs3d("models/ak47/ak47.ms3d");
    }
    @Override
    public final void beginRender(GL10 pGl) {
        pGl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        pGl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        pGl.glEnable(GL10.GL_CULL_FACE);
        pGl.glFrontFace(GL10.GL_CW);
        pGl.glMatrixMode(GL10.GL_MODELVIEW);
        pGl.glPushMatrix();
        // This loads the model matrix, replacing the modelview rather than multiplying it; the
        // push beforehand lets endRender's pop restore the caller's matrix.
        pGl.glLoadMatrixf(modelMatrix , 0);
    }
    @Override
    public final void endRender(GL10 pGl) {
        final GL11 gl11 = (GL11) glContext;
        // Unbinds the array buffer, so later client-side vertex pointers are not read as offsets
        // into a buffer object, then restores counter-clockwise front faces.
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
        // A shot starts only when no animation is playing. It returns true only when the shot does
        // not land on a magazine boundary. With ammo 10 the count drops to 9 and the shot returns
        // true. With ammo 17 it drops to 16, and since 16 % 8 is 0 a reload starts and false is
        // returned. With ammo 1 it drops to 0, the dry-fire sound plays and false is returned.
        if (ammo > 0) {
            if (!playing) {
                state = firingState;
                startAnimation(64, 72, 206);
                final GameEngine e = (GameEngine) engineRef.get();
                if (e!=null) {
                    e.handleEvent(3, "models/ak47/fire.wav");
                }
                ammo--;
                if ((ammo % shotInterval) == 0) {
                    if (ammo == 0) {
                        if (e!=null) {
                            e.handleEvent(3, "models/ak47/dryfire.wav");
                        }
                        try {
                            // Blocks the calling thread for 200 ms after the dry-fire sound.
                            Thread.sleep(200);
                        } catch(InterruptedException er){  er.printStackTrace();}
                    } else {
                        reload();
                    }
                } else {
                    result = true;
                }
            } 
        } else {
            if (!playing) {
                GameEngine e = (GameEngine) engineRef.get();
                if (e!=null) {
                    e.handleEvent(3, "models/ak47/dryfire.wav");
                }
                try {
                    Thread.sleep(200);
                } catch(InterruptedException er){er.printStackTrace();}
            }
        }
        return result;
    }
    @Override
    public final void draw() {
        // Plays the span 0–30 with the retrieve sound; holster uses 195–205 and the same sound.
        startAnimation(0, 30, 206);
        GameEngine engine = (GameEngine) engineRef.get();
        if (engine != null) {
            engine.handleEvent(3, "models/ak47/retrieve.wav");
        }
    }
    @Override
    public final void holster() {
        startAnimation(195,205,206);
        GameEngine engine = (GameEngine) engineRef.get();
        if (engine != null) {
            engine.handleEvent(3, "models/ak47/retrieve.wav");
        }
    }
    @Override
    public final void reload() {
        // The guard keeps a running reload from restarting. Because onAnimEnd leaves firingState
        // in place after a shot, a reload can still start from that state.
        if (state != reloadState) {
            state = reloadState;
            startAnimation(80, 180, 206);
        }
    }
    @Override
    protected final void onAnimEnd() {
        if (state != firingState) {
            if (state == reloadState) {
                state = idleState;
            }
        }
    }
    @Override
    public final void updateFrames() {
        // Poses the model at translation keys 66 to 67 of joint 0 and uploads the vertices; joint
        // 0 must have at least 68 translation keys.
        float modelAnim0Start = joints[0].translationKeys[66].time;
        float modelAnim0End = joints[0].translationKeys[67].time;
        animTime = modelAnim0Start;
        animate(modelAnim0End);
        updateVertices();
        uploadVertices();
    }
}
