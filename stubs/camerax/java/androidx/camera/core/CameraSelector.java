/*
 * Stand-in for the CameraX class androidx.camera.core.CameraSelector (the alpha-era CameraX API the app calls is not served;
 * the served CameraX versions lack CameraX.unbindAll() and PreviewView.createSurfaceProvider). Written from the
 * app's one caller, activity/NewImageUploadActivity, not from the library's source. The camera is a device
 * that is absent here: binding succeeds and a capture writes a placeholder photo.
 */
package androidx.camera.core;

/** Which camera (lens) to bind. */
public final class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static final class Builder {

        private int lensFacing = LENS_FACING_BACK;

        public Builder requireLensFacing(int lensFacing) {
            if (lensFacing != LENS_FACING_FRONT && lensFacing != LENS_FACING_BACK) {
                throw new IllegalArgumentException("Unknown lens facing: " + lensFacing);
            }
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
