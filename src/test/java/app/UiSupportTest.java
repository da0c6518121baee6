/*
 * Robolectric tests for user interface helpers, each run through the numbered dispatch runnables.
 * They cover typeface callbacks, activity recreation, deferred actions, loading emoji metadata
 * from a handmade font file, syncing stored app locales with LocaleManager, collapsing a toolbar's
 * expanded item, side sheet settling, and text field end icons. Several tests set fields on stub
 * library classes by hand, so the runnables are checked against those fields rather than real
 * widget behaviour. The told list records callbacks in order.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.HostActivity;
import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.LocaleList;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import androidx.activity.k_2;
import androidx.appcompat.widget.Toolbar;
import androidx.customview.widget.ViewDragHelper;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader;
import app.dispatch.CameraTaskRunnable;
import app.dispatch.UiTaskRunnable;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.timepicker.e_2;
import delegate.AppDelegate;
import delegate.AppDelegateImpl;
import delegate.DeferredAction;
import endicon.ClearIconDelegate;
import endicon.DropdownIconDelegate;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import model.EmojiMetadata;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import settle.SettleTracker;
import typeface.TypefaceCallback;

@RunWith(RobolectricTestRunner.class)
public class UiSupportTest {
    /**
     * The Robolectric application context, used where no activity is needed.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> told = new ArrayList<>();

    @Test
    public void typefaceReachesItsCallback() {
        // Kind 4 delivers the typeface to the TypefaceCallback.
        new CameraTaskRunnable((TypefaceCallback) told::add, 4, Typeface.DEFAULT).run();
        assertEquals(List.of(Typeface.DEFAULT), told);
    }

    @Test
    public void activityIsRecreatedUnlessFinishing() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity first = controller.get();
        // Kind 2 recreates the activity once the main looper runs, so the controller returns a new
        // instance. After finish(), the same kind leaves the activity alone.
        new UiTaskRunnable(2, first).run();
        shadowOf(getMainLooper()).idle();
        HostActivity second = controller.get();
        assertNotSame(first, second);
        second.finish();
        new UiTaskRunnable(2, second).run();
        shadowOf(getMainLooper()).idle();
        assertSame(second, controller.get());
    }

    @Test
    public void deferredWorkRunsOnce() {
        DeferredAction action = new DeferredAction();
        action.pending = () -> told.add("pending");
        new UiTaskRunnable(3, action).run();
        // Kind 3 runs the pending action once, and the second run adds nothing.
        new UiTaskRunnable(3, action).run();
        // Kind 4 with a k_2 and kind 6 with an e_2 run the work each was built with.
        new UiTaskRunnable(4, new k_2(() -> told.add("k"))).run();
        new UiTaskRunnable(6, new e_2(() -> told.add("e"))).run();
        assertEquals(List.of("pending", "k", "e"), told);
    }

    /**
     * resultCode becomes the FontInfo code that the load checks. withMeta sets the table count to
     * 1 or 0, so the meta table is either listed or missing.
     */
    private FontRequestMetadataLoader loader(int resultCode, boolean withMeta) throws Exception {
        // An OpenType table directory with a meta table whose Emji data map holds "abc"
        ByteBuffer font = ByteBuffer.allocate(59).putInt(0x00010000).putShort((short) (withMeta ? 1 : 0)).putShort((short) 0).putInt(0)
                .putInt(0x6D657461).putInt(0).putInt(28).putInt(31)
                .putInt(1).putInt(0).putInt(0).putInt(1)
                .putInt(0x456D6A69).putInt(28).putInt(3).put("abc".getBytes());
        File file = File.createTempFile("font", ".ttf");
        Files.write(file.toPath(), font.array());
        // Each outcome is added to told, so the test reads which callback fired and with what.
        return new FontRequestMetadataLoader(context, new FontRequestEmojiCompatConfig.FontInfo(Uri.fromFile(file), resultCode), new FontRequestEmojiCompatConfig.Callback() {
            @Override
            public void onLoaded(EmojiMetadata metadata) {
                told.add(metadata);
            }

            @Override
            public void onFailed(Throwable error) {
                told.add(error);
            }
        });
    }

    @Test
    public void emojiFontLoadsItsMetadataOrFails() throws Exception {
        FontRequestMetadataLoader loaded = loader(0, true);
        // Kind 5 loads the font. On success the metadata holds the 3 bytes "abc", and the callback
        // is then dropped.
        new UiTaskRunnable(5, loaded).run();
        EmojiMetadata metadata = (EmojiMetadata) told.get(0);
        assertNotNull(metadata.typeface);
        assertEquals(3, metadata.metadata.remaining());
        assertEquals('a', metadata.metadata.get(0));
        assertNull(loaded.callback);
        // A non-zero result code fails with the code in the message, and the callback is still
        // dropped.
        FontRequestMetadataLoader refused = loader(1, true);
        new UiTaskRunnable(5, refused).run();
        assertEquals("fetchFonts result is not OK. (1)", ((Throwable) told.get(1)).getMessage());
        assertNull(refused.callback);
        // With zero tables there is no meta table to find, so loading fails with "Cannot read
        // metadata.".
        new UiTaskRunnable(5, loader(0, false)).run();
        assertEquals("Cannot read metadata.", ((Throwable) told.get(2)).getMessage());
    }

    @Test
    public void storedLocalesAreSyncedOnlyWhenThePlatformHasNone() throws Exception {
        // Stored locales are comma-separated tags in the private app_locales file.
        try (FileOutputStream output = context.openFileOutput("app_locales", 0)) {
            output.write("fr,de".getBytes());
        }
        LocaleManager locales = context.getSystemService(LocaleManager.class);
        PackageManager packages = context.getPackageManager();
        ComponentName holder = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
        // When LocaleManager holds no locales, kind 7 copies the stored tags into it, enables the
        // holder service component, and sets frameworkSyncChecked.
        new UiTaskRunnable(7, context).run();
        assertEquals("fr,de", locales.getApplicationLocales().toLanguageTags());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(holder));
        assertTrue(AppDelegate.frameworkSyncChecked);
        // Locales the platform has, read through a live delegate, stay
        packages.setComponentEnabledSetting(holder, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        locales.setApplicationLocales(LocaleList.forLanguageTags("es"));
        AppDelegate.activeDelegates.add(new WeakReference<>(new AppDelegateImpl(context)));
        // Resetting the flag lets the sync run again. With "es" already set, the stored "fr,de"
        // must not replace it.
        AppDelegate.frameworkSyncChecked = false;
        new UiTaskRunnable(7, context).run();
        // activeDelegates is static, so it is cleared before the assertions to keep a failing test
        // from leaving it filled for others.
        AppDelegate.activeDelegates.clear();
        assertEquals("es", locales.getApplicationLocales().toLanguageTags());
        assertTrue(AppDelegate.frameworkSyncChecked);
    }

    @Test
    public void toolbarCollapsesItsExpandedItem() {
        Toolbar toolbar = new Toolbar();
        // Without an expanded presenter, kind 8 does nothing and must not throw.
        new UiTaskRunnable(8, toolbar).run();
        toolbar.expandedMenuPresenter = new Toolbar.ExpandedMenuPresenter();
        RoboMenuItem item = new RoboMenuItem();
        item.setActionView(new View(context));
        item.expandActionView();
        toolbar.expandedMenuPresenter.expandedItem = item;
        new UiTaskRunnable(8, toolbar).run();
        // With an expanded item present, kind 8 collapses its action view.
        assertFalse(item.isActionViewExpanded());
    }

    @Test
    public void sideSheetKeepsSettlingThenTakesItsTargetState() {
        SideSheetBehavior<View> behavior = new SideSheetBehavior<>();
        behavior.viewRef = new WeakReference<>(new View(context));
        behavior.viewDragHelper = new ViewDragHelper();
        behavior.viewDragHelper.settleSteps = 1;
        // One settle step is left and the sheet starts in state 2 with target 3.
        behavior.state = 2;
        SettleTracker tracker = new SettleTracker(behavior);
        tracker.targetState = 3;
        // The first run uses the last step, marks a settle as posted and keeps state 2. The second
        // run finds no step, clears settlePosted and applies targetState 3.
        new UiTaskRunnable(9, tracker).run();
        assertTrue(tracker.settlePosted);
        assertEquals(2, behavior.state);
        new UiTaskRunnable(9, tracker).run();
        assertFalse(tracker.settlePosted);
        assertEquals(3, behavior.state);
    }

    @Test
    public void endIconsFollowTheirFields() {
        View clear = new View(context);
        clear.setVisibility(View.GONE);
        // Kind 18 makes a hidden clear icon visible.
        new UiTaskRunnable(18, new ClearIconDelegate(clear)).run();
        assertEquals(View.VISIBLE, clear.getVisibility());
        CheckBox icon = new CheckBox(context);
        icon.setChecked(true);
        DropdownIconDelegate dropdown = new DropdownIconDelegate(new AutoCompleteTextView(context), icon);
        dropdown.popupShowing = true;
        // With the popup showing, kind 19 unchecks the icon and clears popupShowing.
        new UiTaskRunnable(19, dropdown).run();
        assertFalse(icon.isChecked());
        assertFalse(dropdown.popupShowing);
    }
}
