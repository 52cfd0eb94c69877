package com.sollazo.mobileobservatoryfree.opengl;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SaturnPlanet;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A body of the OpenGL ES 1 planet view: its textured sphere, its place in the scene (km scaled by 1e-5
 * times the size ratio; y is the ecliptic pole, z the vernal equinox), the orientation of its rotation
 * axis, and the equator line and rings drawn over it. The layers specialise the drawing.
 */
public class PlanetModel {
	/** 1 AU in km */
	static final double AU_KM = 1.495978707E8;
	/** mean obliquity of the ecliptic, radians */
	static final double OBLIQUITY = 0.4093197;

	/** diffuse material of a lit body */
	protected static final float[] highlightColor = { 1.0f, 1.0f, 1.0f, 1.0f };
	/** emission of the glowing layers (sky backgrounds) */
	protected static final float[] glowColor = { 0.6f, 0.6f, 0.65f, 1.0f };
	/** no emission, no ambient: restores the material */
	protected static final float[] neutralColor = { 0.0f, 0.0f, 0.0f, 1.0f };
	private static final float[] equatorColor = { 1.0f, 0.6f, 0.2f, 0.8f };
	private static final float[] ringColor = { 0.82f, 0.76f, 0.62f, 0.55f };

	protected CelestialBody body;
	protected boolean lowFidelity;
	protected float sizeRatio = 1.0f;
	protected float focalFactor = 1.0f;
	/** radius of the sphere in scene units */
	protected float radius;
	protected final SphereSprite sphere = new SphereSprite();

	/** 0: heliocentric ecliptic scene, 1: geocentric (seen from the Earth) */
	protected int mode;
	/** date of the last position update */
	protected DatePosition datePosition;
	/** geocentric position (longitude, latitude, distance) */
	protected Vector3 skyPosition = new Vector3();
	/** heliocentric ecliptic position (longitude, latitude, distance) */
	protected Vector3 referencePosition = new Vector3();
	protected Vector3 cartesianPosition = new Vector3();
	/** rotation axis: longitude and latitude of the pole, degrees */
	protected Vector3 axis = new Vector3();
	/** rotation of the prime meridian, degrees */
	protected float angle;
	/** the body's place in the scene (GL x, y, z) */
	public final double[] position = new double[3];

	private int viewportWidth = 1;
	private FloatBuffer equatorBuffer;
	private FloatBuffer ringBuffer;
	private int ringVertexCount;

	public PlanetModel() {
	}

	public PlanetModel(CelestialBody body, Context context, GL10 gl, boolean lowFidelity, float fieldOfView,
			float sizeRatio) {
		this.body = body;
		this.lowFidelity = lowFidelity;
		this.sizeRatio = sizeRatio;
		// Example: a radius of 6371 km with a size ratio of 1 gives 0.06371 scene units.
		radius = (float) (body.getRadiusKm() * 1e-05 * sizeRatio);
		// Without a GL context there is no sphere and there are no rings; the model still computes
		// positions.
		if (gl != null) {
			sphere.init(30, 30, radius, 1, true, gl, context,
					BitmapUtils.decodeResource(context.getResources(), body.getMapImageId(context)));
			// In low fidelity the ring buffer stays null, so drawRings draws nothing.
			if (!lowFidelity)
				initRings(context, gl);
		}
	}

	public static FloatBuffer toFloatBuffer(float[] data) {
		// 4 bytes per float, direct and in native order, as GL client arrays need.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(data);
		// Rewound so that GL reads from the first value.
		buffer.position(0);
		return buffer;
	}

	public void setDisplayMode(int mode) {
		this.mode = mode;
		// Clears the cached date so that the next updatePosition recomputes in the new mode.
		datePosition = null;
	}

	public void setViewportSize(int width, int height) {
		// Never below 1; height is not used.
		viewportWidth = Math.max(1, width);
	}

	/** distance from the Earth, AU */
	public double getDistance() {
		return body == null ? 0 : body.getDistance();
	}

	public float getRadius() {
		return radius;
	}

