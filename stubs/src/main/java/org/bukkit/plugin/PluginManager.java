// Stand-in for the Bukkit API: hands each event to the registered @EventHandler methods whose
// parameter type matches.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Object[]> handlers = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Public methods only, run in this order; Bukkit also takes non-public handlers and
            // sorts by priority.
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[]{listener, method});
        }
    }

    public void callEvent(Object event) {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[0], event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
