package com.sollazo.mobileobservatoryfree.opengl;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * projection de cartographie
 * selon les vues
 *
 */
class ScreenProjection {

    /**
     * This single static quaternion is overwritten by every rotateTowards call. getCurrentRotation
     * returns that same instance.
     */
    private static Quaternion currentRotation = new Quaternion(0.0, 0.0, 0.0, 1.0);

    public static Quaternion getCurrentRotation() {        return currentRotation;    }

    public static void projectToScreen(GL10 gl, double x, double y, double z, double w,
                                       boolean flipy, double[] win) {
        float model[] = new float[16];
        float proj[] = new float[16];
        int view[] = new int[4];
        double winPoint[] = new double[3];
        // gl must also implement GL11, otherwise this cast throws ClassCastException.
        GL11 gl11 = (GL11) gl;
        gl11.glGetIntegerv(GL11.GL_VIEWPORT, view, 0);
        gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, model, 0);
        gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, proj, 0);
        projectPoint(x, y, z, model, proj, view, winPoint);
        // GL window y counts up from the bottom, while the screen counts down from the top. For
        // example, with a height of 800, y = 100 becomes 700.
        winPoint[1] = view[3] - winPoint[1];
        win[0] = winPoint[0];
        win[1] = winPoint[1];
        win[2] = winPoint[2];
    }

    /**
     * Effectue une rotation de l'axe de vision
     * vers la cible
     *
     * @param gl  OpenGl
     * @param xw  cible (x)
     * @param yw  cible (y)
     * @param zw  cible (z)
     * @param xo  origine (x)
     * @param yo  origine (y)
     * @param zo  origine (z)
     * @param upx up vector (x)
     * @param upy up vector (y)
     * @param upz up vector (z)
     */
    public static void rotateTowards(GL10 gl, double xw, double yw, double zw,
                                     double xo, double yo, double zo,
                                     float upx, float upy, float upz) {

        Vector3 u, f, s, t, direction;
        u = new Vector3(0, 0, 0);
        f = new Vector3(0, 0, 0);
        t = new Vector3(0, 0, 0);
        direction = new Vector3(0, 0, 0);
        double m[][];

        // Pour eviter une (remote) division par zero, on verifie
        if (zw == zo) {
            // A tiny z offset keeps the target distinct from the origin when their z values are
            // equal.
            zw += 0.000001;
        }
        direction.x = xo;
        direction.y = yo;
        direction.z = zo;
        f.x = xw;
        f.y = yw;
        f.z = zw;
        t.x = direction.x;
        t.y = direction.y;
        t.z = direction.z;
        u.x = upx;
        u.y = upy;
        u.z = upz;
        // On construit les axes : z en premier, x ensuite et y enfin
        // Ceci eviter certaines situation d'ambiguite
        Vector3 target = new Vector3(0, 0, 0).subtract(t, f);
        target.normalize(target);
        s = target.cross(target, u);
        s.normalize(s);
        u = s.cross(s, target);
        m = s.buildRotation(s, u, s.negate(target));
        // Axe et rotation
        currentRotation.fromMatrix(m);
        Vector3 axis = currentRotation.getAxis();
        // The quaternion angle goes from radians to the degrees glRotatef takes.
        double angle = currentRotation.getAngle() * 57.29577951308232;
        gl.glRotatef((float) angle, (float) axis.x, (float) axis.y, (float) axis.z);
    }

    /**
     * Multiplie une matrice 4x4 m par un vecteur v4
     *
     * @param m   la matrice (source)
     * @param v   le vecteur v4
     * @param res le résultat
     */
    private static void multiplyVector4(float m[], double v[], double res[]) {
        for (int i = 0; i < 4; i++) {
            // The matrix is column-major as in OpenGL, with element (row i, column j) at m[i +
            // 4j]. For example, res[0] = v0·m0 + v1·m4 + v2·m8 + v3·m12.
            res[i] = (v[0] * (double) m[i + 0]) + (v[1] * (double) m[i + 4]) + (v[2] * (double) m[i + 8]) + (v[3] * (double) m[i + 12]);
        }
    }

    /**
     * Ramene les coordonnees 3D dans le systeme 2D natif de l'ecran
     *
     * @param objx   source (x)
     * @param objy   source (y)
     * @param objz   source (z)
     * @param model  matrice du modèle
     * @param proj   matrice de projection
     * @param view   viewport
     * @param winPos coordonnees de la zone
     */
    private static void projectPoint(double objx, double objy, double objz,
                                     float model[], float proj[], int view[],
                                     double winPos[]) {
        // Transformation vecteur par matrice
        double in[] = new double[4];
        double out[] = new double[4];
        in[0] = objx;
        in[1] = objy;
        in[2] = objz;
        in[3] = 1.0;
        multiplyVector4(model, in, out);
        multiplyVector4(proj, out, in);
        // A w of 0 would make the divisions below infinite. It is set to 1, which leaves the point
        // undivided.
        if (in[3] == 0.0)    // zero div
        {
            in[3] = 1.0;
        }
        // homogene -> normalisation
        in[0] /= in[3];
        in[1] /= in[3];
        in[2] /= in[3];
        // Map x, y a la fenetre 
        in[0] = in[0] * 0.5 + 0.5;
        in[1] = in[1] * 0.5 + 0.5;
        in[2] = in[2] * 0.5 + 0.5;
        // Window coordinates
        in[0] = in[0] * (double) view[2] + (double) view[0];
        in[1] = in[1] * (double) view[3] + (double) view[1];
        // Par rapport à la bordure d'affichage 
        winPos[0] = in[0];
        winPos[1] = in[1];
        // The third output is the clip-space w (1 if it was 0), not the window depth.
        winPos[2] = in[3];
    }
}
