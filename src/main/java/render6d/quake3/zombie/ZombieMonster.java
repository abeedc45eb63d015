/*
 * Drives one zombie enemy on top of the skeletal model base, with the state field choosing between
 * walking, attacking, growling, flinching, knockback and death. Each animation range started here
 * is paired with three overrides: onAnimationUpdate walks an idle zombie forward with gravity and
 * collision tracing, onAnimationStep plays sounds and damages the player on chosen frames, and
 * restart picks the next animation. takeDamage interrupts from outside, and the busy flag drops
 * further hits until restart clears it. bindLevel must run before any movement or damage, since
 * collision is dereferenced in moveTo, takeDamage and restart.
 */
package render6d.quake3.zombie;

import android.content.Context;
import android.opengl.Matrix;

import java.lang.ref.WeakReference;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import render6d.engine.math.Vec3;
import render6d.quake3.buffer.BoxMesh;
import render6d.quake3.model.Joint;
import render6d.quake3.model.Ms3dModel;

import surreal.quake3.collision.CollisionMover;
import surreal.quake3.collision.Tracer;
import surreal.quake3.engine.BspRenderer;
import surreal.quake3.engine.GameEngine;
import surreal.quake3.engine.HealthTracker;

public final class ZombieMonster extends Ms3dModel
{
    /**
     * Incremented on every accepted hit; its parity picks between the two light-hit animations in
     * takeDamage.
     */
    public int hitCount;
    Vec3 position = new Vec3();
    Vec3 forward = new Vec3(0.0F, 0.0F, 1.0F);
    Vec3 up = new Vec3(0.0F, 1.0F, 0.0F);
    /**
     * Uniform scale folded into tmpMatrixA by onCreate and copyFrom.
     */
    float scale = 4.8F;
    float yaw = 0.0F;
    /**
     * Radius passed to every collision trace this zombie makes.
     */
    float traceRadius = 15.0F;
    float walkSpeed = 58.5F;
    /**
     * Initial animSpeed and the base value that setAnimSpeed rescales.
     */
    float frameStep = 0.0125F;
    /**
     * Subtracted from position.y when building the root translation, so the model is drawn 16
     * units below the traced position.
     */
    float heightOffset = 16.0F;
    /**
     * Time t in the fall formula; it grows by jumpStep on each walk step and is reset to jumpStep
     * whenever the trace reports ground.
     */
    float fallTime = GameEngine.jumpStep;
    /**
     * The named constants cover 0 to 2; the methods below also use 3 for claw, 7 for growl, 8 and
     * 9 for flinches, 10 for knockback and 11 for dead.
     */
    int state = 0;
    /**
     * Only 0 or 1: the two rounds restart alternates between while the zombie is idle.
     */
    int attackPhase = 0;
    int leafIndex = 0;
    /**
     * Updated only when the world's loadState is 0; otherwise it keeps its last value for
     * restart's visibility test.
     */
    int cluster = 0;
    private int health = 100;
    int phaseTicks = 0;
    /**
     * With 2, phase 1 growls on its first call and hands back to phase 0 on its third.
     */
    int phaseLimit = 2;
    int footstepIndex = 1;
    /**
     * Set by an accepted hit and cleared at the end of restart; while it is set, takeDamage
     * ignores damage.
     */
    boolean busy = false;
    public final int IDLE;
    public final int CHASE;
    public final int ATTACK;
    /**
     * Dereferenced by restart and by frames 121, 124 and 133, so setTarget must be called before
     * those run.
     */
    HealthTracker target = null;
    Tracer collision = null;
    /**
     * Created lazily on the first move or knockback while the context is still alive, then only
     * repositioned.
     */
    BoxMesh hitBox = null;
    Vec3 nextPosition = new Vec3();
    Vec3 candidate = new Vec3();
    /**
     * The initial velocity v of the fall formula, pointing down.
     */
    Vec3 fallVelocity = new Vec3(0.0F, -20.5F, 0.0F);
    Vec3 gravityOffset = new Vec3();
    Vec3 toPlayer = new Vec3();
    /**
     * Holds the player eye point written by distanceToPlayer, with y flattened when asked; restart
     * later traces towards this stored point.
     */
    Vec3 rayDirection = new Vec3();
    float[] frameBuffer = new float[2];

