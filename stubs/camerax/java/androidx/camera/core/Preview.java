/*
 * Stand-in for the CameraX class androidx.camera.core.Preview (the alpha-era CameraX API the app calls is not served;
 * the served CameraX versions lack CameraX.unbindAll() and PreviewView.createSurfaceProvider). Written from the
 * app's one caller, activity/NewImageUploadActivity, not from the library's source. The camera is a device
 * that is absent here: binding succeeds and a capture writes a placeholder photo.
 */
package androidx.camera.core;

/** The live view of a camera: it shows frames on the surface its SurfaceProvider gives (none come here). */
public final class Preview extends UseCase {

    /** Gives the surface the preview frames are drawn on (PreviewView makes one). */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }
}
