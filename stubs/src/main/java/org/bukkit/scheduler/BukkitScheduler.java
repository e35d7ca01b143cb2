// Stand-in for the Bukkit API, not the real one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server's thread, counted in ticks (20 a second). */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskTimer(plugin, task, 1, 0); }

    public void tick() {
        currentTick++;
        for (BukkitTask scheduled : new ArrayList<>(tasks)) {
            if (scheduled.isCancelled() || scheduled.nextTick > currentTick) continue;
            // An exception from a task escapes tick here; Bukkit logs it and keeps a repeating
            // task scheduled.
            scheduled.task.run();
            if (scheduled.period > 0) scheduled.nextTick += scheduled.period;
            else scheduled.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
