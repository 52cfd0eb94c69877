package com.sollazo.mobileobservatoryfree.activities;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera picture behind the augmented sky view: a surface that shows the preview of the camera
 * handed to it, started again whenever the surface is (re)created or changes size.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraPreview";

	private Camera camera;
	private boolean surfaceReady;

	public CameraPreview(Context context) {
		this(context, null);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	/** Shows the camera's preview on this surface (as soon as the surface exists). */
	public void startPreview(Camera camera) {
		this.camera = camera;
		if (!surfaceReady || camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "camera preview failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview(camera);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
		} catch (RuntimeException e) {
			// the preview was not running
		}
		startPreview(camera);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (RuntimeException e) {
				Log.e(TAG, "stopping the preview failed", e);
			}
		}
	}
}
