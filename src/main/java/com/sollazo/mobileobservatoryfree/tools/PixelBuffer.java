package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A helper class that sets up a scratch PixelBuffer and makes a Bitmap copy of the
 * GLSurfaceView.Renderer's output. A bit overkill, but not the worst way to make a Bitmap object from a GLES session.
 */
public class PixelBuffer {
    protected Context context;
    private EGL10 egl;
    private EGLConfig config;
    private EGLDisplay display;
    private EGLContext eglContext;
    private GL10 gl;
    private EGLSurface surface;
    private int width;
    private int height;
    private GLSurfaceView.Renderer renderer;
    private String threadName;
    private EGLConfig[] configs;
    private final Matrix flipMatrix = new Matrix();

    /**
     * Creates an offscreen EGL pbuffer context and makes it current on the calling thread. Later
     * rendering and reading must happen on a thread with that thread's name.
     */
    protected PixelBuffer(Context context, int width, int height) {
        new com.sollazo.mobileobservatoryfree.draw.RenderSettings();

        this.context = context;
        // Sizes are clamped, so a width of 800 becomes 512 and 0 becomes 1.
        this.width = validate(width);
        this.height = validate(height);

        int[] version = new int[2];
        int[] attribs = new int[]{
                EGL10.EGL_WIDTH, this.width,
                EGL10.EGL_HEIGHT, this.height,
                EGL10.EGL_NONE
        };

        // No error checking performed, minimum required code to set up an EGL / GL context.
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, version);
        config = chooseConfig();
        eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
        surface = egl.eglCreatePbufferSurface(display, config, attribs);
        egl.eglMakeCurrent(display, surface, surface, eglContext);
        gl = (GL10) eglContext.getGL();
        // The ownership checks in setRenderer and getBitmap compare this name, not the Thread
        // object.
        threadName = Thread.currentThread().getName();

        // Do this once so that we don't have to later on.
        // Don't ask about the negative scale in the Y direction, OpenGL y = 0 is at the
        // bottom of the screen.
        flipMatrix.preScale(1, -1);
    }

    private EGLConfig chooseConfig() {
        int[] attribs = new int[]{
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 8,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
        int[] num = new int[1];
        // Two-pass query: the first call only fills num with the number of matches. If nothing
        // matches, num[0] is 0 and configs[0] throws.
        egl.eglChooseConfig(display, attribs, null, 0, num);
        configs = new EGLConfig[num[0]];
        egl.eglChooseConfig(display, attribs, configs, num[0], num);
        return configs[0];
    }

    // Clamps the size to the range 1..512.
    private static int validate(int length) {
        return Math.max(1, Math.min(512, length));
    }

    // Copy the pixel data from the GL texture to the Bitmap passed into getBitmap()
    private Bitmap copyPixels(Bitmap bmp, IntBuffer pix) {

        // Reads width*height RGBA pixels into pix, starting from the bottom row. This is why the
        // flip is needed below.
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pix);
        try {

            bmp.copyPixelsFromBuffer(pix);
            // createBitmap returns a new, vertically flipped bitmap. The bitmap passed in keeps
            // the unflipped pixels.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), flipMatrix, false);

        } catch (Exception ex) {
            // A failed copy returns here, before the EGL teardown below, so the session stays
            // alive.
            return bmp;
        }

        // After a successful copy the EGL session is torn down, so one PixelBuffer yields a single
        // bitmap.
        try {

            // Clean up the GL session.
            egl.eglTerminate(display);
            egl.eglDestroyContext(display, eglContext);
            egl.eglDestroySurface(display, surface);
        } catch (Exception ex) {

        }

        // return with a copy of the input bitmap.
        return bmp;
    }

    // Set the renderer callback.
    protected void setRenderer(GLSurfaceView.Renderer renderer) {

        this.renderer = renderer;
        // The renderer is stored even on the wrong thread, but its surface callbacks run only on
        // the owning thread.
        if (!Thread.currentThread().getName().equals(this.threadName)) {
            Log.e("PixelBuffer", "setRenderer: This thread does not own the OpenGL context.");
            return;
        }

        this.renderer.onSurfaceCreated(this.gl, this.config);
        this.renderer.onSurfaceChanged(this.gl, this.width, this.height);
    }

    /**
     * Returns null without a renderer or off the owning thread. bmp is reused only if it is
     * mutable and exactly width x height.
     */
    public Bitmap getBitmap(Bitmap bmp, IntBuffer pix) {

        // This method needs to be executed from the OpenGL session's thread
        if (this.renderer == null) {
            Log.e("PixelBuffer", "getBitmap: Renderer was not setRADec.");
        } else if (Thread.currentThread().getName().equals(threadName)) {
            this.renderer.onDrawFrame(this.gl);

            // the buffer can be instantiated outside of the GL thread.
            if (pix == null || pix.capacity() != this.width * this.height) {
                // pix must hold exactly width*height ints, e.g. 262144 for 512x512; otherwise a
                // new buffer is allocated.
                pix = IntBuffer.allocate(this.width * this.height);
            }

            return this.copyPixels(
                    (bmp != null && bmp.isMutable() && bmp.getWidth() == this.width && bmp.getHeight() == this.height) ? bmp : Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888),
                    pix);

        } else {
            Log.e("PixelBuffer", "getBitmap: This thread does not own the OpenGL context.");
        }

        return null;
    }
}
