/*
 * Draws the Milky Way as a large textured sphere lit by its own emission. The constructor loads
 * the texture through the shared deep-sky list and builds a 30 by 30 sphere, but only when a GL
 * context is given. Each draw overload sets emissive material, draws the sphere unless low detail
 * is on, and then restores the neutral emission.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import android.content.Context;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;

import javax.microedition.khronos.opengles.GL10;

public class MilkyWayBackground extends PlanetModel {

	private final SkyCoordinate transform = new SkyCoordinate();

	public MilkyWayBackground(Context context, GL10 gl, boolean lowDetail, float sizeStrData, float sizeScale) {
		this.body = null;
		this.lowFidelity = lowDetail;
		
		if (gl != null) {
		ObjectCoordinatesManager data = ObjectCoordinatesManager.getInstance(
				context, null);
		data.getDeepSkyLookupList().loadResourceBitmap(context, R.drawable.milkyway_visible_huge3);

			// The radius is sizeScale times 1000.0000000000001, about 1000 for a scale of 1, and
			// oblate 1 keeps the sphere round.
			sphere.init(30, 30, (float) (sizeScale * 1000.0000000000001),
					1, false, gl, context, data.getDeepSkyLookupList().getBitmap());
		}
	}

	@Override
	public void draw(GL10 gl, Boolean displayMode, double[] position, double scale, ObjectFinder date, boolean isPickingActive) {
		AstroMath.setSpherical(0, Math.PI / 2, 0, transform);
		AstroMath.rotate(transform, 0.4093197, axis);
		axis.x *= (180 / Math.PI);
		axis.y *= (180 / Math.PI);

		gl.glPushMatrix();

		gl.glDisable(GL10.GL_LIGHT0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,
				toFloatBuffer(glowColor));
		gl.glShadeModel(GL10.GL_SMOOTH);
		applyOrientation(gl);
		gl.glRotatef(180.0f, 0, 1, 0);
		// The fixed turns apply in order: 180 and -7 degrees about y, 2 about z, a zero turn about
		// x that changes nothing, then 3 about y.
		gl.glRotatef(-7, 0, 1, 0);
		gl.glRotatef(2, 0, 0, 1);
		gl.glRotatef(0.0f, 1, 0, 0);
		gl.glRotatef(3.0f, 0, 1, 0);
		if (displayMode && !lowFidelity)
			sphere.draw(gl);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,
				toFloatBuffer(neutralColor));
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glPopMatrix();
	}

	@Override
	public void draw(GL10 gl, Boolean displayMode, double[] camera_position, double scale) {
		final Vector3 translation = new Vector3(0.0, 0.0, 0.0);
		
		gl.glPushMatrix();
		gl.glTranslatef((float) -camera_position[0], (float) -camera_position[1], (float) -camera_position[2]);
		
		// This is set after the camera translation, so OpenGL transforms the light position by
		// this matrix.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, getLightPosition());
		gl.glEnable(GL10.GL_LIGHT0);
		
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, toFloatBuffer(glowColor));
		// With depth testing off, the background neither tests against nor writes depth while it
		// is drawn; it is switched back on below.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glShadeModel(GL10.GL_SMOOTH);
		
		gl.glPushMatrix();
		gl.glTranslatef((float) (translation.x = position[0]),
				(float) (translation.y = position[1]),
				(float) (translation.z = position[2]));
		if (displayMode && !lowFidelity) {
			sphere.draw(gl);
		}
		gl.glPopMatrix();
		
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,
				toFloatBuffer(PlanetModel.neutralColor));
		
		gl.glPopMatrix();

	}

}