	/** the spherical position the scene position was computed from (heliocentric or geocentric) */
	public SkyCoordinate getEclipticPosition() {
		// Mode 0 returns the heliocentric position; any other mode returns the geocentric one.
		final Vector3 p = mode == 0 ? referencePosition : skyPosition;
		return new SkyCoordinate(p.x, p.y, p.z);
	}

	/** the body's place as a positional light (the Sun lights the scene from its own place) */
	public FloatBuffer getLightPosition() {
		// w = 1 makes it a positional light; w = 0 would be a directional one.
		return toFloatBuffer(new float[] { (float) position[0], (float) position[1], (float) position[2], 1.0f });
	}

	/** places the model at the rectangular ecliptic position (x to the equinox, z to the pole) */
	protected void updatePosition(Vector3 cartesian) {
		// Ecliptic x (equinox) becomes GL z, y becomes GL x, and z (pole) becomes GL y.
		position[0] = cartesian.y;
		position[1] = cartesian.z;
		position[2] = cartesian.x;
	}

	/** computes the position for the date; distances are km * 1e-5 * scale */
	public void updatePosition(DatePosition dp, double[] eyePosition, double scale) {
		// Skipped when the date equals the last one. The stored copy means a later change to the
		// caller's object does not count as the same date.
		if (body == null || (datePosition != null && datePosition.equals(dp)))
			return;
		datePosition = dp.copy();
		skyPosition = body.getPosition(dp);
		if (mode == 0) {
			referencePosition = body.getHeliocentricPosition().copy();
			// Converts AU to scene units: 1 AU at scale 1 is 1495.978707.
			referencePosition.setDistance(referencePosition.getDistance() * AU_KM * 1e-05 * scale);
			updatePosition(cartesianPosition = referencePosition.toCartesian());
			// In heliocentric mode the axis is turned by the obliquity; in geocentric mode it is
			// taken as the body gives it.
			AstroMath.rotate(body.getRotationAxis(), OBLIQUITY, axis);
		} else {
			skyPosition.setDistance(skyPosition.getDistance() * AU_KM * 1e-05 * scale);
			updatePosition(cartesianPosition = skyPosition.toCartesian());
			axis = body.getRotationAxis().copy();
		}
		// Converted to degrees because glRotatef takes degrees.
		axis = axis.toDegrees();
		angle = (float) Math.toDegrees(AstroMath.normalizeAngle(body.getRotationAngle()));
	}

	/** turns the sphere's pole (y) to the rotation axis */
	protected void applyOrientation(GL10 gl) {
		gl.glRotatef((float) axis.x, 0, 1, 0);
		// Tilts by 90° minus the pole's latitude; a pole at latitude 90 gives no tilt.
		gl.glRotatef((float) (90.0 - axis.y), 1, 0, 0);
	}

