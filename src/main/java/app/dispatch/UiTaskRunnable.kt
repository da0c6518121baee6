/*
 * Bundles many unrelated one-shot jobs behind one Runnable: run() switches on taskId and casts
 * target to the type that branch expects, so the Int chosen at construction must match target's
 * runtime type or a ClassCastException surfaces when the task runs. The two secondary constructors
 * fix the id at 24 or 11 and keep only the exception or the operation, ignoring their other
 * parameter. Branches tear down the scanner UI, recreate activities through reflection on older
 * platform levels, load emoji font metadata, sync app locales, drive side sheet settling, fan out
 * capture-session callbacks, and shut down executors, threads and image resources; two branches
 * use private helpers that lock the target before changing it.
 */
package app.dispatch

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.HandlerThread
import android.view.ViewGroup

import androidx.activity.k_2
import androidx.appcompat.widget.Toolbar
import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader

import app.tauri.barcodescanner.BarcodeScannerPlugin

import cameraimpl.CaptureSessionState
import cameraimpl.ReopenTask
import cameraimpl.SessionCallback
import cameraimpl.SessionStateCallback

import camerastate.CaptureListener
import camerastate.TimeoutHandle

import common.Checks
import common.FileMapping
import common.LocaleStorage
import common.MetadataReader
import common.PlatformCheck

import concurrent.ResultSetter

import delegate.AppDelegate
import delegate.AppDelegateImpl
import delegate.DeferredAction
import delegate.LocaleLists
import delegate.LocaleServices

import endicon.ClearIconDelegate
import endicon.DropdownIconDelegate

import fontfactory.TypefaceFactory

import futures.QueuedTask

import imaging.AnalysisQueue
import imaging.ImageProcessor
import imaging.ImageWriterHolder
import imaging.PendingOperation

import java.lang.reflect.Method
import java.nio.MappedByteBuffer
import java.util.concurrent.ExecutorService

import localecompat.LocaleSet
import localecompat.PlatformLocaleSet
import localecompat.Tracing

import model.EmojiMetadata

import preview.SurfaceViewBridge

import recreation.LifecycleWatcher
import recreation.RecreateSupport

import request.StreamRequest

import results.ResultCollector

import session.SessionClosers
import session.SessionRef

import settle.SettleTracker

import tasks.CancellableTask

/**
 * Runs one of several small tasks, chosen by [taskId], on [target].
 */
