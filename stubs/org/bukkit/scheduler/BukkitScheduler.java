// Server stand-in: runs plug-in tasks on game ticks; time moves only when the host ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final class Task {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long current;

    /** Runs the task on the next tick. */
    public void runTask(Plugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 1, 0);
    }

    /** Runs the task after delay ticks, then every period ticks (a period of 0 runs it once). */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, current + Math.max(1, delay), period));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** One game tick: runs the tasks that are due. A task that throws is logged. */
    public void tick() {
        current++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due > current || !tasks.contains(task)) {
                continue;
            }
            if (task.period > 0) {
                task.due += task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException exception) {
                Logger.getLogger("Server").log(Level.WARNING,
                        "Task for " + task.plugin.getName() + " generated an exception", exception);
            }
        }
    }
}
