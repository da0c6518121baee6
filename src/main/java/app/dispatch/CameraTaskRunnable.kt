/*
 * Packs many small one-shot jobs into one Runnable whose run() switches on taskId and casts target
 * and argument to whatever that branch needs. The Int chosen at construction must agree with the
 * runtime types of target and argument; a mismatch throws ClassCastException only when run()
 * executes. Branches cover barcode scanner setup, preview surface requests and release, capture
 * listener dispatch and removal, handing frames to an image processor, checking how a surface
 * terminated, and starting or stopping a stream-state future chain from camera state snapshots.
 */
package app.dispatch

import adapter.ResolvedFutures

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.TotalCaptureResult
import android.os.Vibrator
import android.util.Size
import android.view.Surface
import android.webkit.WebView

import app.tauri.barcodescanner.BarcodeScannerPlugin

import binding.PreviewBinding

import cameraimpl.CameraController
import cameraimpl.CameraRunner
import cameraimpl.CaptureResultDispatcher
import cameraimpl.ImageBundle
import cameraimpl.ResultListener

import camerastate.CameraState
import camerastate.CaptureListener
import camerastate.ManagedSurface
import camerastate.StateConsumer
import camerastate.StateObserverTask
import camerastate.StateSnapshot

import common.Logger
import common.MainExecutors

import concurrent.ResultSetter

import execution.SerialRunner

import failure.CaptureFailureInfo

import futures.AsyncFunctionAdapter
import futures.ChainedFuture
import futures.FutureUtils

import imaging.DisplayStateSource
import imaging.DisplayWatcher
import imaging.ImageFrame
import imaging.ImagePipeline
import imaging.ImageProcessor
import imaging.ImageSink
import imaging.SettableImage
import imaging.StreamRequestHandler

import java.util.Collections

import model.CaptureInfo

import preview.PreviewHost
import preview.PreviewTask
import preview.StreamCallback
import preview.StreamState
import preview.StreamTransform
import preview.SurfaceViewBridge
import preview.TextureViewBridge

import request.StreamRequest

import resolvers.SequenceResolver

import scanning.ScannerClients

import scanoptions.ScannerOptions

import session.StateHolder

import typeface.TypefaceCallback

/**
 * Runs one of several small tasks, chosen by [taskId], on [target] with [argument].
 */