class UiTaskRunnable(
    @JvmField val taskId: Int,
    @JvmField val target: Any?
) : Runnable {

    // Task 24, holding the exception
    constructor(collector: ResultCollector, e: Exception) : this(24, e)

    // Task 11, completing the given operation
    constructor(operation: PendingOperation, timeoutFutureAdapter: TimeoutHandle) : this(11, operation)

    // Analyzes the image that was left waiting, if any
    private fun flushPendingImage() {
        // pendingTask is cleared whether or not an image waits; the waiting image is taken out and
        // its field nulled before analyze runs, all under the queue's lock, so this method hands
        // each image over once.
        val analysisQueue = target as AnalysisQueue
        synchronized(analysisQueue.lock) {
            analysisQueue.pendingTask = null
            val pendingImage = analysisQueue.pendingImage
            if (pendingImage != null) {
                analysisQueue.pendingImage = null
                analysisQueue.analyze(pendingImage)
            }
        }
    }

    // Releases the held resources once
    private fun releaseResources() {
        // closed is checked and set within the same lock, so a second call does nothing; it is set
        // only after the reader, surface and listener steps, so if one throws the flag stays
        // false.
        val writerHolder = target as ImageWriterHolder
        synchronized(writerHolder.lock) {
            if (!writerHolder.closed) {
                writerHolder.reader.close()
                writerHolder.surface.release()
                writerHolder.closeListener.notifyClosed()
                writerHolder.closed = true
            }
        }
    }

    /**
     * Any taskId outside 0 to 27 falls to the else branch, which cancels a CancellableTask with
     * true.
     */
    override fun run() {
        when (taskId) {
            0 -> { // Stops the camera and removes the scanner views
                val plugin = target as BarcodeScannerPlugin
                val cameraProvider = plugin.cameraProvider
                // Without a cameraProvider nothing is unbound or removed, and both view fields
                // keep their values.
                if (cameraProvider != null) {
                    cameraProvider.unbindAll()
                    val webView = plugin.webView
                    // The WebView's parent must be a ViewGroup; both scanner views are removed
                    // from it and their fields nulled.
                    val viewGroup = webView.parent as ViewGroup

                    viewGroup.removeView(plugin.previewView)
                    viewGroup.removeView(plugin.overlayView)

                    plugin.previewView = null
                    plugin.overlayView = null
                }
            }
            1 -> {
                val bridge = target as SurfaceViewBridge
                // With no release task stored nothing happens.
                bridge.releaseTask?.let {
                    it.release()
                    bridge.releaseTask = null
                }
            }
            2 -> { // Recreates the activity, working around older platform versions
                val activity = target as Activity
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate()
                    } else {
                        // API 27 relaunches through the activity thread; lower levels recreate directly
                        val relaunchesThroughThread = sdkInt == Build.VERSION_CODES.O_MR1
                        // The reflective path is tried only when API 27 has its relaunch method
                        // and at least one stop method variant exists; otherwise, on a null token
                        // or activity thread, or on any Throwable, the code falls back to
                        // activity.recreate(). Example: API 26 with a stop method found takes the
                        // reflective route but still calls activity.recreate() inside it.
                        val relaunchMethod: Method? = RecreateSupport.relaunchMethod
                        if ((!relaunchesThroughThread || relaunchMethod != null) &&
                            (RecreateSupport.stopMethodTwoArgs != null || RecreateSupport.stopMethodThreeArgs != null)
                        ) {
                            try {
                                val token = RecreateSupport.tokenField.get(activity)
                                val activityThread = if (token != null) RecreateSupport.activityThreadField.get(activity) else null
                                if (token != null && activityThread != null) {
                                    val app: Application = activity.application
                                    val watcher = LifecycleWatcher(activity)
                                    // QueuedTask id 5 is posted before relaunching and id 6 in
                                    // finally, so the second is posted even when the relaunch
                                    // throws.
                                    app.registerActivityLifecycleCallbacks(watcher)
                                    RecreateSupport.mainHandler.post(QueuedTask(watcher, 5, token))
                                    try {
                                        if (relaunchesThroughThread) {
                                            // The argument list must match the relaunch method's
                                            // parameters exactly; beyond the thread and token it
                                            // passes only nulls, 0 and false.
                                            relaunchMethod!!.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        RecreateSupport.mainHandler.post(QueuedTask(app, 6, watcher))
                                    }
                                    // Returning here skips the fallback below, so the activity is
                                    // recreated once.
                                    return
                                }
                            } catch (e: Throwable) {
                                // fall back to a plain recreate below
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            3 -> {
                DeferredAction.runPending(target as DeferredAction)
            }
            4 -> {
                (target as k_2).b()
            }
            5 -> { // Loads the emoji font and reports the result to the callback
                val loader = target as FontRequestMetadataLoader
                synchronized(loader.lock) {
                    // With no callback set the load is skipped entirely and cleanUp is not called.
                    if (loader.callback == null) {
                        return
                    }
                }
                // Failures from fetching, building the typeface, mapping the file or reading
                // metadata, and also from onLoaded, are caught as Throwable and reported through
                // onFailed followed by cleanUp.
                val throwable = try {
                    val font = loader.retrieveFontInfo()
                    val resultCode = font.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any result code other than 0 becomes a RuntimeException that the catch turns
                    // into an onFailed call.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Each Tracing.begin has its Tracing.end in finally, so both sections close in
                    // reverse order even when building fails.
                    val result = try {
                        Tracing.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = loader.context
                        val fonts = arrayOf(font)
                        val typeface: Typeface? = TypefaceFactory.impl.createFromFonts(context, fonts, Typeface.NORMAL)
                        val buffer: MappedByteBuffer? = FileMapping.map(loader.context, font.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Tracing.begin("EmojiCompat.MetadataRepo.create")
                            EmojiMetadata(typeface, MetadataReader.read(buffer))
                        } finally {
                            Tracing.end()
                        }
                    } finally {
                        Tracing.end()
                    }
                    // The callback is read again under the lock, so one that became null meanwhile
                    // receives nothing.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(result)
                    }
                    // cleanUp() runs on both the success and the failure path.
                    loader.cleanUp()
                    return
                } catch (e: Throwable) {
                    e
                }
                synchronized(loader.lock) {
                    loader.callback?.onFailed(throwable)
                }
                loader.cleanUp()
            }
            6 -> {
                (target as com.google.android.material.timepicker.e_2).f()
            }
            7 -> { // Syncs the stored app locales to the platform once
                // Below API 33 only the flag at the end is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val context = target as Context
                    val componentName = ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
                    val packageManager = context.packageManager
                    val componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName)
                    // An enabled holder component marks the sync as done, so later runs skip the
                    // locale work once it has been enabled.
                    if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        val appLocales: LocaleSet
                        if (PlatformCheck.isSupported()) {
                            // Reads the locales through the first delegate that still has a context
                            var delegateLocaleManager: Any? = null
                            // Delegates whose reference yields null or whose context is null are
                            // skipped; the first usable one supplies the locale manager, and none
                            // leaves the set empty.
                            val iterator = AppDelegate.activeDelegates.iterator()
                            while (iterator.hasNext()) {
                                val delegate = iterator.next().get() ?: continue
                                val delegateContext = (delegate as AppDelegateImpl).context ?: continue
                                delegateLocaleManager = delegateContext.getSystemService(Context.LOCALE_SERVICE)
                                break
                            }
                            appLocales = if (delegateLocaleManager != null) {
                                LocaleSet(PlatformLocaleSet(LocaleServices.applicationLocales(delegateLocaleManager)))
                            } else {
                                LocaleSet.empty
                            }
                        } else {
                            appLocales = AppDelegate.requestedLocales ?: LocaleSet.empty
                        }
                        // Stored locales are applied only when the app has no locales yet, so
                        // locales already set are not overwritten.
                        if (appLocales.delegate.locales.isEmpty) {
                            val storedLocales = LocaleStorage.readLocales(context)
                            val localeManager = context.getSystemService(Context.LOCALE_SERVICE)
                            if (localeManager != null) {
                                LocaleServices.applyLocales(localeManager, LocaleLists.fromTags(storedLocales))
                            }
                        }
                        // DONT_KILL_APP keeps the process running while the component state
                        // changes.
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                    }
                }
                // The flag is set on every path, including below API 33 and when the component was
                // already enabled.
                AppDelegate.frameworkSyncChecked = true
            }
            8 -> {
                val toolbar = target as Toolbar
                // Nothing happens when the presenter or its expanded item is null.
                toolbar.expandedMenuPresenter?.expandedItem?.collapseActionView()
            }
            9 -> { // Continues settling the side sheet, or sets its target state
                val tracker = target as SettleTracker
                // settlePosted is cleared at the start of each run, whichever branch follows.
                tracker.settlePosted = false
                val sideSheetBehavior = tracker.behavior

                val viewDragHelper = sideSheetBehavior.viewDragHelper
                // While the drag helper is still settling, settling continues toward the same
                // target. Otherwise the target state is applied only when the sheet's state is 2.
                if (viewDragHelper != null && viewDragHelper.continueSettling()) {
                    tracker.settleTo(tracker.targetState)
                } else if (sideSheetBehavior.state == 2) {
                    sideSheetBehavior.setStateInternal(tracker.targetState)
                }
            }
            10 -> {
                (target as CaptureListener).onCaptureCancelled()
            }
            11 -> {
                (target as PendingOperation).complete()
            }
            12 -> {
                val callback = target as SessionCallback
                // A cancelled callback does nothing; otherwise a ready session opens now and an
                // unready one schedules an open, both passing true.
                if (!callback.cancelled) {
                    Checks.check(null, callback.session.controller.state == 6)
                    if (callback.session.isReady()) {
                        callback.session.controller.attemptOpen(true)
                    } else {
                        callback.session.controller.scheduleOpen(true)
                    }
                }
            }
            13 -> {
                // target must be a LinkedHashSet, so callbacks get handleClosed in insertion
                // order, each passed itself.
                for (callback in target as LinkedHashSet<SessionStateCallback>) {
                    callback.handleClosed(callback)
                }
            }
            14 -> {
                val callback = target as SessionStateCallback
                callback.handleReady(callback)
            }
            15 -> {
                CaptureSessionState.finish(target as CaptureSessionState)
            }
            16 -> {
                (target as ImageProcessor).release()
            }
            17 -> {
                SessionClosers.close((target as SessionRef).session)
            }
            18 -> {
                (target as ClearIconDelegate).animateIcon(true)
            }
            19 -> {
                val delegate = target as DropdownIconDelegate
                // The popup state is read once and used for both the icon and the stored flag, so
                // they agree.
                val isPopupShowing = delegate.autoCompleteView.isPopupShowing
                delegate.setIconChecked(isPopupShowing)
                delegate.popupShowing = isPopupShowing
            }
            20 -> {
                (target as ResultSetter).complete(null)
            }
            21 -> {
                flushPendingImage()
            }
            // shutdown stops new submissions but lets already queued tasks finish.
            22 -> {
                (target as ExecutorService).shutdown()
            }
            23 -> {
                (target as HandlerThread).quitSafely()
            }
            24 -> {
                val exception = target as Exception
                // The stored exception is rethrown unchecked from run(), keeping its message and
                // cause, on whichever thread runs the task.
                throw RuntimeException(exception.message, exception)
            }
            25 -> {
                releaseResources()
            }
            // cancel(true) allows interrupting the completion if it is already running.
            26 -> {
                (target as StreamRequest).completionFuture.cancel(true)
            }
            27 -> {
                val reopenTask = target as ReopenTask
                // An open is scheduled, passing false, only while the owner's state is 2; any
                // other state leaves the task doing nothing.
                if (reopenTask.owner.state == 2) {
                    reopenTask.owner.scheduleOpen(false)
                }
            }
            else -> {
                (target as CancellableTask).cancel(true)
            }
        }
    }
}
