/*
 * Builds a textured sphere for a body from its radius in kilometres and places it in the scene by
 * date. updatePosition caches the date and computes the sky position. It then places the body
 * either heliocentrically with a tilted axis (mode 0) or at its sky position with its own axis
 * (mode 1), and sets the spin angle.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import javax.microedition.khronos.opengles.GL10;

public class TexturedBody extends PlanetModel {

	public TexturedBody(CelestialBody body, Context context, GL10 gl,
			boolean lowDetail, float sizeStrData, float sizeScale) {
		this.body = body;
		this.sizeRatio = sizeScale;
		this.lowFidelity = lowDetail;
		
		// The radius is radiusKm * 1e-5 * sizeScale, so 6000 km at scale 1 gives 0.06.
		radius = (float) (body.getRadiusKm() * 1e-5 * sizeScale);
		if (gl != null) {
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			Bitmap mBitmap = BitmapUtils.decodeResourceWithOptions(context
					.getResources(), R.drawable.map_mimas_512x256, mOptions);
			sphere.init(20, 20, radius,
					1, true, gl, context, mBitmap);
			// Rings are built only with full detail and a GL context.
			if (!lowDetail)
				initRings(context, gl);
		}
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
		// This is computed before the switch so that both modes set it; mode 1 then rescales its
		// distance.
		skyPosition = body.getPosition(mOffsetPosition);
		switch (mode) {
		case 0: {
			referencePosition = body.getHeliocentricPosition().copy();
			referencePosition.setDistance((float) (referencePosition.getDistance() * 1.495978707E8 * 1e-5 * sizeStrData));
			updatePosition(cartesianPosition = referencePosition.toCartesian());
			AstroMath.rotate(body.getRotationAxis(), 0.4093197, axis);
			axis.normalize();
		}
			break;
		case 1: {
			skyPosition.setDistance(skyPosition.getDistance() * 1.495978707E8 * 1e-5
					* sizeStrData);
			updatePosition(cartesianPosition = skyPosition.toCartesian());
			axis = body.getRotationAxis();
			axis.normalize();
		}
			break;
		}
		angle = (float) Math.toDegrees(body.getRotationAngle());
	}

}
