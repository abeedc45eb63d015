/*
 * Declares the view operations: box culling, position and view or right direction access, and
 * pitch, yaw and roll turns.
 */
package surreal.quake3.engine;

import javax.microedition.khronos.opengles.GL10;
import render6d.engine.math.Vec3;

public interface ViewSource {

	 int cullBox(Vec3 min, Vec3 max);

	Vec3 getPosition();

	 void pitch( GL10 gl10, float angle);

	 void setPosition( Vec3 position, GL10 gl10 );


	Vec3 getViewDir();

	 void yaw( GL10 gl10, float angle);
	
	Vec3 getRightVector();

	 void roll(GL10 gl10, float angle);
	
 };
