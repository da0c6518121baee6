/*
 * Robolectric tests for camera control dispatch: capture listener registration, waits for session
 * updates, a serial executor and single-purpose UI tasks. Work is chosen by an integer kind passed
 * to CameraTaskRunnable or UiTaskRunnable. Each test runs these directly and idles the main looper
 * wherever work is posted there.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.TotalCaptureResult;
import android.os.HandlerThread;
import android.util.Size;
import app.dispatch.CameraTaskRunnable;
import app.dispatch.UiTaskRunnable;
import app.handlers.SessionUpdateCallback;
import cameraimpl.CallbackRegistry;
import cameraimpl.CameraController;
import camerastate.TimeoutHandle;
import camerastate.CaptureListener;
import execution.SerialRunner;
import failure.CaptureFailureInfo;
import futures.Completer;
import imaging.PendingOperation;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import model.CaptureInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import request.StreamRequest;
import results.ResultCollector;
import tasks.CancellableTask;

@RunWith(RobolectricTestRunner.class)
public class CameraControlTest {
    /**
     * Records what callbacks report, in order, for each test to compare.
     */
    private final List<Object> told = new ArrayList<>();

    /**
     * Builds a capture result with only the sequence id set, which is the field
     * SessionUpdateWaiter reads.
     */
    private static TotalCaptureResult result(int sequence) {
        return TotalCaptureResultBuilder.newBuilder().setSequenceId(sequence).build();
    }

    @Test
    public void setterCompletesOnTheMainThreadOnceTheSequenceIsReached() {
        CameraController controller = new CameraController();
        // Sequence 5 is the id the callback waits for; its label string must end with that same
        // number.
        controller.sequence = 5;
        assertEquals("waitForSessionUpdateId:5", new SessionUpdateCallback(5, controller).attachCompleter(new Completer()));
        Completer setter = new Completer();
        new CameraTaskRunnable(controller, 7, setter).run();
        // A result of sequence 4 is below 5, so after idling the setter is still pending and two
        // listeners stay registered.
        new CameraTaskRunnable(controller.dispatcher, 11, result(4)).run();
        shadowOf(getMainLooper()).idle();
        assertFalse(setter.future.isDone());
        assertEquals(2, controller.dispatcher.pendingListeners.size());
        // Sequence 6 reaches the target, and the pending listeners empty at once. The setter
        // completes only after the main looper runs, so its completion is posted there.
        new CameraTaskRunnable(controller.dispatcher, 11, result(6)).run();
        assertTrue(controller.dispatcher.pendingListeners.isEmpty());
        assertFalse(setter.future.isDone());
        shadowOf(getMainLooper()).idle();
        assertTrue(setter.future.isDone());
    }

    @Test
    public void listenersAreToldAndUnregistered() {
        CameraController controller = new CameraController();
        CaptureListener listener = new CaptureListener() {
            @Override
            public void onCaptureCompleted(CaptureInfo info) {
                told.add(info);
            }

            @Override
            public void onCaptureFailed(CaptureFailureInfo failure) {
                told.add(failure);
            }

            @Override
            public void onCaptureCancelled() {
                told.add("cancelled");
            }
        };
        CallbackRegistry registry = controller.callbackRegistry;
        // Runnable::run as the executor calls the listener synchronously, so told fills in the
        // order the calls are made.
        registry.add(listener, Runnable::run);
        CaptureInfo info = new CaptureInfo();
        CaptureFailureInfo failure = new CaptureFailureInfo();
        registry.onCaptureCompleted(info);
        // Failure and cancellation are delivered through kind 10 of each runnable type, straight
        // to the listener.
        new CameraTaskRunnable(listener, 10, failure).run();
        new UiTaskRunnable(10, listener).run();
        assertEquals(List.of(info, failure, "cancelled"), told);
        // Kind 8 on the controller unregisters the listener; both the listener collection and the
        // executor collection must end up empty.
        new CameraTaskRunnable(controller, 8, listener).run();
        assertTrue(registry.listeners.isEmpty());
        assertTrue(registry.listenerExecutors.isEmpty());
    }

    @Test
    public void serialRunnerRunsOneTaskAtATimeEvenAfterAFailure() {
        // The backing executor only queues tasks, which lets the test run each one by hand.
        List<Runnable> queued = new ArrayList<>();
        SerialRunner runner = new SerialRunner(queued::add);
        runner.execute(() -> {
            told.add(1);
            throw new IllegalStateException();
        });
        runner.execute(() -> told.add(2));
        // While the first task has not run, the serial runner hands only that one task to the
        // backing executor.
        assertEquals(1, queued.size());
        assertThrows(IllegalStateException.class, queued.get(0)::run);
        // The second task reaches the queue only after the first has thrown, so a failing task
        // does not stall the runner.
        queued.get(1).run();
        assertEquals(List.of(1, 2), told);
    }

    @Test
    public void uiTasksCompleteCancelShutDownAndQuit() throws Exception {
        // Each kind maps to one action: complete, cancel with interrupt true, set the completer,
        // shut down the executor, quit the thread and cancel the request.
        new UiTaskRunnable((PendingOperation) () -> told.add("completed"), new TimeoutHandle() {}).run();
        new UiTaskRunnable(28, (CancellableTask) interrupt -> told.add(interrupt)).run();
        assertEquals(List.of("completed", true), told);
        Completer setter = new Completer();
        new UiTaskRunnable(20, setter).run();
        assertTrue(setter.future.isDone());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new UiTaskRunnable(22, executor).run();
        assertTrue(executor.isShutdown());
        HandlerThread thread = new HandlerThread("camera");
        thread.start();
        new UiTaskRunnable(23, thread).run();
        // join waits up to five seconds for the quit to end the thread.
        thread.join(5000);
        assertFalse(thread.isAlive());
        StreamRequest request = new StreamRequest(new Size(1, 1));
        new UiTaskRunnable(26, request).run();
        assertTrue(request.completionFuture.isCancelled());
        Exception failure = new Exception("capture failed");
        // The failure must come back wrapped in a RuntimeException that keeps its message and has
        // it as the cause.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> new UiTaskRunnable(new ResultCollector() {}, failure).run());
        assertEquals("capture failed", thrown.getMessage());
        assertSame(failure, thrown.getCause());
    }
}
