// Server stand-in: registers a listener's @EventHandler methods with their events.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, while Bukkit also registers handlers declared
        // non-public on the class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                try {
                    method.setAccessible(true);
                    HandlerList handlers = (HandlerList) method.getParameterTypes()[0]
                            .getMethod("getHandlerList").invoke(null);
                    handlers.register(plugin, listener, method);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalArgumentException("Cannot register " + method, exception);
                }
            }
        }
    }
}
