/*
 * Stand-in for the CameraX class androidx.camera.view.PreviewView (the alpha-era CameraX API the app calls is not
 * served; the served CameraX versions lack PreviewView.createSurfaceProvider(CameraInfo)). Written from the app's
 * callers (layout activity_new_image_upload inflates it; activity/NewImageUploadActivity), not from the library's
 * source. A plain View: the camera is absent here, so no frames arrive; once a camera's preview is attached the
 * view shows black, as a preview does before its first frame.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.Preview;

public class PreviewView extends View {

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A surface provider for the preview of the given camera, drawing into this view. */
    public Preview.SurfaceProvider createSurfaceProvider(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            throw new IllegalArgumentException("cameraInfo");
        }
        setBackgroundColor(Color.BLACK);
        return new Preview.SurfaceProvider() {
        };
    }
}
