// Stand-in for the Paper API: runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private int currentTick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    /** A period of 0 runs the task once. */
    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    /** One tick: runs each due task; a failing task is reported and the rest still run. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) {
                continue;
            }
            if (task.period == 0) {
                task.cancel();
            } else {
                task.nextRun += task.period;
            }
            try {
                task.task.run();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
