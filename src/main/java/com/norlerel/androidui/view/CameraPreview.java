/*
 * Shows the camera's picture on this SurfaceView. The surface callbacks start the preview when the
 * surface appears, and restart it after each size or format change. They leave the camera itself
 * to its owner.
 */
package com.norlerel.androidui.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows what the camera sees: the preview runs on this view's surface while it exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change can arrive with no surface yet, or for a view built without a camera; either
        // way there is nothing to restart.
        if (holder.getSurface() == null || mCamera == null) {
            return;
        }
        try {
            // The preview is stopped before the display is set again, and a RuntimeException here
            // only means it was not running.
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // the preview was not running
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the activity releases the camera
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            // The display must be set before startPreview; if it fails, the error is logged and
            // the preview stays off.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview", e);
        }
    }
}
