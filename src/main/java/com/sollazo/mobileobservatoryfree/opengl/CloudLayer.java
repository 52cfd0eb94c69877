/*
 * Draws a planet with a second, slightly larger textured sphere around it for clouds. The
 * constructor builds the cloud sphere only when a GL context is given. draw places both spheres
 * under one translation, orientation and spin, then draws the equator and the optional rings
 * outside that transform.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Transparence des nuages
 */
public class CloudLayer extends PlanetModel
{

	private final SphereSprite cloudSphere = new SphereSprite();

	public CloudLayer(CelestialBody bd, Context context,
                      GL10 gl, boolean lowFidelity, float fieldOfView, float sizeRatio)
	{
		super(bd, context, gl, lowFidelity, fieldOfView, sizeRatio);

		if (gl != null)
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			Bitmap texxy = BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.map_earth_clouds_512x256, o);

			// The cloud radius is the body's radius times 1.02, scaled by the same 1e-05 and
			// sizeRatio factors. A 6000 km body at sizeRatio 1 gives 6120 * 1e-05 = 0.0612.
			float radius = (float) (bd.getRadiusKm() * 1.02f * 1e-05 * sizeRatio);
			cloudSphere.init(50, 50, radius, bd.getFlattening(), true, gl, context, texxy);
		}
	}

	/**
	 * Positionne et rend la sphère
	 */
	@Override
	public void draw(GL10 gl, Boolean withSkin, double[] eyeVector3, double fieldOfView, com.sollazo.mobileobservatoryfree.celestial.ObjectFinder finder, boolean drawRings)
	{
		Vector3 pos3 = new Vector3(0, 0, 0);

		// enregistre le contexte de rendu
		gl.glPushMatrix();
		{
			gl.glPushMatrix();
			{
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, PlanetModel.toFloatBuffer(highlightColor));
				// Light 1 is switched off here, and this method does not turn it back on.
				gl.glDisable(GL10.GL_LIGHT1);
				gl.glEnable(GL10.GL_DEPTH_TEST);

				// position en coordonnees XYZ
				pos3.x = position[0];
				pos3.y = position[1];
				pos3.z = position[2];
				gl.glTranslatef((float) pos3.x, (float) pos3.y, (float) pos3.z);

				applyOrientation(gl);
				gl.glRotatef(180f + angle, 0, 1, 0);

				// The surface sphere is drawn before the cloud sphere, both under the same
				// transform. With withSkin false neither sphere is drawn, but the equator and
				// rings still are.
				if (withSkin)
				{
					sphere.draw(gl);
					cloudSphere.draw(gl);
				}
			}
			gl.glPopMatrix();

			drawEquator(gl, eyeVector3, fieldOfView);

			// anneaux
			if (drawRings) drawRings(gl);
		}
		// restaure
		gl.glPopMatrix();
	}
}
