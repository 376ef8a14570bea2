/*
 * A bare SurfaceView subclass with only the context constructor and no drawing or camera code of
 * its own.
 */
package com.sec.game.gamecast.floatingui;

import android.content.Context;
import android.view.SurfaceView;

/**
 * SurfaceView form of the camera profile view. GameCastController only keeps a field of this type
 * and removes it from the camera layout; the preview it adds is a CircleGLTextureView.
 */
public class CircleGLSurfaceView extends SurfaceView {
    public CircleGLSurfaceView(Context context) {
        super(context);
    }
}
