/*
 * Stand-in for the CameraX class androidx.camera.core.CameraX (the alpha-era CameraX API the app calls is not served;
 * the served CameraX versions lack CameraX.unbindAll() and PreviewView.createSurfaceProvider). Written from the
 * app's one caller, activity/NewImageUploadActivity, not from the library's source. The camera is a device
 * that is absent here: binding succeeds and a capture writes a placeholder photo.
 */
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Which use cases are bound, to which camera and lifecycle; ProcessCameraProvider binds through it. */
public final class CameraX {

    private static final Map<UseCase, BoundCamera> BOUND = new HashMap<>();
    private static final Set<LifecycleOwner> OBSERVED = new HashSet<>();

    private CameraX() {
    }

    /** Unbinds every bound use case from its camera and lifecycle. */
    public static synchronized void unbindAll() {
        BOUND.clear();
    }

    /**
     * Binds the use cases to the camera the selector picks, for as long as the owner's lifecycle is not
     * destroyed; returns that camera.
     */
    public static synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Cannot bind use cases to a destroyed lifecycle");
        }
        for (UseCase useCase : useCases) {
            BoundCamera other = BOUND.get(useCase);
            if (other != null && other.owner != owner) {
                throw new IllegalStateException("Use case already bound to a different lifecycle");
            }
        }
        BoundCamera camera = new BoundCamera(owner, selector.lensFacing);
        for (UseCase useCase : useCases) {
            BOUND.put(useCase, camera);
        }
        if (OBSERVED.add(owner)) {
            lifecycle.addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        unbindOwner(source);
                    }
                }
            });
        }
        return camera;
    }

    /** The camera the use case is bound to, or null. */
    static synchronized BoundCamera boundCamera(UseCase useCase) {
        return BOUND.get(useCase);
    }

    private static synchronized void unbindOwner(LifecycleOwner owner) {
        List<UseCase> gone = new ArrayList<>();
        for (Map.Entry<UseCase, BoundCamera> entry : BOUND.entrySet()) {
            if (entry.getValue().owner == owner) {
                gone.add(entry.getKey());
            }
        }
        for (UseCase useCase : gone) {
            BOUND.remove(useCase);
        }
        OBSERVED.remove(owner);
    }

    /** A bound camera: its lifecycle owner and its lens. */
    static final class BoundCamera implements Camera, CameraInfo {

        final LifecycleOwner owner;
        final int lensFacing;

        BoundCamera(LifecycleOwner owner, int lensFacing) {
            this.owner = owner;
            this.lensFacing = lensFacing;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }
    }
}
