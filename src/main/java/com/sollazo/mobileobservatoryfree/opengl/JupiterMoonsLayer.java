/*
 * Draws Jupiter and four moons as textured spheres. updatePosition gets the planet position from
 * the parent class and the moon positions from a MoonPositions set, storing one orbit vector per
 * moon. draw then spins Jupiter by its central meridian longitude and places each moon around it
 * under the same orientation. The moon spheres and orbit vectors are filled only when lowFidelity
 * is false, and drawMoon returns at once otherwise. In high fidelity, updatePosition must run
 * before either draw method, because the orbit fields start null and drawMoon reads them.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.JupiterEphemeris;
import com.sollazo.mobileobservatoryfree.celestial.MoonPositions;
import com.sollazo.mobileobservatoryfree.celestial.Vector32;

import javax.microedition.khronos.opengles.GL10;

/**
 * Jupiter et ses satellites
 */
public class JupiterMoonsLayer extends PlanetModel {

    // jupiters moon
    private Vector32 ioOrbit, europaOrbit, ganymedeOrbit, callistoOrbit;
    /**
     * The moon spheres are initialised only by the constructor, and only when lowFidelity is false
     * and a GL context is given.
     */
    private final SphereSprite ioSphere = new SphereSprite();
    private final SphereSprite europaSphere = new SphereSprite();
    private final SphereSprite ganymedeSphere = new SphereSprite();
    private final SphereSprite callistoSphere = new SphereSprite();

    private final MoonPositions moonSet = new MoonPositions();

    public JupiterMoonsLayer(CelestialBody bd, Context context,
                             GL10 gl, boolean lowFidelity, float fieldOfView, float sizeRatio) {
        super(bd, context, gl, lowFidelity, fieldOfView, sizeRatio);

        // Each moon's radius comes from MoonPositions.radii in the order io, europa, ganymede,
        // callisto. This matches the moon indices 0 to 3 used in updatePosition.
        if (!lowFidelity && gl != null) {
            final ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(context, datePosition);
            // io
            ioSphere.init(30, 30,
                    (float) (MoonPositions.radii[0] * sizeRatio * 1e-05), 1, true, gl, context, manager.getOrLoadBitmap(context, "io", R.drawable.map_io));
            // europe 
            europaSphere.init(30, 30,
                    (float) (MoonPositions.radii[1] * sizeRatio * 1e-05), 1, true, gl, context, manager.getOrLoadBitmap(context, "europa", R.drawable.map_europa));
            // ganymede
            ganymedeSphere.init(30, 30,
                    (float) (MoonPositions.radii[2] * sizeRatio * 1e-05), 1, true, gl, context, manager.getOrLoadBitmap(context, "ganymede", R.drawable.map_ganymede));
            // callisto
            callistoSphere.init(30, 30,
                    (float) (MoonPositions.radii[3] * sizeRatio * 1e-05), 1, true, gl, context, manager.getOrLoadBitmap(context, "callisto", R.drawable.map_callisto));
        }
    }

    /**
     * Dessine un satellite selon sa position orbitale
     */
    private void drawMoon(GL10 gl, final SphereSprite sat, final Vector32 mo) {
        if (lowFidelity) {
            return;
        }
        // Push and pop keep each moon's rotations and offset from carrying over to the next moon.
        gl.glPushMatrix();
        gl.glRotatef(1.85f, 0, 1, 0);
        // The moon is turned by a fixed 1.85 degrees and by its longitude about Y, then tilted by
        // getYAlias about Z, then moved along X by getXAlias times sizeRatio times 1e-05. For
        // example, getXAlias 100000 at sizeRatio 1 gives an offset of 1.
        gl.glRotatef(mo.getLongitude(), 0, 1, 0);
        gl.glRotatef(mo.getYAlias(), 0, 0, 1);
        gl.glTranslatef((float) (sizeRatio * mo.getXAlias()
                * 1e-05), 0, 0);
        sat.draw(gl);
        gl.glPopMatrix();
    }

    @Override
    public void updatePosition(DatePosition dp, double[] eyeVector3, double fieldOfView) {
        // matrice position
        super.updatePosition(dp, eyeVector3, fieldOfView);

        // Moon positions are computed for every date, even in low fidelity, although they are only
        // read when lowFidelity is false.
        moonSet.compute(dp, false);

        if (!lowFidelity) {
            // io 
            ioOrbit = moonSet.getMoon(0).getPosition();
            // europe
            europaOrbit = moonSet.getMoon(1).getPosition();
            // ganymedeOrbit 
            ganymedeOrbit = moonSet.getMoon(2).getPosition();
            //callistoOrbit 
            callistoOrbit = moonSet.getMoon(3).getPosition();
        }
    }

