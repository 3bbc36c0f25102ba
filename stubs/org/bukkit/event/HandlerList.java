// Server stand-in: the handlers of one event type, called in priority order.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler settings) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public void register(Plugin plugin, Listener listener, Method method) {
        handlers.add(new Handler(plugin, listener, method, method.getAnnotation(EventHandler.class)));
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.forEach(list -> list.handlers.removeIf(handler -> handler.plugin() == plugin));
    }

    /** A handler that throws is logged, and the others still run. */
    void call(Event event) {
        // Runs handlers even when their plugin is disabled; Bukkit skips a handler whose plugin is
        // not enabled.
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.settings().ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException exception) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass "
                        + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), exception);
            }
        }
    }
}