    public ZombieMonster(Context c)
    {
        super(c);
        this.IDLE = 0;
        this.CHASE = 1;
        this.ATTACK = 2;
        // Until setAnimSpeed is called, the animation advances by frameStep.
        this.animSpeed = this.frameStep;
    }

    public final Vec3 getPosition()
    {
        return this.position;
    }

    /**
     * With ignoreY, the player point is moved to the zombie's own height, so only horizontal
     * distance counts; the point stays in rayDirection and the difference in toPlayer.
     */
    private float distanceToPlayer(boolean ignoreY)
    {
        this.rayDirection.set(GameEngine.eyePosition);

        if (ignoreY)
        {
            this.rayDirection.y = this.position.y;
        }
        Vec3.subtract(this.rayDirection, this.position, this.toPlayer);
        return this.toPlayer.length();
    }

    /**
     * Turns to the absolute yaw angle: forward and the scaled base matrix are rotated about Y by
     * the change from the current yaw, which then stores angle.
     */
    private void setYaw(float angle)
    {
        Matrix.setIdentityM(this.tmpMatrixC, 0);
        // Example: going from yaw 30 to 90 rotates by 60, because forward and tmpMatrixA already
        // hold the first 30.
        Matrix.rotateM(this.tmpMatrixC, 0, angle - this.yaw, 0.0F, 1.0F, 0.0F);
        this.yaw = angle;
        this.tmpVec4 = this.forward.toArray();
        Matrix.multiplyMV(this.tmpVec4, 0, this.tmpMatrixC, 0, this.forward.toArray(), 0);
        this.forward.set(this.tmpVec4[0], this.tmpVec4[1], this.tmpVec4[2]);
        // multiplyMM must not write into one of its own inputs, so tmpMatrixA is copied to
        // tmpMatrixB first, and the rotation then accumulates back into tmpMatrixA.
        System.arraycopy(this.tmpMatrixA, 0, this.tmpMatrixB, 0, 16);
        Matrix.multiplyMM(this.tmpMatrixA, 0, this.tmpMatrixC, 0, this.tmpMatrixB, 0);
    }

    public void startIdleAnim()
    {
        // Does nothing while an animation plays; frames 22 to 36 contain frames 22 and 30, where
        // onAnimationStep plays footsteps, and this is the only state in which onAnimationUpdate
        // walks.
        if (!playing)
        {
            this.state = IDLE;
            startAnimation(22, 36, 200);
        }
    }

    public final int getCluster()
    {
        return this.cluster;
    }

    public final int getHealth()
    {
        return this.health;
    }

    @Override
    public final void setAnimSpeed(float f)
    {
        // Scales frameStep by targetFps / f: when f equals targetFps the step is exactly 0.0125,
        // and at half that rate it doubles to 0.025.
        this.animSpeed = GameEngine.targetFps * this.frameStep / f;
    }

    @Override
    public final void onCreate()
    {
        loadMs3d("models/zombie/zombie02.ms3d");
        // tmpMatrixA becomes the root joint's bind matrix scaled by 4.8, the base that moveTo
        // places in the world; tmpMatrixE keeps the unscaled copy that copyFrom reads from a
        // source model.
        Joint localAnimation = joints[0];
        System.arraycopy(localAnimation.localMatrix, 0, tmpMatrixA, 0, 16);
        Matrix.scaleM(tmpMatrixA, 0, this.scale, this.scale, this.scale);
        System.arraycopy(localAnimation.localMatrix, 0, this.tmpMatrixE, 0, 16);
    }

    @Override
    public final void reset()
    {
        // Rebuilds the vertex buffers and clears cached textures before reloading them, so every
        // texture is loaded again.
        buildBuffers();
        if (textureCache != null)
        {
            textureCache.clear();
        }
        loadTextures("models/zombie/");
    }

    public final void bindLevel(BspRenderer mapRenderer, GameEngine engine)
    {
        // Held weakly; every use below checks get() for null before sending events.
        engineRef = new WeakReference<>(engine);
        // Every later trace, ground test and leaf lookup goes through this mover and its world.
        this.collision = new CollisionMover(mapRenderer.getMap());
    }

    public final void setTarget(HealthTracker hp)
    {
        target = hp;
    }

