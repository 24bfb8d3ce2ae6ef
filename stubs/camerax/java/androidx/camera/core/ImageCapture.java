/*
 * Stand-in for the CameraX class androidx.camera.core.ImageCapture (the alpha-era CameraX API the app calls is not
 * served; the served CameraX versions lack CameraX.unbindAll() and PreviewView.createSurfaceProvider). Written from
 * the app's one caller, activity/NewImageUploadActivity, not from the library's source. The camera is a device that
 * is absent here: taking a picture writes a small placeholder photo (a solid-colour JPEG) to the output file and
 * reports it saved, so what the app does with a photo runs for real.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/** Takes still pictures from the bound camera. */
public final class ImageCapture extends UseCase {

    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private final boolean minimizeLatency;
    private final Size targetResolution;

    private ImageCapture(boolean minimizeLatency, Size targetResolution) {
        this.minimizeLatency = minimizeLatency;
        this.targetResolution = targetResolution;
    }

    /**
     * Captures a picture into the options' file, then calls back on the executor: onImageSaved once the
     * file is written, onError when this use case is not bound or the file cannot be written.
     */
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        final CameraX.BoundCamera camera = CameraX.boundCamera(this);
        executor.execute(() -> {
            if (camera == null) {
                callback.onError(new ImageCaptureException("Not bound to a valid camera", null));
                return;
            }
            File file = outputFileOptions.file;
            if (file == null) {
                callback.onError(new ImageCaptureException("No output file", null));
                return;
            }
            try {
                writePlaceholder(file, camera.lensFacing);
            } catch (IOException | RuntimeException e) {
                callback.onError(new ImageCaptureException("Failed to write " + file, e));
                return;
            }
            callback.onImageSaved(new OutputFileResults());
        });
    }

    /** A solid-colour JPEG of the target size (back lens darker than front), in place of a camera frame. */
    private void writePlaceholder(File file, int lensFacing) throws IOException {
        int width = targetResolution != null && targetResolution.getWidth() > 0 ? targetResolution.getWidth() : DEFAULT_WIDTH;
        int height = targetResolution != null && targetResolution.getHeight() > 0 ? targetResolution.getHeight() : DEFAULT_HEIGHT;
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            bitmap.eraseColor(lensFacing == CameraSelector.LENS_FACING_FRONT ? Color.LTGRAY : Color.DKGRAY);
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, minimizeLatency ? 85 : 95, out)) {
                    throw new IOException("JPEG encoding failed");
                }
            }
        } finally {
            bitmap.recycle();
        }
    }

    public static final class Builder {

        private boolean minimizeLatency;
        private Size targetResolution;

        public Builder setCaptureMode(int captureMode) {
            this.minimizeLatency = captureMode == CAPTURE_MODE_MINIMIZE_LATENCY;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(minimizeLatency, targetResolution);
        }
    }

    /** Where a picture goes. */
    public static final class OutputFileOptions {

        final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {

            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /** What a saved picture reports. */
    public static final class OutputFileResults {

        OutputFileResults() {
        }
    }

    /** Told when a picture has been saved, or why it was not. */
    public interface OnImageSavedCallback {

        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
