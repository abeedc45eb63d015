/*
 * Drives the knife Ms3d weapon, which has no ammo, holster animation or reload. initModel builds
 * buffers and textures, sets a mirrored model matrix, then poses the model at once from keys 2–3
 * of joint 0 and uploads the vertices. tryFire and draw only start when no animation is playing.
 * They run the spans 47–98 and 0–46 of the 154 frames, with a hit or retrieve sound. Animation
 * speed scales inversely with the rendering rate.
 */
package render6d.quake3.model.weapon;

import android.content.Context;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import render6d.quake3.model.Joint;
import surreal.quake3.engine.GameEngine;

public final class Knife extends Weapon {
    float speedFactor = 0.065f;
    final int totalFrames = 154;
    public Knife(Context pContext) {
        super(pContext);
    }
    @Override
    public final void loadModel() {
        loadMs3d("models/knife/knife.ms3d");
    }
    @Override
    public final void initModel() {
        buildBuffers();
        if (textureCache != null) {
            textureCache.clear();
        }
        loadTextures("models/knife/");
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, -1f, 1f, -1f);
        // Scaling by (-1,1,-1) equals a half turn about y. The translation applies before the
        // scale, so z -0.5 becomes +0.5 in view space.
        Matrix.translateM(modelMatrix, 0, 0f,0f,-0.5f);
        Joint modelAnim0 = joints[0];
        // The initial pose uses keys 2 to 3, while updateFrames later uses keys 1 to 3, so joint 0
        // needs at least four translation keys.
        float modelAnim0Start = modelAnim0.translationKeys[2].time;
        float modelAnim0End = modelAnim0.translationKeys[3].time;
        animTime = modelAnim0Start;
        animate(modelAnim0End);
        updateVertices();
        uploadVertices();
    }
    @Override
    public final void updateFrames() {
        Joint modelAnim0 = joints[0];
        float modelAnim0Start = modelAnim0.translationKeys[1].time;
        float modelAnim0End = modelAnim0.translationKeys[3].time;
        animTime = modelAnim0Start;
        animate(modelAnim0End);
        updateVertices();
        uploadVertices();
    }
    @Override
    public final void updateAnimSpeed(final float pRenderingFps) {
        // Speed is inversely proportional to the frame rate; a target of 60 at 30 fps gives 60 ×
        // 0.065 / 30 = 0.13.
        animSpeed = (GameEngine.targetFps*(this.speedFactor)/pRenderingFps);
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
        // Calls made while an animation plays are ignored and return false; a started swing always
        // returns true.
        if (!playing) {
            startAnimation(47, 98, totalFrames);
            ((GameEngine) engineRef.get()).handleEvent(3, "models/knife/knife_hit4.wav");
            result = true;
        }
        return result;
    }
    @Override
    public final void draw() {
        if (!playing) {
            startAnimation(0, 46, totalFrames);
            ((GameEngine) engineRef.get()).handleEvent(3, "models/ak47/retrieve.wav");
        }
    }
    @Override
    public final void holster() {
    }
    @Override
    public final void reload() {
        
    }
}
