/*
 * Keeps one pending permission callback and one pending activity-result callback for the host
 * activity, and turns messages into JavaScript calls on the host's WebView. Each request fills a
 * single slot and uses request code 0. Starting a second request of the same kind before the first
 * returns therefore replaces the first's handler.
 */
package app.tauri.plugin;

import activity.HostActivity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import app.handlers.PermissionResultHandler;

import org.json.JSONObject;

import java.util.Map;

/**
 * Joins the host activity and its plugins: the two callbacks receive the results of the pending request,
 * and replies reach the page as calls of its callback functions.
 */
public final class PluginManager {
    public final HostActivity activity;
    public RequestPermissionsCallback requestPermissionsCallback;
    public ActivityResultCallback activityResultCallback;

    public PluginManager(HostActivity activity) {
        this.activity = activity;
    }

    public void requestPermissions(PluginHandle handle, Invoke invoke, String methodName, String[] permissions) {
        // The handler is stored before the request is made, so it is in place when the result
        // comes back.
        requestPermissionsCallback = new PermissionResultHandler(handle, invoke, methodName);
        activity.requestPermissions(permissions, 0);
    }

    public void startActivityForResult(PluginHandle handle, Invoke invoke, String methodName, Intent intent) {
        activityResultCallback = new PermissionResultHandler(handle, methodName, invoke);
        activity.startActivityForResult(intent, 0);
    }

    public static void sendMessage(PluginManager manager, long id, String message) {
        // The message becomes a JSON string literal, with its quotes and backslashes escaped. For
        // id 7, hello gives window['_7']("hello").
        manager.send(id, JSONObject.quote(message));
    }

    public static void sendStateMessage(long unused, PluginManager manager, int state, long id, String data) {
        // The state goes in as a bare number ahead of the quoted data, so state 1, data ok and id
        // 7 give window['_7'](1, "ok").
        manager.send(id, state + ", " + JSONObject.quote(data));
    }

    private void send(long id, String arguments) {
        // The page must define a global function named by an underscore and the id. The null
        // callback discards the script's result, and WebView requires this call on its own thread.
        activity.webView.evaluateJavascript("window['_" + id + "'](" + arguments + ")", null);
    }

    public interface ActivityResultCallback {
        void onResult(ActivityResult result);
    }

    public interface RequestPermissionsCallback {
        void onResult(Map map);
    }
}
