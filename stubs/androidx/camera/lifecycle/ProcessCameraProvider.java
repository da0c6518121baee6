// Stand-in for CameraX's camera provider (the device side): keeps what is bound to the camera.
package androidx.camera.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class ProcessCameraProvider {
    public final List<Object> bound = new ArrayList<>();

    public void unbindAll() {
        bound.clear();
    }
}