	/** draws the body in scene coordinates; the finder learns where it is on the screen */
	public void draw(GL10 gl, Boolean withSkin, double[] eyePosition, double fieldOfView, ObjectFinder finder,
			boolean drawRings) {
		gl.glPushMatrix();
		// The diffuse material is set on every draw, so whatever a previous body left is replaced.
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, toFloatBuffer(highlightColor));
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glTranslatef((float) position[0], (float) position[1], (float) position[2]);
		applyOrientation(gl);
		// The prime-meridian spin is about the pole, after the axis orientation.
		gl.glRotatef(angle, 0, 1, 0);
		if (withSkin)
			sphere.draw(gl);
		// Popped before the equator and rings, which set up their own translation and orientation.
		gl.glPopMatrix();
		drawEquator(gl, eyePosition, fieldOfView);
		if (drawRings)
			drawRings(gl);
		if (finder != null && body != null) {
			final double[] screen = new double[3];
			ScreenProjection.projectToScreen(gl, position[0], position[1], position[2], 1.0, true, screen);
			// A hit radius of at least 10 px keeps small bodies selectable.
			finder.addObject(body.getKey(), (float) screen[0], (float) screen[1],
					(float) Math.max(10.0, pixelRadius(eyePosition, fieldOfView)), body.getMagnitude());
		}
	}

	/** draws the body with the scene moved so that the eye is at the origin */
	public void draw(GL10 gl, Boolean withSkin, double[] eyePosition, double fieldOfView) {
		gl.glPushMatrix();
		// Shifts the scene so the eye sits at the origin; this path has no finder and no rings.
		gl.glTranslatef((float) -eyePosition[0], (float) -eyePosition[1], (float) -eyePosition[2]);
		draw(gl, withSkin, eyePosition, fieldOfView, null, false);
		gl.glPopMatrix();
	}

	/** radius of the body on the screen, pixels */
	double pixelRadius(double[] eyePosition, double fieldOfView) {
		final double dx = position[0] - eyePosition[0], dy = position[1] - eyePosition[1],
				dz = position[2] - eyePosition[2];
		final double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// With the eye on or inside the sphere, the body fills the viewport width.
		if (distance <= radius)
			return viewportWidth;
		// Angular radius over half the field, times half the width. For example, radius 1,
		// distance 100, field 60° and width 1000 give 0.01 / 0.5236 × 500 ≈ 9.5 px.
		return Math.atan(radius / distance) / Math.toRadians(fieldOfView / 2.0) * viewportWidth / 2.0;
	}

	/** the equator, once the body is large enough on the screen */
	protected void drawEquator(GL10 gl, double[] eyePosition, double fieldOfView) {
		// Below 40 px the equator is not drawn.
		if (lowFidelity || body == null || pixelRadius(eyePosition, fieldOfView) < 40.0)
			return;
		// Built once, since the radius does not change after construction.
		if (equatorBuffer == null) {
			// 72 points 5° apart in the x-z plane (y = 0), 1 % above the surface so the depth test
			// does not hide the line.
			final float[] points = new float[72 * 3];
			for (int i = 0; i < 72; i++) {
				final double a = i * 2.0 * Math.PI / 72;
				points[i * 3] = (float) (radius * 1.01 * Math.cos(a));
				points[i * 3 + 2] = (float) (radius * 1.01 * Math.sin(a));
			}
			equatorBuffer = toFloatBuffer(points);
		}
		drawOriented(gl, equatorBuffer, GL10.GL_LINE_LOOP, 72, equatorColor);
	}

	/** builds the ring plane of a ringed planet (Saturn: 1.24 to 2.27 equatorial radii) */
	protected void initRings(Context context, GL10 gl) {
		if (!(body instanceof SaturnPlanet))
			return;
		final int segments = 90;
		// The triangle strip alternates inner and outer points; segments + 1 steps repeat the
		// first pair and close the ring.
		final float[] points = new float[(segments + 1) * 2 * 3];
		for (int i = 0; i <= segments; i++) {
			final double a = i * 2.0 * Math.PI / segments;
			final float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
			// The inner edge is at 1.24 radii and the outer edge at 2.27.
			points[i * 6] = radius * 1.24f * cos;
			points[i * 6 + 2] = radius * 1.24f * sin;
			points[i * 6 + 3] = radius * 2.27f * cos;
			points[i * 6 + 5] = radius * 2.27f * sin;
		}
		ringBuffer = toFloatBuffer(points);
		ringVertexCount = (segments + 1) * 2;
	}

	protected void drawRings(GL10 gl) {
		if (ringBuffer != null)
			drawOriented(gl, ringBuffer, GL10.GL_TRIANGLE_STRIP, ringVertexCount, ringColor);
	}

	/** draws untextured vertices in the body's equatorial plane */
	private void drawOriented(GL10 gl, FloatBuffer vertices, int primitive, int count, float[] color) {
		gl.glPushMatrix();
		gl.glTranslatef((float) position[0], (float) position[1], (float) position[2]);
		applyOrientation(gl);
		// Texturing is turned off so the flat colour applies, and culling so the rings show from
		// both sides. Both stay off after this method.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(color[0], color[1], color[2], color[3]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(primitive, 0, count);
		// The colour and blending are reset so that later drawing is not tinted.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
	}
}
