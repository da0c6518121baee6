/*
 * Handles the two results a plugin call can wait on: a map from permission name to granted flag,
 * and an activity result. For a permission map it first records each denied permission's state in
 * the "PluginPermStates" preferences and clears any stored state for granted ones. It then checks
 * every requested permission against the manifest. If any is undeclared it rejects the invoke with
 * a message naming them; otherwise it reflectively calls the plugin's permission callback
 * registered under methodName. For an activity result it reflectively calls the matching
 * activity-result method, and checked exceptions from either reflective call pass through rethrow
 * unwrapped.
 */
package app.handlers;

import activity.HostActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;

import app.tauri.PermissionHelper;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import collections.ArraysUtil;
import collections.CollectionsUtil;
import collections.EmptyListValue;

import compat.PlatformVersion;

import permissions.PermissionRationale;

import text.LinesIterator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PermissionResultHandler implements PluginManager.ActivityResultCallback, PluginManager.RequestPermissionsCallback {
    /**
     * Passed to the plugin callback on success, or rejected when manifest declarations are
     * missing.
     */
    public final Invoke invoke;
    /**
     * Key looked up in both permissionCallbackMethods and activityResultMethods, so one handler
     * serves whichever map the plugin registered the name in.
     */
    public final String methodName;
    public final PluginHandle pluginHandle;

    /**
     * Same effect as the other constructor; only the parameter order differs.
     */
    public PermissionResultHandler(PluginHandle pluginHandle, Invoke invoke, String methodName) {
        this.pluginHandle = pluginHandle;
        this.invoke = invoke;
        this.methodName = methodName;
    }

    @Override
    public final void onResult(Map map) {
        try {
            PluginHandle handle = this.pluginHandle;
            HostActivity activity = handle.manager.activity;
            SharedPreferences preferences = activity.getSharedPreferences("PluginPermStates", Context.MODE_PRIVATE);
            // Remember denied permissions; granted ones lose any stored state
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                if ((Boolean) entry.getValue()) {
                    // A write happens only when a state is stored, so a granted permission with no
                    // record causes no preference change.
                    if (preferences.getString(key, null) != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove(key);
                        editor.apply();
                    }
                    continue;
                }
                SharedPreferences.Editor editor = preferences.edit();
                // On platforms without post-notification support, POST_NOTIFICATIONS is stored as
                // "denied" without asking PermissionRationale. Any other denied key gets
                // "prompt-with-rationale" when shouldShow returns true, else "denied".
                if (!PlatformVersion.supportsPostNotifications() && TextUtils.equals("android.permission.POST_NOTIFICATIONS", key) ? false
                        : PermissionRationale.shouldShow(activity, key)) {
                    editor.putString(key, "prompt-with-rationale");
                } else {
                    editor.putString(key, "denied");
                }
                editor.apply();
            }
            // Snapshot of the requested names, used for the manifest check and, when some are
            // missing, narrowed to the undeclared ones.
            String[] permissions = (String[]) map.keySet().toArray(new String[0]);
            // Every requested permission must be declared in the manifest
            boolean allDeclared = true;
            for (String permission : permissions) {
                // A null or empty manifest list makes every permission undeclared, so the loop
                // stops at the first one. An empty result map leaves allDeclared true and goes
                // straight to the plugin callback.
                String[] declared = PermissionHelper.getManifestPermissions(activity);
                boolean isDeclared;
                if (declared != null && declared.length != 0) {
                    List declaredList = ArraysUtil.asList(declared);
                    isDeclared = declaredList.contains(permission);
                } else {
                    isDeclared = false;
                }
                if (!isDeclared) {
                    allDeclared = false;
                    break;
                }
            }
            Invoke invoke = this.invoke;
            if (!allDeclared) {
                StringBuilder builder = new StringBuilder("Missing the following permissions in AndroidManifest.xml:\n");
                ArrayList missing = new ArrayList<>();
                // When the manifest list is null or empty, permissions is not narrowed, so every
                // requested name is listed, which matches all of them being undeclared.
                String[] declared = PermissionHelper.getManifestPermissions(activity);
                if (declared != null && declared.length != 0) {
                    List declaredList = ArraysUtil.asList(declared);
                    for (String permission : permissions) {
                        if (!declaredList.contains(permission)) {
                            missing.add(permission);
                        }
                    }
                    permissions = (String[]) missing.toArray(new String[0]);
                }
                for (String permission : permissions) {
                    // Split at its newlines this text gives four lines: an empty line, sixteen
                    // spaces plus the name, an empty line, and sixteen spaces. The steps below
                    // drop the blank first and last lines and cut sixteen characters from the
                    // rest, leaving the name followed by a newline.
                    String text = "\n                " + permission + "\n\n                ";
                    // Remove blank first and last lines and the common indentation of the block
                    Iterator lineIterator = new LinesIterator(text);
                    List lines;
                    // Empty, single and multi-line inputs yield the same content; only the list
                    // type differs.
                    if (!lineIterator.hasNext()) {
                        lines = EmptyListValue.INSTANCE;
                    } else {
                        Object first = lineIterator.next();
                        if (!lineIterator.hasNext()) {
                            lines = Collections.singletonList(first);
                        } else {
                            ArrayList allLines = new ArrayList<>();
                            allLines.add(first);
                            while (lineIterator.hasNext()) {
                                allLines.add(lineIterator.next());
                            }
                            lines = allLines;
                        }
                    }
                    // A line counts as blank when every character is whitespace or a space
                    // character, so an empty string is blank.
                    ArrayList<String> nonBlankLines = new ArrayList<>();
                    for (Object line : lines) {
                        String value = (String) line;
                        boolean blank = true;
                        for (int k = 0; k < value.length(); k++) {
                            char charAt = value.charAt(k);
                            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                                blank = false;
                                break;
                            }
                        }
                        if (!blank) {
                            nonBlankLines.add(value);
                        }
                    }
                    // Each indent is the index of the line's first non-blank character. Falling
                    // back to the length keeps a value for a line with none.
                    ArrayList<Integer> indents = new ArrayList<>(CollectionsUtil.collectionSizeOrDefault(nonBlankLines));
                    for (String line : nonBlankLines) {
                        int indent = -1;
                        for (int k = 0; k < line.length(); k++) {
                            char charAt = line.charAt(k);
                            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                                indent = k;
                                break;
                            }
                        }
                        if (indent == -1) {
                            indent = line.length();
                        }
                        indents.add(indent);
                    }
                    // Smallest indent over the non-blank lines; with no non-blank lines minIndent
                    // is 0 and nothing is cut.
                    Integer smallest = null;
                    for (Integer current : indents) {
                        if (smallest == null || smallest.compareTo(current) > 0) {
                            smallest = current;
                        }
                    }
                    int minIndent = smallest != null ? smallest : 0;
                    // Only the first and last lines are dropped, and only when blank; blank lines
                    // in between are kept.
                    int lastIndex = lines.size() - 1;
                    ArrayList<String> keptLines = new ArrayList<>();
                    int index = 0;
                    for (Object line : lines) {
                        int nextIndex = index + 1;
                        // A negative index can only come from int overflow of the counter.
                        if (index < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        String value = (String) line;
                        String trimmed;
                        boolean skip = false;
                        if (index == 0 || index == lastIndex) {
                            skip = true;
                            for (int k = 0; k < value.length(); k++) {
                                char charAt = value.charAt(k);
                                if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                                    skip = false;
                                    break;
                                }
                            }
                        }
                        if (skip) {
                            trimmed = null;
                        } else {
                            if (minIndent < 0) {
                                throw new IllegalArgumentException("Requested character count " + minIndent + " is less than zero.");
                            }
                            // Math.min keeps the cut in range for lines shorter than minIndent;
                            // for example, an empty middle line stays "".
                            trimmed = value.substring(Math.min(minIndent, value.length()));
                        }
                        if (trimmed != null) {
                            keptLines.add(trimmed);
                        }
                        index = nextIndex;
                    }
                    // Kept lines are joined with a newline between them and none after the last.
                    StringBuilder joined = new StringBuilder(text.length());
                    int count = 0;
                    for (String value : keptLines) {
                        count++;
                        if (count > 1) {
                            joined.append("\n");
                        }
                        joined.append(value);
                    }
                    // Entries are appended back to back, so each entry's trailing newline is what
                    // separates it from the next.
                    builder.append(joined.toString());
                }
                // The message goes to invoke.reject, and the plugin method is not called.
                invoke.reject(builder.toString());
            } else {
                // With no method registered under methodName, nothing is called and the invoke is
                // neither resolved nor rejected here.
                Method method = (Method) handle.permissionCallbackMethods.get(this.methodName);
                if (method != null) {
                    // Needed so non-public plugin methods can be called reflectively.
                    method.setAccessible(true);
                    method.invoke(handle.instance, invoke);
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only lets the compiler see that this path
            // ends.
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onResult(ActivityResult result) {
        try {
            PluginHandle handle = this.pluginHandle;
            // Same lookup-and-call pattern as the permission path, passing the invoke and the
            // activity result.
            Method method = (Method) handle.activityResultMethods.get(this.methodName);
            if (method != null) {
                method.setAccessible(true);
                method.invoke(handle.instance, this.invoke, result);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public PermissionResultHandler(PluginHandle pluginHandle, String methodName, Invoke invoke) {
        this.pluginHandle = pluginHandle;
        this.methodName = methodName;
        this.invoke = invoke;
    }

    // Rethrows checked exceptions from reflective calls without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so the original throwable is thrown unchanged
        // and unchecked.
        throw (T) thrown;
    }
}
