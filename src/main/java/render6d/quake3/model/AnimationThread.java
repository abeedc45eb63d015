package render6d.quake3.model;

/**
 * Advances the model's animation, then waits on the model's lock until notified, while playing
 * stays set.
 */
final class AnimationThread extends Thread {
    final Ms3dModel renderer;
    AnimationThread(final Ms3dModel pRenderer) {
        renderer = pRenderer;
    }
    @Override
    public final void run() {
        Joint model = renderer.joints[0];
        // The last keyframe time of joint 0 is taken as the full length; joint 0 needs at least
        // one keyframe.
        float modelEndTime = model.translationKeys[model.translationKeys.length-1].time;
        while (renderer.playing){
            // Pull animation frames in background thread.
            renderer.dynamicBuffers = false; 
            float startTime = renderer.startTime;
            renderer.animate(renderer.endTime);
            synchronized(renderer.lock) {
                // Checked again under the lock, since playing may change while animate runs
                // unlocked.
                if (renderer.playing) {
                    renderer.updateVertices();
                    renderer.dynamicBuffers = true; 
                    // Frame index reached by the current animation time.
                    renderer.frame = (int) ((float)(renderer.animTime*renderer.frameCount) / (modelEndTime));
                    // Report each newly reached frame once.
                    if (renderer.frame != renderer.reportedFrame) {
                        // For example, animTime 2.5, frameCount 206 and an end time of 5 give
                        // frame 103; the cast truncates.
                        renderer.onAnimationStep(renderer.frame);
                        renderer.reportedFrame = renderer.frame;
                    }
                    renderer.onAnimationUpdate();
                    try{
                        // An interrupt is printed and the loop simply continues.
                        renderer.lock.wait();
                    } catch(InterruptedException e){e.printStackTrace();}
                }
            }
        }
        // A stop request suppresses the end callback.
        if (!renderer.stopRequested) {
            renderer.restart();
        }
    }
}
