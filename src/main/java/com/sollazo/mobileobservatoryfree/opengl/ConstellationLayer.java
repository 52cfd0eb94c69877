/*
 * Wraps a star-map texture on a large sphere centred at the origin of the current matrix, with a
 * radius of about 950 times sizeRatio. The six-argument draw converts a fixed ecliptic orientation
 * into equatorial degrees, orients the sphere by it, and draws the vertex arrays itself with
 * blending and emission on. The four-argument draw instead shifts by the negated eye position and
 * calls sphere.draw with the depth test off.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Rendu de la carte des constellations
 */
public class ConstellationLayer extends PlanetModel {

	/**
	 * Fixed orientation whose second component is π/2. draw converts it into the inherited axis
	 * field on every call.
	 */
	private final SkyCoordinate orientation = new SkyCoordinate(0.0, 1.5707963267948966, 0.0);

	public ConstellationLayer(Context context, GL10 gl, boolean low_fidelity,
			float fieldOfView, float sizeRatio) {

		body = null;
 		lowFidelity = low_fidelity;

		if (gl != null)
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			Bitmap texxy4 = BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.constellation_arts_alpha, o);

			// 1000.0000000000001 * 0.949999988079071 is about 950, so sizeRatio 2 gives a sphere
			// radius near 1900.
			float w = (float) (sizeRatio * 1000.0000000000001 * 0.949999988079071);
			sphere.init(30, 30, w, 1, false, gl,context, texxy4);
		}
	}

	/**
	 * Met à jour les constellations
	 * et dessine celle-ci
	 *
	 * Skin only !
	 */
	@Override
	public void draw(GL10 gl, Boolean withSkin, double[] pos,
			double fieldOfView, com.sollazo.mobileobservatoryfree.celestial.ObjectFinder finder, boolean drawRings) {

		// 0.4093197 rad : obliquité de l'écliptique
		AstroMath.eclipticToEquatorial(orientation, 0.4093197, axis);
		// eclipticToEquatorial fills axis in radians. These lines turn x and y into degrees for
		// applyOrientation and leave z as it came.
		axis.y *= 57.29577951308232;
		axis.x *= 57.29577951308232;

		// enregistre le contexte de rendu
		gl.glPushMatrix();
		{
			// Effets de transparence
			gl.glEnable(GL10.GL_BLEND);
			// The incoming color is weighted by the alpha already in the framebuffer, and the
			// existing color by one minus the incoming alpha.
			gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_LIGHT0);
			
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, PlanetModel.toFloatBuffer(glowColor));
			gl.glEnable(GL10.GL_DEPTH_TEST);
			
			applyOrientation(gl);
			gl.glRotatef(267.37f, 0, 1, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, sphere.getTextureIds()[0]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sphere.getTextureBuffer());
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, sphere.getVertexBuffer());
			// Vertex count for the strip. With 30 slices and 30 stacks it is (31*2)*29+2 = 1800.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, ((sphere.getSlices() + 1) * 2)
							* (sphere.getStacks() - 1) + 2);

			// Restaure le contexte de rendu 
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, PlanetModel.toFloatBuffer(neutralColor));
		}
		// The brace block only groups lines. These calls re-enable light 0 and turn blending off
		// whatever their state was before the call, while culling is left disabled.
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glDisable(GL10.GL_BLEND);

		// restaure
		gl.glPopMatrix();
	}

	@Override
	public void draw(GL10 gl, Boolean withSkin, double[] pos,
			double fieldOfView) {

		Vector3 __local_shadow = new Vector3(0, 0, 0);

		gl.glPushMatrix();
		gl.glTranslatef((float) -pos[0], (float) -pos[1],
						(float) -pos[2]);
		// The light position is set after the eye translation, so OpenGL stores it in that
		// translated frame.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, getLightPosition());
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, PlanetModel.toFloatBuffer(glowColor));

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glShadeModel(GL10.GL_SMOOTH);

		// matrice
		gl.glPushMatrix();
		__local_shadow.x = position[0];
		__local_shadow.y = position[1];
		__local_shadow.z = position[2];
		gl.glTranslatef((float) __local_shadow.x, (float) __local_shadow.y,
						(float) __local_shadow.z);

		// Low fidelity skips the sphere, but the lighting and emission changes above still apply
		// and are reset below.
		if (withSkin && !lowFidelity) {
					sphere.draw(gl);
		}
		gl.glPopMatrix();

		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, PlanetModel.toFloatBuffer(neutralColor));
		gl.glPopMatrix();
	}
}
