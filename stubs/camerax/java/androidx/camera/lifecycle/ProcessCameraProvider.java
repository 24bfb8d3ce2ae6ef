/*
 * Stand-in for the CameraX class androidx.camera.lifecycle.ProcessCameraProvider (the alpha-era CameraX API the app
 * calls is not served; the served CameraX versions lack CameraX.unbindAll() and PreviewView.createSurfaceProvider).
 * Written from the app's one caller, activity/NewImageUploadActivity, not from the library's source. The camera is
 * a device that is absent here: binding succeeds and a capture writes a placeholder photo.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraX;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

/** The process's one camera provider: binds use cases to a camera for a lifecycle. */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    /** The provider, as a future that is already complete (there is no camera service to wait for). */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return CallbackToFutureAdapter.getFuture(completer -> {
            completer.set(INSTANCE);
            return "ProcessCameraProvider.getInstance";
        });
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        return CameraX.bindToLifecycle(lifecycleOwner, cameraSelector, useCases);
    }
}
