/*
 * Draws a body as a textured sphere whose lighting depends on its phase angle, and places it in
 * the scene by date. updatePosition turns the body's coordinates into a position, axis and spin
 * angle, and caches the date so repeated calls for that date do nothing. Both draw overloads then
 * translate, orient and rotate the sphere from these fields. Light 1 is on only while -cos(phase
 * angle) lies inside a window.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;

import javax.microedition.khronos.opengles.GL10;

public class GlowingBody extends PlanetModel {

	public GlowingBody(CelestialBody body, Context context, GL10 gl,
			boolean lowDetail, float sizeStrData, float sizeScale) {
		super(body, context, gl, lowDetail, sizeStrData, sizeScale);
	}


	@Override
	public void draw(GL10 gl, Boolean displayMode, double[] camera_position,
			double sizeStrData, ObjectFinder mOffsetPosition,
			boolean isPickingActive) {
		final Vector3 translation = new Vector3(0, 0, 0);

		final double f1 = -Math.cos(body.getPhaseAngle());
		// Here the window is 0.7 to 0.97, exclusive; for f1 = 0.8 the tint factor is (0.8 - 0.7) /
		// 2 = 0.05.
		if (f1 > 0.7 && f1 < 0.97) {
			final float f = (float) Math.max(0, (Math.pow(f1, 1) - 0.7) / 2);
			mat[0] = (glowColor[0] * f);
			mat[1] = (glowColor[1] * f);
			mat[2] = (glowColor[2] * f);
			mat[3] = (glowColor[3]);
			gl.glEnable(GL10.GL_LIGHT1);
		} else
			gl.glDisable(GL10.GL_LIGHT1);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, toFloatBuffer(highlightColor));
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glPushMatrix();
		gl.glTranslatef((float) (translation.x = position[0]),
				(float) (translation.y = position[1]),
				(float) (translation.z = position[2]));
		applyOrientation(gl);
		// Recomputed every frame, replacing the value updatePosition set: the sky longitude minus
		// the axis longitude, in degrees.
		angle = (float) (skyPosition.getLongitude() * (180 / Math.PI) - axis
				.getLongitude() * (180 / Math.PI));
		gl.glRotatef(angle + 270, 0, 1, 0);
		if (displayMode)
			sphere.draw(gl);
		gl.glPopMatrix();

		drawEquator(gl, camera_position, sizeStrData);

		if (isPickingActive)
			drawRings(gl);

	}

	@Override
	public void draw(GL10 gl, Boolean displayMode, double[] camera_position,
			double sizeStrData) {
		final Vector3 translation = new Vector3(0, 0, 0);

		final double f1 = -Math.cos(body.getPhaseAngle());
		// This window is 0.6 to 0.99 and also needs the halo flag; f1 = 0.8 gives a factor of 0.1,
		// so the ambient is 0.09, 0.09, 0.1 with alpha 1.
		if (halo && f1 > 0.6 && f1 < 0.99) {
			final float f = (float) Math.max(0, (Math.pow(f1, 1) - 0.6) / 2);
			mat[0] = (glowColor[0] * f);
			mat[1] = (glowColor[1] * f);
			mat[2] = (glowColor[2] * f);
			mat[3] = (glowColor[3]);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, toFloatBuffer(mat));
			gl.glEnable(GL10.GL_LIGHT1);
		} else {
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, toFloatBuffer(neutralColor));
			gl.glDisable(GL10.GL_LIGHT1);
		}

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		// Unlike the six-argument overload, this one moves the origin to the camera first; the two
		// pops below undo both pushes.
		gl.glTranslatef((float) -camera_position[0],
				(float) -camera_position[1], (float) -camera_position[2]);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, toFloatBuffer(highlightColor));
		gl.glPushMatrix();
		gl.glTranslatef((float) (translation.x = position[0]),
				(float) (translation.y = position[1]),
				(float) (translation.z = position[2]));
		applyOrientation(gl);
		angle = (float) (skyPosition.getLongitude() * (180 / Math.PI) - axis
				.getLongitude() * (180 / Math.PI));
		gl.glRotatef(angle + 270, 0, 1, 0);
		if (displayMode)
			sphere.draw(gl);
		gl.glPopMatrix();
		gl.glPopMatrix();

		drawEquator(gl, camera_position, sizeStrData);

	}

	@Override
	public void updatePosition(DatePosition mOffsetPosition, double[] camera_position,
			double sizeStrData) {
		if (body == null)
			return;
		if (datePosition != null && datePosition.equals(mOffsetPosition)) {
			return;
		}
		datePosition = mOffsetPosition.copy();
		switch (mode) {
		case 0: {
			// Mode 0 needs the body to be a MoonCalculator, or this cast throws
			// ClassCastException.
			skyPosition = ((MoonCalculator) body).getCoordinates(mOffsetPosition);
			referencePosition = body.getHeliocentricPosition().copy();
			// Distance is scaled by 1.495978707E8 * 1e-5 = 1495.978707 and then by sizeStrData: a
			// distance of 1 with sizeStrData 2 gives about 2991.96.
			referencePosition.setDistance((float) (referencePosition.getDistance() * 1.495978707E8 * 1e-5 * sizeStrData));
			updatePosition(cartesianPosition = referencePosition.toCartesian());
			// Turns the body's rotation axis by 0.4093197 radians, about 23.45 degrees, into axis.
			AstroMath.rotate(body.getRotationAxis(), 0.4093197, axis);
			axis.normalize();
		}
			break;
		case 1: {
			skyPosition = body.getPosition(mOffsetPosition);
			skyPosition.setDistance(skyPosition.getDistance() * 1.495978707E8 * 1e-5
					* sizeStrData);
			updatePosition(cartesianPosition = skyPosition.toCartesian());
			axis = body.getRotationAxis();
			axis.normalize();

		}
			break;
		}
		// Runs for any mode; modes other than 0 and 1 leave the position as it was.
		angle = (float) Math.toDegrees(body.getRotationAngle());
	}

	public void setHaloEnabled(boolean enabled) {
		halo = enabled;
	}

	private boolean halo = false;

	private final float[] glowColor = { 0.9f, 0.9f, 1.0f, 1 };
	private final float[] mat = new float[4];

}