class CameraTaskRunnable(
    @JvmField val target: Any?,
    @JvmField val taskId: Int,
    @JvmField val argument: Any?
) : Runnable {

    /**
     * Any taskId outside 0 to 22 falls to the else branch, which expects a StateObserverTask
     * target and a StateSnapshot argument.
     */
    override fun run() {
        when (taskId) {
            0 -> { // Sets up vibration and the barcode scanner for the requested formats
                val plugin = target as BarcodeScannerPlugin
                // The vibrator is set before the previewView check, so it stays assigned even when
                // the exception below is thrown and no scanner is created.
                plugin.vibrator = plugin.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (plugin.previewView == null) {
                    throw Exception("Something went wrong configuring the BarcodeScanner")
                }
                // Each list element must be a Number, or the casts in the loop throw
                // ClassCastException.
                val args = argument as List<*>
                if (args.isNotEmpty()) {
                    // Format 256 is always requested; the other listed formats are added to it
                    val extraFormats = IntArray(args.size)
                    // Slots for entries equal to 256 stay 0, which leaves the OR unchanged, and
                    // repeated formats add nothing. Example: argument [256, 32, 1] gives
                    // extraFormats [0, 32, 1] and formats 256 or 32 or 1 = 289.
                    for (index in args.indices) {
                        if ((args[index] as Number).toInt() != 256) {
                            extraFormats[index] = (args[index] as Number).toInt()
                        }
                    }
                    var formats = 256
                    for (format in extraFormats) {
                        formats = formats or format
                    }
                    plugin.scanner = ScannerClients.create(ScannerOptions(formats))
                } else {
                    // An empty list passes 0, so the 256 bit is set only when at least one format
                    // is listed.
                    plugin.scanner = ScannerClients.create(ScannerOptions(0))
                }
            }
            1 -> {
                ((target as PreviewBinding).owner as PreviewHost).requestObserver.onNewRequest(argument as StreamRequest)
            }
            2 -> {
                // Pending work is cancelled before the request and resolution are replaced and
                // surfaceProvided is cleared, so the callback's completion check below sees only
                // the new request.
                val surfaceHandler = (target as SurfaceViewBridge).surfaceCallback
                surfaceHandler.cancelPending()
                val request = argument as StreamRequest
                surfaceHandler.request = request
                val resolution = request.resolution
                surfaceHandler.resolution = resolution
                surfaceHandler.surfaceProvided = false
                // When tryToComplete returns false, the holder is fixed to the requested width and
                // height and, as the log says, completion waits for a new Surface.
                if (!surfaceHandler.tryToComplete()) {
                    Logger.debug("SurfaceViewImpl", "Wait for new Surface creation.")
                    surfaceHandler.owner.surfaceView.holder.setFixedSize(resolution.width, resolution.height)
                }
            }
            3 -> {
                val bridge = target as TextureViewBridge
                // The stored request and surface are cleared only when argument is the very same
                // instance (===); a different stored request is kept. The release task runs
                // whether or not they matched.
                bridge.surfaceRequest?.let { request ->
                    if (request === argument as StreamRequest) {
                        bridge.surfaceRequest = null
                        bridge.hostSurface = null
                    }
                }
                val releaseTask = bridge.releaseTask
                if (releaseTask != null) {
                    releaseTask.release()
                    bridge.releaseTask = null
                }
            }
            4 -> {
                (target as TypefaceCallback).onTypefaceLoaded(argument as Typeface)
            }
            5 -> {
                (target as WebView).loadUrl(argument as String)
            }
            6 -> {
                // scheduleNext is called in finally, so it runs even when the runnable throws; the
                // exception still propagates out of run().
                val runnable = argument as Runnable
                val executor = target as SerialRunner
                try {
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            7 -> {
                val controller = target as CameraController
                val sequence = controller.currentSequence()
                val future = ResolvedFutures.of(SequenceResolver(sequence, controller))
                // The resolved sequence future's outcome is passed to the ResultSetter on the main
                // executor.
                FutureUtils.propagate(true, future, argument as ResultSetter, MainExecutors.main())
            }
            8 -> { // Unregisters a capture listener
                // The listener is removed from both the listener collection and its executor map,
                // keeping the two in step.
                val registry = (target as CameraController).callbackRegistry
                val listener = argument as CaptureListener
                registry.listeners.remove(listener)
                registry.listenerExecutors.remove(listener)
            }
            9 -> {
                (target as CaptureListener).onCaptureCompleted(argument as CaptureInfo)
            }
            10 -> {
                (target as CaptureListener).onCaptureFailed(argument as CaptureFailureInfo)
            }
            11 -> { // Drops the listeners that are done with this capture result
                val dispatcher = target as CaptureResultDispatcher
                // Done listeners are collected first and removed after the loop, so
                // pendingListeners is not modified while being iterated. A listener whose onResult
                // returns false stays pending.
                val doneListeners = HashSet<ResultListener>()
                val pendingListeners = dispatcher.pendingListeners
                for (listener in pendingListeners) {
                    if (listener.onResult(argument as TotalCaptureResult)) {
                        doneListeners.add(listener)
                    }
                }
                if (doneListeners.isNotEmpty()) {
                    pendingListeners.removeAll(doneListeners)
                }
            }
            12 -> {
                val surface = target as Surface
                surface.release()
                (argument as SurfaceTexture).release()
            }
            13 -> { // Marks a use case inactive and drops it once it is no longer attached
                val runner = target as CameraRunner
                val useCaseId = argument as String
                runner.debugLog("Use case $useCaseId INACTIVE", null)
                val attachments = runner.useCaseRegistry.attachments
                // An unknown id skips the status change, but updateSession runs in every case.
                if (attachments.containsKey(useCaseId)) {
                    val status = attachments[useCaseId]!!
                    status.active = false
                    // An entry that is inactive but still attached is kept; only entries neither
                    // active nor attached are removed.
                    if (!status.attached) {
                        attachments.remove(useCaseId)
                    }
                }
                runner.updateSession()
            }
            14 -> {
                (argument as StateConsumer).accept(target as StateHolder)
            }
            15 -> { // Hands an available image to the processor unless the pipeline is closed
                val pipeline = target as ImagePipeline
                val frame = argument as ImageFrame
                // Only the closed flag is read under the lock; processing runs outside it. A
                // closed pipeline skips the frame, yet processing is still reset and
                // onImageProcessed still called.
                if (!synchronized(pipeline.lock) { pipeline.closed }) {
                    val size = Size(frame.width(), frame.height())
                    // The first key of the pending info's tag map becomes the bundle tag and its
                    // value the stage id; an empty map makes next() throw NoSuchElementException.
                    val tagKey = pipeline.pendingInfo.tags().tagMap.keys.iterator().next()
                    val stageId = pipeline.pendingInfo.tags().tagMap[tagKey] as Int
                    val image = SettableImage(frame, size, pipeline.pendingInfo)
                    // pendingInfo is consumed by this image and cleared so a later frame cannot
                    // reuse it.
                    pipeline.pendingInfo = null
                    val bundle = ImageBundle(Collections.singletonList(stageId), tagKey)
                    bundle.add(image)
                    // A processing failure is logged and swallowed, so the flag reset and
                    // notification below still happen.
                    try {
                        pipeline.processor.process(bundle)
                    } catch (e: Exception) {
                        Logger.error("CaptureProcessorPipeline", "Post processing image failed! ${e.message}")
                    }
                }
                synchronized(pipeline.lock) {
                    pipeline.processing = false
                }
                pipeline.onImageProcessed()
            }
            // A null argument processor is skipped; the target is released first.
            16 -> {
                (target as ImageProcessor).release()
                (argument as ImageProcessor?)?.release()
            }
            17 -> {
                (argument as StateConsumer).accept(target as DisplayStateSource)
            }
            18 -> {
                (target as StreamRequestHandler).onRequest(argument as StreamRequest)
            }
            // The sink is closed before the optional ResultSetter is completed with null.
            19 -> {
                (target as ImageSink).close()
                (argument as ResultSetter?)?.complete(null)
            }
            20 -> {
                (argument as StateConsumer).accept((target as DisplayWatcher).source)
            }
            21 -> { // Logs surface termination, failing loudly if it ended with an error
                val surface = target as ManagedSurface
                val stackTrace = argument as String
                try {
                    // get() blocks until the termination future finishes; on normal completion the
                    // shared used count is decremented and logged with the total count.
                    surface.terminationFuture.get()
                    val newCount = ManagedSurface.usedCount.decrementAndGet()
                    surface.logCounts("Surface terminated", newCount, ManagedSurface.totalCount.get())
                } catch (e: Exception) {
                    // Any exception from get() is logged with the caller-supplied stack trace text
                    // and rethrown as IllegalArgumentException; the message is built under
                    // surface.lock so closed and useCount are read together.
                    Logger.error("DeferrableSurface", "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace")
                    synchronized(surface.lock) {
                        val message = String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            surface, surface.closed, surface.useCount
                        )
                        throw IllegalArgumentException(message, e)
                    }
                }
            }
            22 -> {
                (target as StateHolder).liveData.observeForever(argument as StateObserverTask)
            }
            else -> { // Starts or stops the stream state flow following the camera state
                val observerTask = target as StateObserverTask
                // Snapshots are ignored once the task's active flag is false.
                if (observerTask.active.get()) {
                    val snapshot = argument as StateSnapshot
                    val observer = observerTask.observer
                    val state = snapshot.state
                    // Closing and released states set IDLE and, only if a flow was started, cancel
                    // its future without interrupting and clear it, so a later open can start a
                    // fresh flow.
                    if (state == CameraState.CLOSING || state == CameraState.CLOSED || state == CameraState.RELEASING || state == CameraState.RELEASED) {
                        observer.updateState(StreamState.IDLE)
                        if (observer.flowStarted) {
                            observer.flowStarted = false
                            val scheduledFuture = observer.flowFuture
                            if (scheduledFuture != null) {
                                scheduledFuture.cancel(false)
                                observer.flowFuture = null
                            }
                        }
                    } else if ((state == CameraState.OPENING || state == CameraState.OPEN || state == CameraState.PENDING_OPEN) && !observer.flowStarted) {
                        // A flow starts only when none is running, so repeated open snapshots do
                        // not stack futures. The chain is PreviewTask, then StreamTransform twice
                        // (the second through AsyncFunctionAdapter), each on the main executor;
                        // the final future is stored for cancellation and StreamCallback gets its
                        // outcome with the shared listeners list. States in neither group change
                        // nothing.
                        observer.updateState(StreamState.IDLE)
                        val listeners = ArrayList<Any?>()
                        val camera = observer.camera
                        val previewFuture = ChainedFuture.from(ResolvedFutures.of(PreviewTask(observer, camera, listeners)))
                        val futureChain = FutureUtils.transformAsync(previewFuture, StreamTransform(observer), MainExecutors.main())
                        val flow = FutureUtils.transformAsync(futureChain, AsyncFunctionAdapter(StreamTransform(observer)), MainExecutors.main())
                        observer.flowFuture = flow
                        FutureUtils.addCallback(flow, StreamCallback(observer, listeners, camera, 0), MainExecutors.main())
                        observer.flowStarted = true
                    }
                }
            }
        }
    }
}
