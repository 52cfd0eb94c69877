/*
 * Side-by-side stereo version of the solar system view, keeping its own copy of the display
 * preferences. Preferences are written and read as ten booleans in one fixed order, and
 * onSharedPreferenceChanged turns them into view flags. Touch and selection handlers only record
 * state and raise flags; CardboardRenderer consumes them on the GL thread, drawing the scene twice
 * per frame into left and right viewports with the camera moved sideways for each eye. updateFrame
 * advances the shown date by real elapsed time, skipping calls while an eye is being drawn.
 */
package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.microedition.khronos.opengles.GL10;

public class SolarSystemOpenGLCardboardView extends NewSolarSystemOpenGLView
{
    public SolarSystemOpenGLCardboardView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // Set after the superclass constructor has returned, so anything that constructor does
        // still sees the field's earlier value.
        this.cardboardMode = true;
    }

    public static void setDefaultPreferences(final Editor editor)
    {
        // These defaults match those used by writePreferences and onSharedPreferenceChanged, so a
        // missing key behaves as if its default had been written.
        editor.putBoolean("ShowLabelsNewSolarSystemOpenGLCardboardView", true);
        editor.putBoolean("ShowOrbitsNewSolarSystemOpenGLCardboardView", true);
        editor.putBoolean("ShowMilkyWayNewSolarSystemOpenGLCardboardView", true);
        editor.putBoolean("ShowStarsNewSolarSystemOpenGLCardboardView", true);
        editor.putBoolean("RealisticViewNewSolarSystemOpenGLCardboardView", false);
        editor.putBoolean("ShowConstellationArtsNewSolarSystemOpenGLCardboardView", false);
        editor.putBoolean("ShowSolarFlareNewSolarSystemOpenGLCardboardView", true);
        editor.putBoolean("SoundscapeSolarSystemOpenGLCardboardView", false);
        editor.putBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView", true);
        editor.putBoolean("ShowCometsSolarSystemOpenGLCardboardView", true);
    }

    public static void readPreferences(final ObjectInputStream input, final Editor editor, final int version, final int subVersion) throws IOException
    {
        // Reads in exactly the order writePreferences writes; a version 4 stream holds eight
        // booleans and a version 5 or later stream ten, and for older streams the minor planet and
        // comet keys are left untouched in the editor.
        editor.putBoolean("ShowLabelsNewSolarSystemOpenGLCardboardView", input.readBoolean());
        editor.putBoolean("ShowOrbitsNewSolarSystemOpenGLCardboardView", input.readBoolean());
        editor.putBoolean("ShowMilkyWayNewSolarSystemOpenGLCardboardView", input.readBoolean());
        editor.putBoolean("ShowStarsNewSolarSystemOpenGLCardboardView", input.readBoolean());
        editor.putBoolean("RealisticViewNewSolarSystemOpenGLCardboardView", input.readBoolean());
        editor.putBoolean("ShowConstellationArtsNewSolarSystemOpenGLCardboardView", input.readBoolean());
        editor.putBoolean("ShowSolarFlareNewSolarSystemOpenGLCardboardView", input.readBoolean());
        editor.putBoolean("SoundscapeSolarSystemOpenGLCardboardView", input.readBoolean());
        if (version > 4)
        {
            editor.putBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView", input.readBoolean());
            editor.putBoolean("ShowCometsSolarSystemOpenGLCardboardView", input.readBoolean());
        }
    }

    public static void writePreferences(final ObjectOutputStream output, final SharedPreferences sharedPreferences) throws IOException
    {
        // Always writes all ten values, matching what readPreferences expects for versions above
        // 4.
        output.writeBoolean(sharedPreferences.getBoolean("ShowLabelsNewSolarSystemOpenGLCardboardView", true));
        output.writeBoolean(sharedPreferences.getBoolean("ShowOrbitsNewSolarSystemOpenGLCardboardView", true));
        output.writeBoolean(sharedPreferences.getBoolean("ShowMilkyWayNewSolarSystemOpenGLCardboardView", true));
        output.writeBoolean(sharedPreferences.getBoolean("ShowStarsNewSolarSystemOpenGLCardboardView", true));
        output.writeBoolean(sharedPreferences.getBoolean("RealisticViewNewSolarSystemOpenGLCardboardView", false));
        output.writeBoolean(sharedPreferences.getBoolean("ShowConstellationArtsNewSolarSystemOpenGLCardboardView", false));
        output.writeBoolean(sharedPreferences.getBoolean("ShowSolarFlareNewSolarSystemOpenGLCardboardView", true));
        output.writeBoolean(sharedPreferences.getBoolean("SoundscapeSolarSystemOpenGLCardboardView", false));
        output.writeBoolean(sharedPreferences.getBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView", true));
        output.writeBoolean(sharedPreferences.getBoolean("ShowCometsSolarSystemOpenGLCardboardView", true));
    }

    @Override
	public void onBodySelected(final CelestialObject body)
    {
        // Only flags are raised here; drawEye calls updateSelection and selectObject on the GL
        // thread when it next draws.
        this.selectedObject = (body == null) ? null : body.copy();
        this.selectionChanged = true;
        this.objectUpdatePending = true;
    }

    @Override
	public void resetRenderMode()
    {
        // Rendering has to be continuous because requestRender is overridden to do nothing in this
        // class, so frames come only from the render loop.
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        this.renderer.resetFieldOfView();
    }

    @Override
    public void createRenderer()
    {
        renderer = new CardboardRenderer(context);
    }

    @Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        // Every flag is reread on any change, not only the changed key, while realisticView is
        // forced off whatever is stored.
        this.showLabels = this.sharedPreferences.getBoolean("ShowLabelsNewSolarSystemOpenGLCardboardView", true);
        this.showMilkyWay = this.sharedPreferences.getBoolean("ShowMilkyWayNewSolarSystemOpenGLCardboardView", true);
        this.showStars = this.sharedPreferences.getBoolean("ShowStarsNewSolarSystemOpenGLCardboardView", true);
        this.realisticView = false;
        this.showConstellationArts = this.sharedPreferences.getBoolean("ShowConstellationArtsNewSolarSystemOpenGLCardboardView", false);
        this.showSolarFlare = this.sharedPreferences.getBoolean("ShowSolarFlareNewSolarSystemOpenGLCardboardView", true);
        this.showOrbits = this.sharedPreferences.getBoolean("ShowOrbitsNewSolarSystemOpenGLCardboardView", true);
        this.showMinorPlanets = this.sharedPreferences.getBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView", true);
        this.showComets = this.sharedPreferences.getBoolean("ShowCometsSolarSystemOpenGLCardboardView", true);
        if (key.equals("RealisticViewNewSolarSystemOpenGLCardboardView"))
        {
            // drawEye sees this flag and reloads the renderer's objects on its next call.
            this.needsViewReset = true;
        }
        if (key.equals("ShowMinorPlanetsSolarSystemOpenGLCardboardView") || key.equals("ShowCometsSolarSystemOpenGLCardboardView"))
        {
            // drawEye sees this flag and reloads the object list on its next call.
            this.minorPlanetsChanged = true;
        }
        this.soundScapeEnabled = this.sharedPreferences.getBoolean("SoundscapeSolarSystemOpenGLCardboardView", false);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent)
    {
        boolean result = true;
        // Masking removes the pointer index bits, so the second-finger events match the pointer
        // cases.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
        {
            // A second finger switches to pinch mode, with the starting distance and centre as the
            // reference for later moves.
            case MotionEvent.ACTION_POINTER_1_DOWN:
                currentPinch = pinchDistance(motionEvent);
                midpointOf(pinchCenter, motionEvent);
                this.touchMode = 2;
                renderer.getDefaultDistance();
                previousPinchCenter.x = pinchCenter.x;
                previousPinchCenter.y = pinchCenter.y;
                break;
            // A first finger stops any zoom or rotate runnables still running and starts tap
            // detection, with drag mode as the default.
            case MotionEvent.ACTION_DOWN:
                zoomHandler.removeCallbacks(zoomRunnable);
                rotateHandler.removeCallbacks(rotateRunnable);
                tapDetector.onTouch(motionEvent.getX(), motionEvent.getY());
                motionEvent.getY();
                touchPoint.x = motionEvent.getX();
                touchPoint.y = motionEvent.getY();
                this.touchMode = 1;
                previousTouch.x = touchPoint.x;
                previousTouch.y = touchPoint.y;
                break;
            // Lifting the second finger sets mode 0, so moves of the remaining finger are ignored
            // until a new ACTION_DOWN starts a drag.
            case MotionEvent.ACTION_POINTER_1_UP:
                touchMode = 0;
                previousTouch.x = motionEvent.getX();
                previousTouch.y = motionEvent.getY();
                midpointOf(previousPinchCenter, motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while the tap detector is still deciding and when no gesture
                // is active.
                if (!tapDetector.isIdle())
                {
                    return true;
                }
                if (touchMode == 0)
                {
                    return true;
                }
                if (touchMode == 2)
                {
                    result = handlePinch(motionEvent);
                    tapDetector.addMovement(motionEvent.getX() - previousTouch.x, motionEvent.getY() - previousTouch.y);
                    requestRender();
                }
                // In live mode a pinch is still handled above, but dragging never rotates the
                // view.
                if (modelController.isLiveMode())
                {
                    return true;
                }
                if (touchMode != 1)
                {
                    return result;
                }
                result = handleDrag(motionEvent);
                this.tapDetector.addMovement(motionEvent.getX() - this.previousTouch.x, motionEvent.getY() - this.previousTouch.y);
                break;
            case MotionEvent.ACTION_UP:
                // Only a single tap that moved less than the threshold is queued; drawEye then
                // runs handleTap on the GL thread.
                if (!tapDetector.isDoubleTap())
                {
                    if (tapDetector.isBelowThreshold())
                    {
                        tapPending = true;
                        touchMode = 0;
                    }
                }
                tapDetector.cancel();
            	previousTouch.x = touchPoint.x;
            	previousTouch.y = touchPoint.y;
                touchMode = 0;
                // With an object locked, the lock angles are recomputed from the final rotation
                // plus the focused object's orientation, using the same angle factor drawEye
                // applies to rotateX and rotateY.
                if (objectLocked)
                {
                    if (focusedObject != null)
                    {
                        lockLongitude = renderer.getRotateX() * 0.017453292519943295 + focusedObject.getOrientation().getLongitude();
                        lockLatitude = renderer.getRotateY() * 0.017453292519943295 - focusedObject.getOrientation().getLatitude();
                    }
                }
                break;
            default:
                return result;
        }
        requestRender();
        return result;
    }

    @Override
	public void requestRender()
	{	
	}

    @Override
	protected void updateFrame()
    {
    	// skip the update while a frame is being drawn
    	if(renderer.drawing){
    		return;
    	}
		// The simulated date advances by real elapsed time, so it runs at clock speed; for
		// example, 40 ms between calls moves datePosition by 40 ms.
		long elapsedMillis = System.currentTimeMillis() - lastFrameTime;
		lastFrameTime = System.currentTimeMillis();

		datePosition.addToField(org.joda.time.DurationFieldType.millis(), (int)(elapsedMillis * 1L));
		modelController.setDate(context,datePosition);
	}

    /**
     * Draws every frame twice, once per eye, into two side-by-side viewports that use one shared
     * projection.
     */
    public class CardboardRenderer extends SolarRenderer
    {
        /**
         * Left edge of the right eye's viewport in surface pixels.
         */
        int rightViewportX;
        // each eye's half of the surface, and its width to height ratio
        int viewWidth, viewHeight;
        /**
         * Width divided by height of one eye's viewport.
         */
        float pixelScale;
        // shifts the camera sideways for the left and the right eye
        final float[] eyeOffsetMatrix = new float[16];

        CardboardRenderer(final Context context)
        {
            super(context);
        }

        @Override
        public void resetFieldOfView()
        {
            // Stereo mode always resets to a fixed 60 degree field of view.
            this.setFieldOfView(60.0);
        }

        /**
         * Called twice per frame; flags cleared in this method are handled only in the first,
         * left-eye call, so both eyes draw the same state and differ only in eyeOffset.
         */
        private void drawEye(final float eyeOffset)
        {
        	drawing = true;
            if (minorPlanetsChanged)
            {
                minorPlanetsChanged = false;
                renderer.loadObjects();
            }
            if (needsViewReset)
            {
                renderer.reloadObjects();
                needsViewReset = false;
            }
            if (dateChanged)
            {
                applyDateChange();
            }
            if (timeSliderMoved)
            {
                applyFocusedObject();
            }
            // An exception from any of these steps is caught and dropped, so the camera update and
            // drawFrame below still run for this eye.
            try
            {
                if (lockPending)
                {
                    applySelectedObject();
                }
                if (selectionChanged)
                {
                    updateSelection();
                }
                if (objectUpdatePending)
                {
                    selectObject(selectedObject);
                }
                if (tapPending)
                {
                    handleTap();
                }
            }
            catch (Exception ex)
            {
            }
            if (touchMode == 2 && zoomRequested == 1)
            {
                // The distance changes by 0.5 percent per pixel of pinch change; for example,
                // distance 10 with the pinch grown by 20 px gives 10 + 10 * (-20) * 0.005 = 9, so
                // spreading the fingers moves the camera closer.
                setMaxDistance((float) (distance + distance * (-currentPinch + previousPinch) * 0.005));
                final int deltaX = (int) (pinchCenter.x - previousPinchCenter.x);
                final int deltaY = (int) (pinchCenter.y - previousPinchCenter.y);
                zoomRequested = 0;
            }
            else if (touchMode == 1 && dragRequested == 1)
            {
                // Pixel movement divided by pixelDensity gives the rotation change; a 30 px drag
                // at density 3 adds 10 to rotateX. The flag is cleared so the change applies once
                // per frame.
                float x = 1 * (touchPoint.x - previousTouch.x);
                float y = 1 * (touchPoint.y - previousTouch.y);
                x /= pixelDensity;
                y /= pixelDensity;
                rotateX += x;
                rotateY += y;
                dragRequested = 0;
            }
            // Keeps rotateY within plus or minus 89.99, so the spherical camera position stays
            // just short of the poles.
            rotateY = Math.min(89.99f, Math.max(-89.99f, rotateY));
            sphericalView.setSpherical(rotateX * 0.017453292519943295, rotateY * 0.017453292519943295, distance);
            final Vector3 position = sphericalView.toCartesian();
            // The offset direction is copied before the view centre is added, so the sky below can
            // be aimed from the origin.
            final Vector3 direction = position.copy();
            position.add(viewCenter.z, -viewCenter.x, viewCenter.y);
            // The shifted position is mapped back to GL axes as (-y, z, x), which undoes the (z,
            // -x, y) order used when adding viewCenter.
            float cameraX = (float) -position.getY();
            final float cameraY = (float) position.getZ();
            final float cameraZ = (float) position.getX();
            if (focusPending)
            {
                showBody(focusBody);
                focusPending = false;
            }
            eyePosition[0] = cameraX;
            eyePosition[1] = cameraY;
            eyePosition[2] = cameraZ;
            Matrix.setLookAtM(viewMatrix, 0, eyePosition[0], eyePosition[1], eyePosition[2], (float) viewCenter.x, (float) viewCenter.y, (float) viewCenter.z, upX, upY, upZ);
            // The sky view looks from the origin along the same direction, so the background turns
            // with the camera but is never translated by distance or view centre.
            Matrix.setLookAtM(skyViewMatrix, 0, 0.0f, 0.0f, 0.0f, (float) direction.y, (float) -direction.z, (float) -direction.x, upX, upY, upZ);
            viewVector[0] = viewCenter.x - eyePosition[0];
            viewVector[1] = viewCenter.y - eyePosition[1];
            viewVector[2] = viewCenter.z - eyePosition[2];
            // horizontal direction perpendicular to the line of sight, used to shift each eye
            final float sideX = (float) viewVector[2];
            final float sideZ = (float) -viewVector[0];
            final double sqrt = Math.sqrt(sideX * sideX + sideZ * sideZ);
            Matrix.setIdentityM(eyeOffsetMatrix, 0);
            Matrix.translateM(eyeOffsetMatrix, 0, (float) (sideX * eyeOffset / sqrt), 0.0f, (float) (sideZ * eyeOffset / sqrt));
            // Multiplying the offset on the right moves the scene in world space before the view
            // transform; the same shift goes to the sky matrix so both layers keep the same eye
            // parallax.
            Matrix.multiplyMM(viewMatrix, 0, viewMatrix, 0, eyeOffsetMatrix, 0);
            Matrix.multiplyMM(skyViewMatrix, 0, skyViewMatrix, 0, eyeOffsetMatrix, 0);
            drawFrame();
            // Counts eyes, so it grows by two for each displayed frame.
            ++frameCount;
            drawing = false;
        }

        @Override
        public void onDrawFrame(final GL10 gl10)
        {
            // The whole surface is cleared once, before both viewports, so the right eye's pass
            // does not wipe the left eye.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            // The left eye is shifted by -10 and the right eye by +10 along the side vector.
            drawEye(-10f);
            GLES20.glViewport(this.rightViewportX, 0, viewWidth, viewHeight);
            drawEye(10f);
        }

        @Override
        public void onSurfaceChanged(final GL10 gl10, final int width, final int height)
        {
            // Each eye gets 49 percent of the width and the right one is aligned to the right
            // edge, leaving a gap in the middle; a 2000 px surface gives 980 px eyes, the right
            // one starting at 1020, with a 40 px gap.
            this.rightViewportX = width - (viewWidth = (int) (width * 0.49f));
            viewHeight = height;
            // Stores one eye's size as the surface size, so the other renderers work in single-eye
            // coordinates.
            surfaceWidth = viewWidth;
            surfaceHeight = viewHeight;
            for (final PlanetRenderer2 planetRenderer : planetRenderers)
            {
                planetRenderer.setSurfaceSize(viewWidth, height);
            }
            sunRenderer.setSurfaceSize(viewWidth, height);
            glObjectRenderer.setSurfaceSize(viewWidth, height);
            pixelScale = viewWidth / (float) viewHeight;
            float near = nearPlane = (float) 0.014959787070000001;
            farPlane = (float) 1.4959787070000002E06;
            // The field of view sets the half-extent of the shorter side: in a landscape eye the
            // width is widened by the aspect ratio so the angle applies vertically, and otherwise
            // it applies horizontally, with the top extent halfWidth / aspect.
            float halfWidth = (float) (near * Math.tan(0.5 * fieldOfView * 0.017453292519943295));
            if (viewWidth > height)
            {
                halfWidth *= pixelScale;
            }
            final float aspect = pixelScale;
            Matrix.frustumM(projectionMatrix, 0, -halfWidth, halfWidth, -halfWidth / aspect, halfWidth / aspect, nearPlane, farPlane);
        }
    }
}
