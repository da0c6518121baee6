/*
 * Wraps a plugin object and indexes its methods by name once, at construction, so that later
 * lookups need only a name.
 */
package app.tauri.plugin;

import androidx.activity.result.ActivityResult;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One plugin with its permission callbacks (taking an Invoke) and its activity-result callbacks
 * (taking an Invoke and an ActivityResult), by method name.
 */
public final class PluginHandle {
    public final PluginManager manager;
    public final Object instance;
    public final Map<String, Method> permissionCallbackMethods = new HashMap<>();
    public final Map<String, Method> activityResultMethods = new HashMap<>();

    public PluginHandle(PluginManager manager, Object plugin) {
        this.manager = manager;
        this.instance = plugin;
        // getDeclaredMethods sees every method declared in the plugin's own class, private ones
        // included, but none it inherits. The match is on the exact parameter list: (Invoke) goes
        // to one map, (Invoke, ActivityResult) to the other, and any other list is skipped. Two
        // overloads sharing a name and a list can't both stay, and the later one seen wins, in an
        // order getDeclaredMethods doesn't fix.
        for (Method method : plugin.getClass().getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Arrays.equals(types, new Class<?>[] {Invoke.class})) {
                permissionCallbackMethods.put(method.getName(), method);
            } else if (Arrays.equals(types, new Class<?>[] {Invoke.class, ActivityResult.class})) {
                activityResultMethods.put(method.getName(), method);
            }
        }
    }
}
