/*
 * Renders a body as a textured mesh, oriented by the direction from the origin to its position.
 * updatePosition converts the body's heliocentric or sky position into scene coordinates depending
 * on mode, and skips the work when the date is unchanged. draw turns the mesh along that direction
 * with blending on, then draws the equator and optional rings. The constructor also builds a small
 * textured sphere and, outside low fidelity, the rings, but draw renders the mesh rather than that
 * sphere.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Moon Render
 */
public class MoonLayer extends PlanetModel {

    /**
     * Mesh built with radius sizeRatio and flattening argument 0.1; this is what draw renders.
     */
    private final SphereMesh cometSprite = new SphereMesh();

    public MoonLayer(CelestialBody moon, Context context,
                     GL10 gl, boolean lowFidelity,
                     float fieldOfView, float sizeRatio) {

        body = moon;
        this.sizeRatio = sizeRatio;
        this.lowFidelity = lowFidelity;

        // focalFactor is a tenth of sizeRatio, for example 0.3 for sizeRatio 3.
        float rho = (float) (0.1 * sizeRatio);
        focalFactor = rho;        // ajustement focal

        if (gl != null) {
            BitmapFactory.Options o0 = new BitmapFactory.Options();
            Bitmap texxy = BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.map_mimas_512x256, o0);

            // The sphere radius is a tenth of the body radius times 1e-05 times sizeRatio. A
            // radius of 1000 at sizeRatio 1 gives 0.001.
            float radius = (float) (moon.getRadiusKm() * 0.1 * 1e-05 * sizeRatio);
            sphere.init(20, 20, radius, 1, true, gl, context, texxy);

            BitmapFactory.Options o1 = new BitmapFactory.Options();
            Bitmap texxy1 = BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.comet_map, o1);
            radius = sizeRatio;
            cometSprite.init(50, 50, radius, 0.1f, true, gl, context, texxy1);

            if (!lowFidelity) {
                initRings( context, gl);
            }
        }
    }

    /**
     * position (en coordonnees spheriques)
     */
    @Override
    public void updatePosition(DatePosition dp, double[] eyeVector3, double fieldOfView) {

        // Without a body nothing is updated. An equal DatePosition also returns early, so
        // position, axis and angle keep the values from the last distinct date.
        if (body == null) return;
        if (datePosition != null && datePosition.equals(dp)) {
            return;
        }

        datePosition = dp.copy();
        skyPosition = body.getPosition(dp);

        // 1.495978707E08 km = 1 UA
        switch (mode) {
            case 0:
                referencePosition = body.getHeliocentricPosition().copy();
                // The distance is scaled by km per AU, by 1e-05 and by fieldOfView. 1 AU with
                // fieldOfView 1 gives 1495.978707.
                referencePosition.setRadius((float) (referencePosition.getRadius() * 1.495978707E08 * 1e-05 * fieldOfView));
                cartesianPosition = referencePosition.toCartesian();
                updatePosition(cartesianPosition);
                // 0.4093197 rad : obliquité de l'écliptique
                AstroMath.eclipticToEquatorial(body.getPoleOrientation(), 0.4093197, axis);
                axis = axis.toDegrees();
                break;
            case 1:
                skyPosition.setRadius(skyPosition.getRadius() * 1.495978707E08 * 1e-05 * fieldOfView);
                cartesianPosition = skyPosition.toCartesian();
                updatePosition(cartesianPosition);
                // Mode 1 uses the pole orientation directly, without the ecliptic-to-equatorial
                // conversion that mode 0 applies.
                axis = body.getPoleOrientation();
                axis = axis.toDegrees();
                break;
        }
        // Mode values other than 0 and 1 leave position and axis unchanged; only the rotation
        // angle is refreshed, converted from radians to degrees.
        angle = (float) Math.toDegrees(body.getRotationAngle());
    }

    /**
     * Met à jour et rend la texture
     */
    @Override
    public void draw(GL10 gl, Boolean withSkin, double[] eyeVector3,
                  double fieldOfView, com.sollazo.mobileobservatoryfree.celestial.ObjectFinder finder, boolean drawRings) {
        Vector3 pos3 = new Vector3(0, 0, 0);

        // Two pushes. The inner one holds the mesh transform; the outer one is popped at the end,
        // after the equator and rings.
        gl.glPushMatrix();
        gl.glPushMatrix();

        // Effets de transparence
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, PlanetModel.toFloatBuffer(highlightColor));

        gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glDisable(GL10.GL_CULL_FACE);

        // position en coordonnees XYZ
        pos3.x = position[0];
        pos3.y = position[1];
        pos3.z = position[2];

        // calcule l'echelle
        double rho2 = Math.sqrt(pos3.x * pos3.x + pos3.y * pos3.y + pos3.z * pos3.z);

        // lat is the angle from +Y to the position, and longit is its heading in the XZ plane from
        // +Z. For (0,0,5), rho2 is 5, lat is 90 degrees and longit is 0. A position at the origin
        // makes rho2 zero and lat NaN.
        double lat = Math.acos(pos3.y / rho2);
        double longit = Math.atan2(pos3.x, pos3.z);

        lat = lat * 57.29577951308232;
        longit = longit * 57.29577951308232;

        // comet
        gl.glTranslatef((float) pos3.x, (float) pos3.y, (float) pos3.z);
        // Rotating about Y by longit and then about X by lat points the mesh's local +Y axis along
        // the position vector, away from the origin.
        gl.glRotatef((float) longit, 0.0f, 1.0f, 0.0f);
        gl.glRotatef((float) lat, 1.0f, 0.0f, 0.0f);

        if (withSkin) {
                cometSprite.draw(gl);
        }
        gl.glPopMatrix();

        drawEquator(gl, eyeVector3, fieldOfView);

        // anneaux
        if (drawRings) {
            drawRings(gl);
        }

        // Emission is reset and blending turned off before the last pop. Culling stays disabled
        // after return.
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, PlanetModel.toFloatBuffer(neutralColor));
        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();
    }
}
