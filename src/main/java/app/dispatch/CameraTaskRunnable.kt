package app.dispatch

import adapter.ResolvedFutures

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.TotalCaptureResult
import android.os.Vibrator
import android.util.ArrayMap
import android.util.Size
import android.view.Surface
import android.webkit.WebView

import androidx.lifecycle.y_2

import app.tauri.barcodescanner.BarcodeScannerPlugin

import binding.PreviewBinding

import cameraimpl.CameraController
import cameraimpl.CameraDeviceInfo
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
import camerastate.UseCaseStatus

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
     * Each branch casts target and argument to the types it needs, so a taskId paired with the
     * wrong objects fails with ClassCastException. Ids with no branch of their own fall through to
     * the else branch.
     */
    override fun run() {
        when (taskId) {
            0 -> { // Sets up vibration and the barcode scanner for the requested formats
                val plugin = target as BarcodeScannerPlugin
                // The vibrator is assigned before the preview check, so it stays set even when the
                // check below throws.
                plugin.vibrator = plugin.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (plugin.previewView == null) {
                    throw Exception("Something went wrong configuring the BarcodeScanner")
                }
                val args = argument as List<*>
                if (args.isNotEmpty()) {
                    // Format 256 is always requested; the other listed formats are added to it
                    val extraFormats = IntArray(args.size)
                    for (index in args.indices) {
                        if ((args[index] as Number).toInt() != 256) {
                            extraFormats[index] = (args[index] as Number).toInt()
                        }
                    }
                    var formats = 256
                    for (format in extraFormats.copyOf()) {
                        formats = formats or format
                    }
                    plugin.scanner = ScannerClients.create(ScannerOptions(formats))
                } else {
                    // An empty list passes 0, not 256, so the always-requested format is not added
                    // on this path.
                    plugin.scanner = ScannerClients.create(ScannerOptions(0))
                }
            }
            1 -> {
                ((target as PreviewBinding).owner as PreviewHost).requestObserver.onNewRequest(argument as StreamRequest)
            }
            2 -> {
                val surfaceProvider = target as SurfaceViewBridge
                val surfaceHandler = surfaceProvider.surfaceCallback
                surfaceHandler.cancelPending()
                val request = argument as StreamRequest
                surfaceHandler.request = request
                val resolution = request.resolution as Size
                surfaceHandler.resolution = resolution
                // The surface flag is reset so tryToComplete waits for a surface created for this
                // request's resolution.
                surfaceHandler.surfaceProvided = false
                if (!surfaceHandler.tryToComplete()) {
                    Logger.debug("SurfaceViewImpl", "Wait for new Surface creation.")
                    // When no matching surface exists yet, the holder is resized to the requested
                    // resolution so the next surface it creates fits the request.
                    surfaceHandler.owner.surfaceView.holder.setFixedSize(resolution.width, resolution.height)
                }
            }
            3 -> {
                val surfaceHandler = target as TextureViewBridge
                // Surfaces are cleared only when they belong to this exact request (===), so a
                // newer request's surface is kept.
                surfaceHandler.deviceSurface?.let { surface ->
                    if (surface === argument as StreamRequest) {
                        surfaceHandler.deviceSurface = null
                        surfaceHandler.hostSurface = null
                    }
                }
                val releaseTask = surfaceHandler.releaseTask
                // The release task runs at most once because it is nulled right after it runs.
                if (releaseTask != null) {
                    releaseTask.release()
                    surfaceHandler.releaseTask = null
                }
            }
            4 -> {
                (target as TypefaceCallback).onTypefaceLoaded(argument as Typeface)
            }
            5 -> {
                (target as WebView).loadUrl(argument as String)
            }
            6 -> {
                val runnable = argument as Runnable
                val executor = target as SerialRunner
                try {
                    // scheduleNext runs in finally so the serial queue keeps advancing even when a
                    // task throws.
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            7 -> {
                val CameraUseCaseAdapter = target as CameraController
                val sequence = CameraUseCaseAdapter.currentSequence()
                val callback = ResolvedFutures.of(SequenceResolver(sequence, CameraUseCaseAdapter))
                val mainThreadExecutor = MainExecutors.main()
                FutureUtils.propagate(true, callback, argument as ResultSetter, mainThreadExecutor)
            }
            8 -> { // Unregisters a capture listener
                val cameraUseCaseAdapter = target as CameraController
                val controlUpdateCallback = cameraUseCaseAdapter.callbackRegistry
                val `use` = argument as CaptureListener
                (controlUpdateCallback.listeners as HashSet<Any?>).remove(`use`)
                (controlUpdateCallback.listenerExecutors as ArrayMap<Any?, Any?>).remove(`use`)
            }
            9 -> {
                (target as CaptureListener).onCaptureCompleted(argument as CaptureInfo)
            }
            10 -> {
                (target as CaptureListener).onCaptureFailed(argument as CaptureFailureInfo)
            }
            11 -> { // Drops the listeners that are done with this capture result
                val cameraCaptureSessionImpl = target as CaptureResultDispatcher
                // Finished listeners are gathered first and removed after the loop, because
                // removing from the HashSet while iterating it would throw
                // ConcurrentModificationException.
                val doneRequestList = HashSet<ResultListener>()
                val pendingListeners = cameraCaptureSessionImpl.pendingListeners as HashSet<ResultListener>
                for (request in pendingListeners) {
                    if (request.onResult(argument as TotalCaptureResult)) {
                        doneRequestList.add(request)
                    }
                }
                if (doneRequestList.isNotEmpty()) {
                    pendingListeners.removeAll(doneRequestList)
                }
            }
            12 -> {
                val surface = target as Surface
                // The surface and its backing texture are released together.
                surface.release()
                (argument as SurfaceTexture).release()
            }
            13 -> { // Marks a use case inactive and drops it once it is no longer attached
                val cameraControlInternal = target as CameraRunner
                val str = argument as String
                cameraControlInternal.debugLog("Use case $str INACTIVE", null)
                val linkedHashMap = cameraControlInternal.useCaseRegistry.attachments as LinkedHashMap<String, UseCaseStatus>
                // A use case that is still attached stays in the map with only its active flag
                // cleared. updateSession runs even when the id is unknown.
                if (linkedHashMap.containsKey(str)) {
                    val x = linkedHashMap[str]!!
                    x.active = false
                    if (!x.attached) {
                        linkedHashMap.remove(str)
                    }
                }
                cameraControlInternal.updateSession()
            }
            14 -> {
                val displayListener = target as StateHolder
                (argument as StateConsumer).accept(displayListener)
            }
            15 -> { // Hands an available image to the processor unless the pipeline is closed
                val processorNode = target as ImagePipeline
                val imageReaderProxy = argument as ImageFrame
                // The closed flag is read under the lock. When the pipeline is closed, the image
                // is not handed on, but processing is still reset below.
                if (!synchronized(processorNode.lock) { processorNode.closed }) {
                    val size = Size(imageReaderProxy.width(), imageReaderProxy.height())
                    // Only the first tag key is used, and next() throws NoSuchElementException
                    // when the tag map is empty.
                    val tagKey = processorNode.pendingInfo.tags().tagMap.keys.iterator().next() as String
                    val stageId = processorNode.pendingInfo.tags().tagMap[tagKey] as Int
                    val imageInfo = SettableImage(imageReaderProxy, size, processorNode.pendingInfo)
                    // pendingInfo is consumed once: it is nulled as soon as the image wraps it.
                    processorNode.pendingInfo = null
                    val bundle = ImageBundle(Collections.singletonList(stageId), tagKey)
                    bundle.add(imageInfo)
                    try {
                        processorNode.processor.process(bundle)
                    } catch (e: Exception) {
                        Logger.error("CaptureProcessorPipeline", "Post processing image failed! ${e.message}")
                    }
                }
                synchronized(processorNode.lock) {
                    processorNode.processing = false
                }
                processorNode.onImageProcessed()
            }
            16 -> {
                (target as ImageProcessor).release()
                // The argument may be null; the target processor is always released.
                val b = argument as ImageProcessor?
                b?.release()
            }
            17 -> {
                val processorNode = target as DisplayStateSource
                (argument as StateConsumer).accept(processorNode)
            }
            18 -> {
                (target as StreamRequestHandler).onRequest(argument as StreamRequest)
            }
            19 -> {
                (target as ImageSink).close()
                (argument as ResultSetter?)?.complete(null)
            }
            20 -> {
                val displayListener = target as DisplayWatcher
                (argument as StateConsumer).accept(displayListener.source)
            }
            21 -> { // Logs surface termination, failing loudly if it ended with an error
                val deferrableSurface = target as ManagedSurface
                val str = argument as String
                try {
                    // get() blocks until termination. Only a normal termination decrements the
                    // used-surface count.
                    deferrableSurface.terminationFuture.get()
                    val newCount = ManagedSurface.usedCount.decrementAndGet()
                    deferrableSurface.logCounts("Surface terminated", newCount, ManagedSurface.totalCount.get())
                } catch (e: Exception) {
                    Logger.error("DeferrableSurface", "Unexpected surface termination for $deferrableSurface\nStack Trace:\n$str")
                    // The report is built under the surface lock so closed and useCount are read
                    // consistently. The argument string is the stack trace to log.
                    synchronized(deferrableSurface.lock) {
                        val message = String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            deferrableSurface, deferrableSurface.closed, deferrableSurface.useCount
                        )
                        throw IllegalArgumentException(message, e)
                    }
                }
            }
            22 -> {
                ((target as StateHolder).liveData as y_2<StateObserverTask>).h(argument as StateObserverTask)
            }
            else -> { // Starts or stops the stream state flow following the camera state
                val cameraInternal = target as StateObserverTask
                // Nothing happens once the observer task has been deactivated.
                if (cameraInternal.active.get()) {
                    val internalState = argument as StateSnapshot
                    val StateMachine = cameraInternal.observer
                    val state = internalState.state as CameraState
                    if (state == CameraState.CLOSING || state == CameraState.CLOSED || state == CameraState.RELEASING || state == CameraState.RELEASED) {
                        StateMachine.updateState(StreamState.IDLE)
                        if (StateMachine.flowStarted) {
                            StateMachine.flowStarted = false
                            val scheduledFuture = StateMachine.flowFuture as ChainedFuture?
                            if (scheduledFuture != null) {
                                // cancel(false) stops the pending flow without interrupting work
                                // already running. The future is dropped so a later start builds a
                                // new one.
                                scheduledFuture.cancel(false)
                                StateMachine.flowFuture = null
                            }
                        }
                    } else if ((state == CameraState.OPENING || state == CameraState.OPEN || state == CameraState.PENDING_OPEN) && !StateMachine.flowStarted) {
                        StateMachine.updateState(StreamState.IDLE)
                        // This list is shared by the preview task and the final callback.
                        val arrayList = ArrayList<Any?>()
                        val config = StateMachine.camera as CameraDeviceInfo
                        val dVar = ChainedFuture.from(ResolvedFutures.of(PreviewTask(StateMachine, config, arrayList)))
                        val extension = StreamTransform(StateMachine)
                        val mainThreadExecutor = MainExecutors.main()
                        // Each stage runs on the main executor: the PreviewTask result, then
                        // StreamTransform, then an AsyncFunctionAdapter around a second
                        // StreamTransform.
                        val futureChain = FutureUtils.transformAsync(dVar, extension, mainThreadExecutor)
                        val nextExtension = StreamTransform(StateMachine)
                        val mainThreadExecutor2 = MainExecutors.main()
                        val timeoutFuture = AsyncFunctionAdapter(nextExtension)
                        val timeoutFutureChain = FutureUtils.transformAsync(futureChain, timeoutFuture, mainThreadExecutor2)
                        // The chain is stored so a later close can cancel it.
                        StateMachine.flowFuture = timeoutFutureChain
                        FutureUtils.addCallback(timeoutFutureChain, StreamCallback(StateMachine, arrayList, config, 0), MainExecutors.main())
                        StateMachine.flowStarted = true
                    }
                }
            }
        }
    }
}