    @Override
    public void draw(GL10 gl, Boolean withSkin, final double[] eyeVector3, final double fieldOfView, com.sollazo.mobileobservatoryfree.celestial.ObjectFinder finder, boolean drawRings) {
        Vector3 pos3 = new Vector3(0, 0, 0);

        gl.glPushMatrix();
        {
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, PlanetModel.toFloatBuffer(highlightColor));
            gl.glEnable(GL10.GL_DEPTH_TEST);

            // withSkin is not read in this path; Jupiter and the moons are drawn on each call.
            gl.glTranslatef((float) (pos3.x = position[0]),
                    (float) (pos3.y = position[1]), (float) (pos3.z = position[2]));

            // matrice
            gl.glPushMatrix();
            {
                applyOrientation(gl);
                // The spin is angle + 180 - central meridian longitude + 212 degrees. With angle
                // 10 and a longitude of 100 this gives 302. It sits in its own push so the moons
                // are not spun with the planet.
                gl.glPushMatrix();
                {
                    // rotation propre de Jupiter (méridien central)
                    gl.glRotatef(angle + 180
                                            - (JupiterEphemeris.getCentralMeridianLongitude(datePosition)) + 212, 0, 1, 0);
                    sphere.draw(gl);
                }
                // The moons are drawn after the spin is popped, so they follow the planet's
                // orientation but not its rotation.
                gl.glPopMatrix();


                // translation
                drawMoon(gl, ioSphere, ioOrbit);
                drawMoon(gl, europaSphere, europaOrbit);
                drawMoon(gl, ganymedeSphere, ganymedeOrbit);
                drawMoon(gl, callistoSphere, callistoOrbit);
            }
            gl.glPopMatrix();

            // equateurs
            drawEquator(gl, eyeVector3, fieldOfView);

            // The equator and rings use the planet translation but not applyOrientation, whose
            // matrix was popped above.
            if (drawRings) {
                drawRings(gl);
            }
        }
        gl.glPopMatrix();
    }

    /**
     * Rend Jupiter et ses satellites relativement à l'observateur
     */
    @Override
    public void draw(GL10 gl, Boolean withSkin,
                  final double[] eyeVector3, double fieldOfView) {
        Vector3 pos3 = new Vector3(0, 0, 0);

        // affectation
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, PlanetModel.toFloatBuffer(neutralColor));
        // Light 1 is turned off and this method does not turn it back on. The ambient color is set
        // before any push, so it stays in effect after return.
        gl.glDisable(GL10.GL_LIGHT1);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        // Shifting by the negated eye vector places everything up to the matching pop relative to
        // the observer.
        gl.glTranslatef((float) -eyeVector3[0],
                (float) -eyeVector3[1],
                (float) -eyeVector3[2]);

        gl.glPushMatrix();
        {
            // affectation
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, PlanetModel.toFloatBuffer(highlightColor));

            gl.glTranslatef((float) (pos3.x = position[0]),
                    (float) (pos3.y = position[1]), (float) (pos3.z = position[2]));
            // matrice
            gl.glPushMatrix();
            {
                applyOrientation(gl);
                gl.glPushMatrix();
                {
                    // rotation propre de Jupiter (méridien central)
                    gl.glRotatef(angle + 180f
                                            - (JupiterEphemeris.getCentralMeridianLongitude(datePosition)) + 212, 0, 1, 0);
                    sphere.draw(gl);
                }
                gl.glPopMatrix();

                drawMoon(gl, ioSphere, ioOrbit);
                drawMoon(gl, europaSphere, europaOrbit);
                drawMoon(gl, ganymedeSphere, ganymedeOrbit);
                drawMoon(gl, callistoSphere, callistoOrbit);
            }
            gl.glPopMatrix();
        }
        // These two pops match the pushes for the planet translation and the eye translation.
        // drawEquator below therefore runs in the matrix that was current before the call, without
        // either shift.
        gl.glPopMatrix();
        gl.glPopMatrix();

        // equateurs
        drawEquator(gl, eyeVector3, fieldOfView);
    }
}
