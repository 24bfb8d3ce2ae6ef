/*
 * Stand-in for the CameraX class androidx.camera.core.ImageCaptureException (the alpha-era CameraX API the app calls is not served;
 * the served CameraX versions lack CameraX.unbindAll() and PreviewView.createSurfaceProvider). Written from the
 * app's one caller, activity/NewImageUploadActivity, not from the library's source. The camera is a device
 * that is absent here: binding succeeds and a capture writes a placeholder photo.
 */
package androidx.camera.core;

/** Why a capture failed. */
public class ImageCaptureException extends Exception {

    ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
