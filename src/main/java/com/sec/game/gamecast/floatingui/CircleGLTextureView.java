/*
 * Ties a Camera's lifetime to a TextureView's surface; the view registers itself as its own
 * surface listener. When the surface appears it opens the matching camera and starts the preview
 * into it. When the surface is destroyed it stops and releases the camera. On Lollipop and later
 * an outline provider clips the view to a circle, while older versions show the full rectangle.
 */
package com.sec.game.gamecast.floatingui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;

/**
 * Camera profile view: shows the live preview of the front camera (the back camera when asked),
 * clipped to a circle on Lollipop and later. The camera is opened when the view's surface
 * becomes available and released when the view is removed.
 */
public class CircleGLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "CircleGLTextureView";

    private final boolean mBackCamera;
    /**
     * Null whenever no camera is open; releaseCamera relies on this.
     */
    private Camera mCamera;

    public CircleGLTextureView(Context context, AttributeSet attrs, boolean backCamera) {
        super(context, attrs);
        mBackCamera = backCamera;
        setSurfaceTextureListener(this);
        // Outline clipping needs API 21, which is why clipToCircle is a separate @TargetApi method
        // behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToCircle();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void clipToCircle() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int size = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - size) / 2;
                int top = (view.getHeight() - size) / 2;
                // A 200x150 view gives the oval (25, 0) to (175, 150), a circle of diameter 150 in
                // the middle.
                outline.setOval(left, top, left + size, top + size);
            }
        });
        setClipToOutline(true);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        int facing = mBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                // The first camera with the wanted facing is taken.
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            Log.e(TAG, "no camera facing " + facing);
            return;
        }
        Camera.getCameraInfo(cameraId, info);
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setDisplayOrientation(getDisplayOrientation(info));
            // The orientation and target are set before startPreview, which needs a preview
            // surface to draw to.
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
        } catch (Exception e) {
            // camera in use or failing: the circle stays empty
            Log.e(TAG, "camera preview failed: " + e);
            // Releasing here frees a camera that opened but could not start its preview, so it is
            // not left held.
            releaseCamera();
        }
    }

    private int getDisplayOrientation(Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRotation gives 0 to 3, which becomes 0, 90, 180 or 270 degrees.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        // Front sensor at 270 with the display at 90: (270 + 90) % 360 = 0, then (360 - 0) % 360 =
        // 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front preview is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back sensor at 90 with the display at 0 gives 90; adding 360 keeps the result from going
        // negative.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        // Returning true tells the TextureView to release the SurfaceTexture itself once this
        // method returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.e(TAG, "stopPreview failed: " + e);
            }
            // Release runs even when stopPreview fails, and the field is cleared so a second call
            // does nothing.
            mCamera.release();
            mCamera = null;
        }
    }
}
