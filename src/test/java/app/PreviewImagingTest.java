/*
 * Robolectric tests for the camera preview and image processing pieces. Each is driven through
 * CameraTaskRunnable or UiTaskRunnable, whose numeric kind picks the action for the target object.
 * They cover handing stream requests to SurfaceView and TextureView bridges, and releasing
 * surfaces, textures, processors, sinks and image writers exactly once. They also cover the
 * pipeline that wraps frames into bundles for a processor and the queue that hands a waiting frame
 * to its analyzer. The told list gathers every callback and release in order, so list equality
 * checks both count and order.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.HostActivity;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import app.dispatch.CameraTaskRunnable;
import app.dispatch.UiTaskRunnable;
import binding.PreviewBinding;
import cameraimpl.ImageBundle;
import futures.Completer;
import imaging.AnalysisQueue;
import imaging.FrameInfo;
import imaging.ImageFrame;
import imaging.ImagePipeline;
import imaging.ImageProcessor;
import imaging.ImageSink;
import imaging.ImageWriterHolder;
import imaging.SettableImage;
import imaging.StreamRequestHandler;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import preview.PreviewHost;
import preview.SurfaceViewBridge;
import preview.TextureViewBridge;
import request.StreamRequest;

@RunWith(RobolectricTestRunner.class)
public class PreviewImagingTest {
    private static final Size VGA = new Size(640, 480);
    /**
     * Shared by Processor and the lambdas. Processor decides when to throw from told.size(), so
     * anything added to told earlier changes which call fails.
     */
    private final List<Object> told = new ArrayList<>();

    /**
     * Records each bundle, then throws once told holds more than one entry. In a fresh test, that
     * makes the second process call fail.
     */
    class Processor implements ImageProcessor {
        @Override
        public void process(ImageBundle bundle) {
            told.add(bundle);
            if (told.size() > 1) {
                throw new IllegalStateException("boom");
            }
        }

        @Override
        public void release() {
            told.add(this);
        }
    }

    @Test
    public void requestGetsTheSurfaceOnceItHasTheRequestedSize() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        SurfaceView view = new SurfaceView(activity);
        ((ViewGroup) activity.webView.getParent()).addView(view);
        SurfaceViewBridge bridge = new SurfaceViewBridge(view);
        StreamRequest first = new StreamRequest(VGA);
        // Kind 1 with a PreviewBinding passes the request through the PreviewHost. It reaches the
        // bridge's surface callback only after the main looper runs.
        new CameraTaskRunnable(new PreviewBinding(new PreviewHost(bridge)), 1, first).run();
        shadowOf(getMainLooper()).idle();
        assertSame(first, bridge.surfaceCallback.request);
        // The request stays incomplete until the surface reports the requested size of 640x480.
        assertFalse(first.completionFuture.isDone());
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        assertTrue(first.completionFuture.isDone() && !first.completionFuture.isCancelled());
        // A request that is replaced before it has a surface is cancelled
        StreamRequest small = new StreamRequest(new Size(320, 240));
        // Kind 2 gives the request straight to the bridge. Sending next before any surface change
        // replaces and cancels small, and next completes at once because the surface is already
        // 640x480.
        new CameraTaskRunnable(bridge, 2, small).run();
        StreamRequest next = new StreamRequest(VGA);
        new CameraTaskRunnable(bridge, 2, next).run();
        assertTrue(small.completionFuture.isCancelled());
        assertTrue(next.completionFuture.isDone() && !next.completionFuture.isCancelled());
        // Kind 18 passes the request to any StreamRequestHandler, here a method reference into
        // told.
        new CameraTaskRunnable((StreamRequestHandler) told::add, 18, next).run();
        assertEquals(List.of(next), told);
    }

    @Test
    public void surfacesAndTexturesAreReleasedOnce() {
        TextureViewBridge texture = new TextureViewBridge();
        StreamRequest request = new StreamRequest(VGA);
        texture.surfaceRequest = request;
        texture.hostSurface = new SurfaceTexture(0);
        texture.releaseTask = () -> told.add("texture");
        // Kind 3 ignores a request that is not the stored one, so surfaceRequest stays unchanged.
        new CameraTaskRunnable(texture, 3, new StreamRequest(VGA)).run();
        assertSame(request, texture.surfaceRequest);
        // With the stored request, kind 3 clears the request and the host SurfaceTexture and runs
        // releaseTask.
        new CameraTaskRunnable(texture, 3, request).run();
        assertNull(texture.surfaceRequest);
        assertNull(texture.hostSurface);
        SurfaceViewBridge bridge = new SurfaceViewBridge(new SurfaceView(Robolectric.setupActivity(HostActivity.class)));
        bridge.releaseTask = () -> told.add("surface");
        new UiTaskRunnable(1, bridge).run();
        // The second kind 1 run adds nothing, so told ends with a single "surface".
        new UiTaskRunnable(1, bridge).run();
        assertEquals(List.of("texture", "surface"), told);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0) {
            @Override
            public void release() {
                told.add("released");
            }
        };
        Surface surface = new Surface(surfaceTexture);
        // Kind 12 invalidates the Surface and then releases its SurfaceTexture. The overridden
        // release records that call.
        new CameraTaskRunnable(surface, 12, surfaceTexture).run();
        assertFalse(surface.isValid());
        assertEquals("released", told.get(2));
    }

    @Test
    public void pipelineHandsFramesOnUntilClosed() {
        Processor processor = new Processor();
        ImagePipeline pipeline = new ImagePipeline(processor);
        FrameInfo info = new FrameInfo();
        info.tags().tagMap.put("stage", 3);
        // The pending info carries tag "stage" with value 3, which the bundle exposes as tagKey
        // and ids.
        pipeline.pendingInfo = info;
        pipeline.processing = true;
        ImageFrame frame = new ImageFrame(4, 2);
        // Kind 15 wraps the frame and the pending info into a SettableImage and hands an
        // ImageBundle to the processor. It then clears pendingInfo and processing.
        new CameraTaskRunnable(pipeline, 15, frame).run();
        ImageBundle bundle = (ImageBundle) told.get(0);
        assertEquals(List.of(3), bundle.ids);
        assertEquals("stage", bundle.tagKey);
        SettableImage image = (SettableImage) bundle.images.get(0);
        assertSame(frame, image.frame);
        assertSame(info, image.info);
        // The width comes from the frame's first constructor argument, 4.
        assertEquals(4, image.width());
        assertNull(pipeline.pendingInfo);
        assertFalse(pipeline.processing);
        // A failing processor is logged, not thrown
        pipeline.pendingInfo = info;
        new CameraTaskRunnable(pipeline, 15, frame).run();
        // The second process call throws inside Processor. The message is logged after a fixed
        // prefix under the CaptureProcessorPipeline tag.
        assertEquals("Post processing image failed! boom", ShadowLog.getLogsForTag("CaptureProcessorPipeline").get(0).msg);
        // Closed: nothing is handed on, and the idle pipeline releases its processor
        pipeline.closed = true;
        pipeline.processing = true;
        new CameraTaskRunnable(pipeline, 15, frame).run();
        // Three entries are two bundles plus the processor added by release(), which proves
        // process was not called again.
        assertEquals(3, told.size());
        assertSame(processor, told.get(2));
        assertFalse(pipeline.processing);
    }

    @Test
    public void processorsAndSinksAreReleased() {
        Processor first = new Processor();
        Processor second = new Processor();
        // Kind 16 releases first and then the given processor. With null it releases only first,
        // and UiTaskRunnable kind 16 then releases second.
        new CameraTaskRunnable(first, 16, second).run();
        new CameraTaskRunnable(first, 16, null).run();
        new UiTaskRunnable(16, second).run();
        assertEquals(List.of(first, second, first, second), told);
        Completer setter = new Completer();
        // Kind 19 closes the sink and then completes the Completer's future.
        new CameraTaskRunnable((ImageSink) () -> told.add("sink"), 19, setter).run();
        assertEquals("sink", told.get(4));
        assertTrue(setter.future.isDone());
    }

    @Test
    public void waitingImageIsAnalyzedOnce() {
        // The analyzer is told::add, so every analyzed frame lands in told.
        AnalysisQueue queue = new AnalysisQueue(told::add);
        ImageFrame frame = new ImageFrame(1, 1);
        queue.pendingImage = frame;
        queue.pendingTask = new UiTaskRunnable(21, queue);
        queue.pendingTask.run();
        // The pending task analyzes the image once and clears both fields. A second task for the
        // same queue finds nothing and adds nothing.
        new UiTaskRunnable(21, queue).run();
        assertEquals(List.of(frame), told);
        assertNull(queue.pendingTask);
        assertNull(queue.pendingImage);
    }

    @Test
    public void writerResourcesAreReleasedOnce() {
        Surface surface = new Surface(new SurfaceTexture(0));
        ImageWriterHolder holder = new ImageWriterHolder(() -> told.add("reader"), surface, () -> told.add("closed"));
        // Kind 25 runs the reader action, releases the surface and runs the close action. The
        // second run adds nothing because closed is already set.
        new UiTaskRunnable(25, holder).run();
        new UiTaskRunnable(25, holder).run();
        assertEquals(List.of("reader", "closed"), told);
        assertFalse(surface.isValid());
        assertTrue(holder.closed);
    }
}
