package app.tauri.plugin;

import androidx.activity.result.ActivityResult;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One plugin: f holds its permission callbacks (taking an Invoke) and g its activity-result
 * callbacks (taking an Invoke and an ActivityResult), by method name.
 */
public final class PluginHandle {
    public final PluginManager a;
    public final Object b;
    public final Map<String, Method> f = new HashMap<>();
    public final Map<String, Method> g = new HashMap<>();

    public PluginHandle(PluginManager manager, Object plugin) {
        this.a = manager;
        this.b = plugin;
        for (Method method : plugin.getClass().getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Arrays.equals(types, new Class<?>[] {Invoke.class})) {
                f.put(method.getName(), method);
            } else if (Arrays.equals(types, new Class<?>[] {Invoke.class, ActivityResult.class})) {
                g.put(method.getName(), method);
            }
        }
    }
}
