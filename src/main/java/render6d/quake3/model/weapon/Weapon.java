/*
 * Each public entry point the engine calls forwards to exactly one abstract or overridable hook,
 * so a weapon only fills in hooks and never changes the call path. The animation thread reaches
 * onFrame for each newly reached frame and onAnimEnd when playing ends without a stop request.
 */
package render6d.quake3.model.weapon;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import render6d.quake3.model.Ms3dModel;

/**
 * First-person weapon model. The engine drives it through equip, unequip, update and the loading
 * calls; the subclasses fill in the hooks. Ms3dModel's draw and animation callbacks are handed on
 * to beginRender/endRender and onFrame/onAnimEnd.
 */
public abstract class Weapon extends Ms3dModel {
    /**
     * Package-private, so weapon classes in this package can change it; it stays 0 until one does,
     * since the initAmmo here is empty.
     */
    int ammo = 0;
    public Weapon(Context pContext) {
        super(pContext);
    }
    public abstract void loadModel();
    public abstract void initModel();
    public abstract void updateFrames();
    public abstract void updateAnimSpeed(final float pRenderingFps);
    public abstract void beginRender(GL10 pGl);
    public abstract void endRender(GL10 pGl);
    public abstract boolean tryFire();
    public abstract void draw();
    public abstract void holster();
    public abstract void reload();
    public void initAmmo() {
    }
    protected void onFrame(int pIndex) {
    }
    /**
     * Calls Ms3dModel's restart directly, because this class's restart leads back here and would
     * recurse without end; an override that still wants the base behaviour needs
     * super.onAnimEnd().
     */
    protected void onAnimEnd() {
        super.restart();
    }
    public final void equip() {
        draw();
    }
    public final void unequip() {
        holster();
    }
    public final void update(final float pRenderingFps) {
        updateAnimSpeed(pRenderingFps);
    }
    public final int getAmmo() {
        return ammo;
    }
    public final void buildModel() {
        initModel();
    }
    public final void initAnimations() {
        updateFrames();
    }
    public final void finishLoading() {
        initAmmo();
    }
    public final void release() {
        // stop comes from Ms3dModel; nothing else in this class is undone here.
        stop();
    }
    @Override
    public final void beginDraw(GL10 pGl) {
        beginRender(pGl);
    }
    @Override
    public final void endDraw(GL10 pGl) {
        endRender(pGl);
    }
    @Override
    protected final void onAnimationStep(int pIndex) {
        onFrame(pIndex);
    }
    /**
     * AnimationThread calls restart on its own thread, so end-of-animation logic in onAnimEnd runs
     * there, not on the renderer's thread.
     */
    @Override
    protected final void restart() {
        onAnimEnd();
    }
}