    public final void takeDamage(int damage)
    {
        // Only one hit counts per reaction: damage that arrives before restart clears busy is
        // dropped.
        if (!this.busy)
        {
            health -= damage;
            this.busy = true;
            this.hitCount++;

            // Lethal hit: health clamps to 0, state 11 makes isDead true, and the death range 90
            // to 103 plays at half speed.
            if (this.health <= 0)
            {
                this.health = 0;
                this.state = 11;
                this.animSpeed /= 2.0F;
                startAnimation(90, 103, 200);
                Vec3.subtract(GameEngine.eyePosition, this.position, this.toPlayer);
                GameEngine engine = (GameEngine) this.engineRef.get();
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/zombie_pain5.wav");
                    engine.handleEvent(2, null);
                }
            }
            else
            {
                // Hits of 20 or more cause knockback; lighter hits only play a flinch.
                if (damage >= 20)
                {
                    this.state = 10;
                    resetAnimation();
                    startAnimation(58, 87, 200);
                    // Knock the zombie back along its facing direction.
                    float[] directionArray = this.forward.toArray();
                    // The negative distance pushes the zombie 120 units opposite to forward; for
                    // example, facing (0,0,1) at z 500 it aims for z 380, and traceStep shortens
                    // the move if a wall is in the way.
                    float knockbackDistance = -120.0F;
                    float newX = directionArray[0] * knockbackDistance;
                    float newY = directionArray[1] * knockbackDistance;
                    float newZ = directionArray[2] * knockbackDistance;
                    this.nextPosition.x = (newX + this.position.x);
                    this.nextPosition.y = (newY + this.position.y);
                    this.nextPosition.z = (newZ + this.position.z);
                    Vec3 pos = new Vec3(this.position);
                    this.nextPosition.copy(this.collision.traceStep(pos, this.nextPosition, this.traceRadius));
                    // A landing during knockback restarts the fall clock, so the next walk step
                    // does not keep the fall time it had built up.
                    if (this.collision.isOnGround())
                    {
                        this.fallTime = GameEngine.jumpStep;
                    }
                    // Only position changes here; the drawn root matrix is rebuilt from it when
                    // restart handles state 10.
                    this.position.copy(this.nextPosition);

                    if (this.hitBox == null)
                    {
                        if (this.contextRef.get() != null)
                        {
                            this.hitBox = new BoxMesh((Context) this.contextRef.get(), this.glContext, this.position);
                            this.hitBox.upload();
                        }
                    }
                    else
                    {
                        this.hitBox.setPosition(this.position);
                    }

                    // The leaf lookup runs only while loadState is 0.
                    if (this.collision.getWorld().loadState == 0)
                    {
                        this.leafIndex = this.collision.getWorld().findLeaf(this.position);
                        this.cluster = this.collision.getWorld().getLeafCluster(this.leafIndex);
                    }
                }
                else
                {
                    // Parity alternates the flinches: the first hit (count 1) plays 48 to 57 as
                    // state 9, and the second plays 38 to 47 as state 8.
                    if (this.hitCount % 2 == 0)
                    {
                        this.state = 8;
                        resetAnimation();
                        startAnimation(38, 47, 200);
                    }
                    else
                    {
                        this.state = 9;
                        resetAnimation();
                        startAnimation(48, 57, 200);
                    }
                }
            }
        }
    }

    @Override
    public final void beginDraw(GL10 gl)
    {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_CULL_FACE);
        // The model is drawn with clockwise front faces; endDraw switches back to
        // counter-clockwise, GL's default, for whatever is drawn next.
        gl.glFrontFace(GL10.GL_CW);
    }

    public final boolean isDead()
    {
        // State 11 is set by a lethal takeDamage and also by stop.
        return this.state == 11;
    }

    public final int getState()
    {
        return this.state;
    }

    @Override
    public final void endDraw(GL10 gl)
    {
        ((GL11) this.glContext).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        ((GL11) this.glContext).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);
    }

    public final Vec3 getLocation()
    {
        return this.position;
    }

    public final void moveTo(Vec3 pos)
    {
        this.position.copy(pos);
        // The root matrix becomes translation times the scaled, rotated base; for example,
        // position y 100 puts the model origin at y 84 because of heightOffset.
        Matrix.setIdentityM(this.tmpMatrixD, 0);
        Matrix.translateM(this.tmpMatrixD, 0, this.position.x, this.position.y - this.heightOffset, this.position.z);
        Matrix.multiplyMM(this.joints[0].localMatrix, 0, this.tmpMatrixD, 0, this.tmpMatrixA, 0);

        if (this.hitBox == null)
        {
            if (this.contextRef.get() != null)
            {
                this.hitBox = new BoxMesh((Context) this.contextRef.get(), this.glContext, this.position);
                this.hitBox.upload();
            }
        }
        else
        {
            this.hitBox.setPosition(this.position);
        }

        // The lookup holds the world's lock and runs only when loadState is 0 and visibility data
        // exists; otherwise leafIndex and cluster keep their last values.
        synchronized (this.collision.getWorld())
        {
            if (this.collision.getWorld().loadState == 0 && this.collision.getWorld().visibility != null)
            {
                this.leafIndex = this.collision.getWorld().findLeaf(this.position);
                this.cluster = this.collision.getWorld().getLeafCluster(this.leafIndex);
            }
        }
    }

    @Override
    public final void rewind()
    {
        Joint animation = this.joints[0];
        // Indexing keys 1 and 2 needs at least three translation keys on the root joint; animTime
        // starts at the second key's time, and animate runs to the third before the vertices are
        // rebuilt and uploaded.
        float start = animation.translationKeys[1].time;
        float end = animation.translationKeys[2].time;
        animTime = start;
        animate(end);
        updateVertices();
        uploadVertices();
    }

    public final BoxMesh getHitBox()
    {
        return this.hitBox;
    }

    @Override
    public final void copyFrom(Ms3dModel model)
    {
        super.copyFrom(model);
        Joint destAnimation = this.joints[0];
        // The source model's tmpMatrixE holds its unscaled root bind matrix from onCreate, so
        // every copy starts from the same unrotated pose before scaling.
        System.arraycopy(model.tmpMatrixE, 0, destAnimation.localMatrix, 0, 16);
        System.arraycopy(destAnimation.localMatrix, 0, this.tmpMatrixA, 0, 16);
        Matrix.scaleM(this.tmpMatrixA, 0, this.scale, this.scale, this.scale);
        this.buildBuffers();
        if (this.textureCache != null)
        {
            this.textureCache.clear();
        }
        this.loadTextures("models/zombie/");
        // Random starting heading from 0 to 359; on a new instance yaw is still 0, so setYaw
        // rotates by exactly this angle.
        this.setYaw(new Random(System.currentTimeMillis()).nextInt(360));
    }

    @Override
    protected final void onAnimationUpdate()
    {
        if (this.state == IDLE)
        {
            // Horizontal distance only, so a height difference does not prevent a close attack.
            float distance = this.distanceToPlayer(true);

            // Within 40 units the walk stops and the attack range 129 to 136 starts; at a distance
            // of exactly 0 the zombie keeps walking.
            if (distance > 0.0F && distance < 40.0F)
            {
                this.playing = false;

                if (!this.playing)
                {
                    this.state = ATTACK;
                    this.startAnimation(129, 136, 200);
                }
            }
            else
            {
                // Example: walkSpeed 58.5 with a frameTime of 0.02 moves the zombie 1.17 units
                // along forward on this tick.
                float moveDistance = this.walkSpeed * GameEngine.frameTime;
                float[] directionArray = this.forward.toArray();
                float newX = directionArray[0] * moveDistance;
                float newY = directionArray[1] * moveDistance;
                float newZ = moveDistance * directionArray[2];
                this.nextPosition.x = (newX + this.position.x);
                this.nextPosition.y = (this.position.y + newY);
                this.nextPosition.z = (newZ + this.position.z);
                float currentFallTime = this.fallTime;
                // Gravity displacement: 0.5 * g * t^2 + v * t
                Vec3.scale(GameEngine.gravity, 0.5F * currentFallTime * currentFallTime, this.gravityOffset);
                // The v*t part uses fallVelocity; at t = 0.5 it adds -10.25 to y on top of the
                // gravity term.
                Vec3.add(this.gravityOffset, this.fallVelocity.scaled(currentFallTime), this.gravityOffset);
                Vec3.add(this.nextPosition, this.gravityOffset, this.candidate);
                // From here on, nextPosition and candidate are the same object, so a write through
                // either name changes both.
                this.nextPosition = this.candidate;
                this.fallTime += GameEngine.jumpStep;
                Vec3 startPos = new Vec3(this.position);
                this.nextPosition.copy(this.collision.traceStep(startPos, this.nextPosition, this.traceRadius));

                if (this.collision.isOnGround())
                {
                    this.fallTime = GameEngine.jumpStep;
                }
                else if (this.collision.isHit())
                {
                    // Blocked while off the ground: a new heading is chosen. random.nextInt() %
                    // 360 lies between -359 and 359, so the turn can go either way.
                    this.setYaw(this.yaw + this.random.nextInt() % 360);
                }
                // moveTo rebuilds the drawn matrix, the hitbox and the leaf at the traced
                // position.
                this.moveTo(this.nextPosition);
            }
        }
    }

    @Override
    protected final void onAnimationStep(int current)
    {
        Vec3.subtract(GameEngine.eyePosition, this.position, this.toPlayer);
        GameEngine engine = (GameEngine) this.engineRef.get();

        // Frames 40, 53 and 63 lie in the flinch and knockback ranges, 22 and 30 in the walk
        // range, 170 starts the growl, and 121, 124 and 133 fall in the claw and attack ranges,
        // where damage is dealt.
        switch (current)
        {
            case 40:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/zombie_pain4.wav");
                }
                break;

            case 53:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/zombie_pain5.wav");
                }
                break;

            case 63:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/zombie_pain4.wav");
                }
                break;

            case 108:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/claw_miss2.wav");
                }
                break;

            case 133:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/zombie_hit.wav");
                }

                // Uses full 3D distance and a reach of 70, against the 40 that started the attack,
                // so a player who has stepped back a little still takes 6.
                if (this.distanceToPlayer(false) < 70.0F)
                {
                    this.target.applyDamage(6);
                }
                break;

            case 22:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/foot" + this.footstepIndex + ".wav");
                }
                // footstepIndex cycles 1, 2, 1, 2, so the foot1 and foot2 sounds alternate.
                this.footstepIndex++;

                if (this.footstepIndex > 2)
                {
                    this.footstepIndex = 1;
                }
                break;

            case 30:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/foot" + this.footstepIndex + ".wav");
                }
                this.footstepIndex++;

                if (this.footstepIndex > 2)
                {
                    this.footstepIndex = 1;
                }
                break;

            case 170:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/growl3.mp3");
                }
                break;

            case 121:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/claw_miss1.wav");
                }

                // Each of the two claw swings, at frames 121 and 124, deals 5 when the player is
                // within 70.
                if (this.distanceToPlayer(false) < 70.0F)
                {
                    this.target.applyDamage(5);
                }
                break;

            case 124:
                if (engine != null)
                {
                    engine.handleEvent(3, "models/zombie/claw_miss2.wav");
                }

                if (this.distanceToPlayer(false) < 70.0F)
                {
                    this.target.applyDamage(5);
                }
                break;
        }
    }

    public final void startClawAttack()
    {
        // Starts only when nothing is playing; restart sends state 2 here, so the 129 to 136
        // attack chains into this 117 to 128 claw as state 3, which then returns to idle.
        if (!this.playing)
        {
            this.state = 3;
            this.startAnimation(117, 128, 200);
        }
    }

    @Override
    protected final void restart()
    {
        if (this.state == IDLE)
        {
            // While idle, attackPhase 0 hunts the player and attackPhase 1 runs a wander-and-growl
            // round.
            switch (this.attackPhase)
            {
                case 0:
                    // The zombie chases only if the player's cluster is visible from its own
                    // cluster and a trace towards the stored player point hits nothing.
                    if (this.collision.getWorld().isClusterVisible(this.cluster, this.target.playerCluster))
                    {
                        this.toPlayer.set(this.position);
                        // Only isHit is read afterwards; the traced end point is discarded, and
                        // toPlayer is rewritten below.
                        this.collision.traceStep(this.toPlayer, this.rayDirection, this.traceRadius);

                        if (!this.collision.isHit())
                        {
                            boolean blocked = GameEngine.isBlockedByZombie(this.position, this.forward, this);

                            // When another zombie blocks the facing direction, random.nextInt() %
                            // 3 is non-zero about two times in three, so the zombie usually still
                            // turns towards the player and otherwise takes a random heading.
                            if (!blocked || blocked && this.random.nextInt() % 3 != 0)
                            {
                                // Turn towards the player in the horizontal plane.
                                this.rayDirection.y = this.position.y;
                                Vec3.subtract(this.rayDirection, this.position, this.toPlayer);
                                this.toPlayer.normalize();
                                Vec3 zeroXZ = new Vec3(0.0F, this.toPlayer.y, 0.0F);
                                Vec3 flatDirection = new Vec3();
                                Vec3.subtract(this.toPlayer, zeroXZ, flatDirection);
                                flatDirection.normalize();
                                // Example: with forward (0,0,1) and the player on the +x side,
                                // flat is (1,0,0), dot is 0, acos is 90 degrees and the cross y is
                                // 1, so yaw gains 90 and forward becomes (1,0,0).
                                float dot = Vec3.dot(flatDirection, this.forward);

                                // acos is only defined on [-1, 1]
                                if (!(dot > 1.0F) && !(dot < -1.0F))
                                {
                                    // acos yields 0 to 180 degrees; the sign of the cross
                                    // product's y (forward x flatDirection) gives the side to
                                    // turn to from yaw.
                                    this.setYaw(this.yaw + Math.copySign((float) Math.toDegrees(Math.acos(dot)),
                                            this.forward.z * flatDirection.x - this.forward.x * flatDirection.z));
                                }
                                this.startIdleAnim();
                                // Staying in phase 0 makes the zombie re-aim each time restart
                                // runs while the player stays in sight.
                                break;
                            }
                            else
                            {
                                this.setYaw(this.yaw + this.random.nextInt() % 360);
                            }
                        }
                    }
                    // The player is unseen or the path is blocked: the zombie switches to the
                    // wander round with a fresh tick count.
                    this.attackPhase = 1;
                    this.phaseTicks = 0;
                    this.startIdleAnim();
                    break;

                case 1:
                    // With phaseLimit 2, the first call in phase 1 sets ticks to 1, growls (state
                    // 7, frames 170 to 200) and turns randomly; the second call sets ticks to 2;
                    // the third returns to phase 0.
                    if (this.phaseTicks < this.phaseLimit)
                    {
                        this.phaseTicks++;

                        if (this.phaseTicks == this.phaseLimit - 1)
                        {
                            if (!this.playing)
                            {
                                this.state = 7;
                                this.startAnimation(170, 200, 200);
                            }
                            this.setYaw(this.yaw + this.random.nextInt() % 360);
                        }
                    }
                    else
                    {
                        this.attackPhase = 0;
                    }
                    this.startIdleAnim();
                    break;
            }
        }
        else
        {
            // After a non-idle animation: claw, growl and chase return to idle, the first attack
            // chains into the claw, and the hit states pause before resuming.
            if (this.state == 3)
            {
                startIdleAnim();
            }
            else if (this.state == ATTACK)
            {
                startClawAttack();
            }
            else if (this.state == 7)
            {
                startIdleAnim();
            }
            else if (this.state == CHASE)
            {
                startIdleAnim();
            }
            else if (this.state != 8 && this.state != 9)
            {
                // Knockback moved only position, so the root matrix is rebuilt here from it, as in
                // moveTo, after a 500 ms pause that blocks the calling thread.
                if (this.state == 10)
                {
                    this.busy = false;
                    try
                    {
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    Matrix.setIdentityM(this.tmpMatrixD, 0);
                    Matrix.translateM(this.tmpMatrixD, 0, this.position.x, this.position.y - this.heightOffset, this.position.z);
                    Matrix.multiplyMM(this.joints[0].localMatrix, 0, this.tmpMatrixD, 0, this.tmpMatrixA, 0);
                    this.startIdleAnim();
                }
            }
            else
            {
                // Light hits pause 200 ms before the walk resumes.
                this.busy = false;
                try
                {
                    Thread.sleep(200L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                startIdleAnim();
            }
        }
        // Every path clears busy, including states without a branch such as 11, so takeDamage
        // accepts hits again after any restart.
        this.busy = false;
    }

    @Override
    public final void stop()
    {
        // Under the lock, playing is cleared and stopRequested is set, notify wakes one thread
        // waiting on the lock, the thread reference is dropped, and state 11 makes isDead true.
        synchronized (this.lock)
        {
            this.playing = false;
            this.stopRequested = true;
            this.lock.notify();
            this.animationThread = null;
            this.state = 11;
        }
    }
}
