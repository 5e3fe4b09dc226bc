/*
 * Registers itself as its holder's callback and passes the surface's life on to the bound
 * CameraController. A new surface goes to setDisplay so the preview can start. A destroyed one
 * sets the display to null, which stops the preview, and only then is the StateListener told.
 */
package app.liveness.core.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.liveness.core.sdk.camera.CameraController;

/**
 * The surface the camera preview shows on; it hands its surface to the camera it is bound to.
 */
public class PreviewView extends SurfaceView implements SurfaceHolder.Callback {

    public interface StateListener {
        void onSurfaceDestroyed();
    }

    private CameraController camera;
    private StateListener listener;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Call this before the surface is created; a surface that already exists is not handed on
     * until it is created again.
     */
    public void bind(CameraController camera, StateListener listener) {
        this.camera = camera;
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) camera.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) camera.setDisplay(null);
        if (listener != null) listener.onSurfaceDestroyed();
    }
}
