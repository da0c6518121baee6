/*
 * Routes launcher results and callback messages into the PluginManager. kind selects the role: 0
 * forwards an ActivityResult to the manager's activityResultCallback, 1 drops the result, and any
 * other value treats the result as a permission-to-granted map for requestPermissionsCallback. As
 * a two-argument function it forwards a callback id and message to PluginManager.sendMessage
 * whatever kind is.
 */
package app.handlers;

import functions.BinaryFunction;

import lang.UnitValue;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.tauri.plugin.PluginManager;

import java.util.Map;

public final class PluginResultDispatcher implements ActivityResultCallback, BinaryFunction {
    public final int kind;
    public final PluginManager manager;

    public PluginResultDispatcher(PluginManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object id, Object data) {
        // The id must arrive as a Long and the data as a String, or the casts fail.
        long callbackId = (Long) id;
        String message = (String) data;
        PluginManager.sendMessage(this.manager, callbackId, message);
        return UnitValue.INSTANCE;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0:
                ActivityResult result = (ActivityResult) obj;
                PluginManager.ActivityResultCallback activityResultCallback = this.manager.activityResultCallback;
                // Callbacks are read at delivery time, and a result arriving while none is set is
                // discarded.
                if (activityResultCallback != null) {
                    activityResultCallback.onResult(result);
                }
                return;
            case 1:
                // Results of this launcher are not forwarded
                return;
            default:
                Map<String, Boolean> permissionResults = (Map) obj;
                PluginManager.RequestPermissionsCallback requestPermissionsCallback = this.manager.requestPermissionsCallback;
                if (requestPermissionsCallback != null) {
                    requestPermissionsCallback.onResult(permissionResults);
                }
                return;
        }
    }
}
