/*
 * Robolectric tests for camera state: use case attachment, reopening, session callbacks, surface
 * use counts, state observers and the preview stream flow. Each test builds its objects directly,
 * runs the dispatch runnables by kind and checks the fields they change. Idling the main looper
 * lets posted work finish before the checks.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import app.dispatch.CameraTaskRunnable;
import app.dispatch.UiTaskRunnable;
import cameraimpl.CameraController;
import cameraimpl.CameraDeviceInfo;
import cameraimpl.CameraRunner;
import cameraimpl.CameraSession;
import cameraimpl.CaptureSessionState;
import cameraimpl.ReopenTask;
import cameraimpl.SessionCallback;
import cameraimpl.SessionStateCallback;
import camerastate.CameraState;
import camerastate.ManagedSurface;
import camerastate.StateConsumer;
import camerastate.StateObserverTask;
import camerastate.StateSnapshot;
import camerastate.UseCaseStatus;
import com.google.common.util.concurrent.ListenableFuture;
import imaging.DisplayStateSource;
import imaging.DisplayWatcher;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import model.CaptureInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import preview.StreamState;
import preview.StreamStateObserver;
import session.SessionRef;
import session.StateHolder;

@RunWith(RobolectricTestRunner.class)
public class CameraStateTest {
    /**
     * Collects notifications in arrival order for comparison.
     */
    private final List<Object> told = new ArrayList<>();

    /**
     * Builds a status that is always active, with the given attachment flag.
     */
    private static UseCaseStatus status(boolean attached) {
        UseCaseStatus status = new UseCaseStatus();
        status.active = true;
        status.attached = attached;
        return status;
    }

    @Test
    public void inactiveUseCaseStaysOnlyWhileAttached() {
        CameraRunner camera = new CameraRunner();
        camera.useCaseRegistry.attachments.put("preview", status(true));
        camera.useCaseRegistry.attachments.put("analysis", status(false));
        UseCaseStatus capture = status(true);
        camera.useCaseRegistry.attachments.put("capture", capture);
        // Kind 13 makes a use case inactive; preview stays registered because it is attached,
        // while analysis is dropped because it is not.
        new CameraTaskRunnable(camera, 13, "preview").run();
        new CameraTaskRunnable(camera, 13, "analysis").run();
        assertEquals(Set.of("preview", "capture"), camera.useCaseRegistry.attachments.keySet());
        // Only capture, which is active, attached and never passed to kind 13, counts as
        // streaming.
        assertEquals(Set.of("capture"), camera.streaming);
        capture.active = false;
        // Once capture is inactive, a run with a name that is not registered still leaves
        // streaming empty.
        new CameraTaskRunnable(camera, 13, "unknown").run();
        assertTrue(camera.streaming.isEmpty());
    }

    @Test
    public void reopenOpensTheCameraAsItsStateAllows() {
        CameraRunner camera = new CameraRunner();
        camera.cameraFree = false;
        CameraSession session = new CameraSession(camera);
        SessionCallback callback = new SessionCallback(session);
        // With cameraFree false and the camera in its initial state, kind 12 must throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new UiTaskRunnable(12, callback).run());
        camera.state = 6;
        // From state 6, kind 12 moves to state 2 when the session is not ready and to state 3 when
        // it is; a cancelled callback leaves state 6.
        new UiTaskRunnable(12, callback).run();
        assertEquals(2, camera.state);
        camera.state = 6;
        session.ready = true;
        new UiTaskRunnable(12, callback).run();
        assertEquals(3, camera.state);
        camera.state = 6;
        callback.cancelled = true;
        new UiTaskRunnable(12, callback).run();
        assertEquals(6, camera.state);
        camera.cameraFree = true;
        // ReopenTask run through kind 27 leaves state 6 unchanged but moves state 2 to state 3.
        new UiTaskRunnable(27, new ReopenTask(camera)).run();
        assertEquals(6, camera.state);
        camera.state = 2;
        new UiTaskRunnable(27, new ReopenTask(camera)).run();
        assertEquals(3, camera.state);
    }

    /**
     * Records each call as its receiver, the event name and the argument, so the order of
     * notifications can be checked.
     */
    class Recorder implements SessionStateCallback {
        @Override
        public void handleClosed(SessionStateCallback callback) {
            told.add(List.of(this, "closed", callback));
        }

        @Override
        public void handleReady(SessionStateCallback callback) {
            told.add(List.of(this, "ready", callback));
        }
    }

    @Test
    public void sessionsAreToldAndEnded() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // Kind 13 closes every callback in the set in insertion order, passing each one itself;
        // kind 14 then reports ready to a single callback.
        new UiTaskRunnable(13, new LinkedHashSet<>(List.of(first, second))).run();
        new UiTaskRunnable(14, first).run();
        assertEquals(List.of(List.of(first, "closed", first), List.of(second, "closed", second), List.of(first, "ready", first)), told);
        CaptureSessionState state = new CaptureSessionState();
        // Kind 15 marks the state released and completes its release future.
        new UiTaskRunnable(15, state).run();
        assertTrue(state.released);
        assertTrue(state.releaseFuture.isDone());
        // Kind 17 closes the wrapped session, whose close here is the lambda.
        new UiTaskRunnable(17, new SessionRef(() -> told.add("session closed"))).run();
        assertEquals("session closed", told.get(3));
    }

    @Test
    public void surfaceTerminatesOnceClosedAndUnused() {
        ManagedSurface surface = new ManagedSurface();
        // usedCount is static and shared by every surface, so the test compares against its value
        // at the start.
        int used = ManagedSurface.usedCount.get();
        surface.incrementUseCount();
        // After one use and a close the count is back to its starting value; the decrement that
        // follows lowers it by one and logs a termination line with both totals.
        surface.close();
        assertEquals(used, ManagedSurface.usedCount.get());
        surface.decrementUseCount();
        assertEquals(used - 1, ManagedSurface.usedCount.get());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DeferrableSurface");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("Surface terminated[total_surfaces=" + ManagedSurface.totalCount.get() + ", used_surfaces=" + (used - 1)));
        ManagedSurface failed = new ManagedSurface();
        // A termination future failing with a checked exception makes kind 21 throw
        // IllegalArgumentException, whose message gives the surface's closed flag and use count.
        failed.terminationFuture.setException(new IOException());
        Exception error = assertThrows(IllegalArgumentException.class, () -> new CameraTaskRunnable(failed, 21, "trace").run());
        assertTrue(error.getMessage().contains("[closed: false, use_count: 0] terminated with unexpected exception."));
    }

    @Test
    public void holdersAndSourcesReachTheirConsumers() {
        StateHolder holder = new StateHolder();
        StateObserverTask task = new StateObserverTask(null);
        // Kind 22 adds the task as an observer of the holder's LiveData.
        new CameraTaskRunnable(holder, 22, task).run();
        assertEquals(List.of(task), holder.liveData.observers);
        StateConsumer consumer = told::add;
        DisplayStateSource source = new DisplayStateSource();
        // Each consumer call receives the object its runnable was built with, or for the watcher
        // its source, in call order.
        new CameraTaskRunnable(holder, 14, consumer).run();
        new CameraTaskRunnable(source, 17, consumer).run();
        new CameraTaskRunnable(new DisplayWatcher(source), 20, consumer).run();
        assertEquals(List.of(holder, source, source), told);
    }

    @Test
    public void streamStateFollowsTheCamera() {
        CameraController controller = new CameraController();
        StreamStateObserver observer = new StreamStateObserver(new CameraDeviceInfo(controller));
        StateObserverTask task = new StateObserverTask(observer);
        // OPEN starts a flow; OPENING afterwards keeps the same future in place and the state at
        // IDLE.
        new CameraTaskRunnable(task, 23, new StateSnapshot(CameraState.OPEN)).run();
        ListenableFuture<?> flow = observer.flowFuture;
        new CameraTaskRunnable(task, 24, new StateSnapshot(CameraState.OPENING)).run();
        assertSame(flow, observer.flowFuture);
        assertEquals(StreamState.IDLE, observer.state);
        // Closing cancels the flow, and its capture listener goes
        new CameraTaskRunnable(task, 23, new StateSnapshot(CameraState.CLOSING)).run();
        assertTrue(flow.isCancelled());
        assertNull(observer.flowFuture);
        // Listener removal happens on the main thread, so the looper must idle before the registry
        // is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.callbackRegistry.listeners.isEmpty());
        // PENDING_OPEN starts a new flow; the state stays IDLE until a capture completes, then
        // turns STREAMING, and both the flow and its listener are gone.
        new CameraTaskRunnable(task, 23, new StateSnapshot(CameraState.PENDING_OPEN)).run();
        shadowOf(getMainLooper()).idle();
        assertEquals(StreamState.IDLE, observer.state);
        controller.callbackRegistry.onCaptureCompleted(new CaptureInfo());
        shadowOf(getMainLooper()).idle();
        assertEquals(StreamState.STREAMING, observer.state);
        assertNull(observer.flowFuture);
        assertTrue(controller.callbackRegistry.listeners.isEmpty());
        // With the task inactive, CLOSED has no effect and the state stays STREAMING.
        task.active.set(false);
        new CameraTaskRunnable(task, 23, new StateSnapshot(CameraState.CLOSED)).run();
        assertEquals(StreamState.STREAMING, observer.state);
    }
}
