// Stand-in for the Paper/Spigot server's scheduler: sync tasks run on the server's main thread at
// their tick, async tasks on a thread pool.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

class Scheduler implements BukkitScheduler {

    final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin plugin;
        final Runnable body;
        final boolean async;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable body, boolean async, long delay, long period) {
            this.plugin = plugin;
            this.body = body;
            this.async = async;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
            queued.put(id, this);
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; queued.remove(id); }
    }

    private final AtomicInteger ids = new AtomicInteger();
    /** Tasks not cancelled and, for one-shot tasks, not yet run, by id. */
    private final Map<Integer, Task> queued = new ConcurrentHashMap<>();
    private final List<Task> pending = new ArrayList<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Async Task #" + ids.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    /** Runs on the main thread once per tick. */
    void tick(long tick) {
        currentTick = tick;
        List<Task> due = new ArrayList<>();
        synchronized (pending) {
            pending.removeIf(t -> t.cancelled);
            for (Task t : new ArrayList<>(pending)) {
                if (t.due <= tick) {
                    due.add(t);
                    if (t.period > 0) t.due = tick + t.period;
                    else pending.remove(t);
                }
            }
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            Runnable body = t.period > 0 ? t.body : () -> { try { t.body.run(); } finally { queued.remove(t.id); } };
            if (t.async) async(body);
            else run(body);
        }
    }

    void async(Runnable r) {
        inFlight.incrementAndGet();
        pool.execute(() -> {
            try {
                run(r);
            } finally {
                inFlight.decrementAndGet();
            }
        });
    }

    private static void run(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            System.out.println("[stand-in] task failed: " + t);
            t.printStackTrace(System.out);
        }
    }

    /** True while async work runs or a one-shot task is due within the next two ticks. */
    boolean busy() {
        if (inFlight.get() > 0) return true;
        synchronized (pending) {
            return pending.stream().anyMatch(t -> !t.cancelled && t.period <= 0 && t.due <= currentTick + 2);
        }
    }

    void cancelTasks(Plugin plugin) {
        synchronized (pending) {
            // Only tasks in pending are reached, so a task from runTaskAsynchronously (never added
            // there) is not cancelled by this, unlike Bukkit's cancelTasks, which cancels every
            // task of the plugin.
            pending.forEach(t -> { if (t.plugin == plugin) t.cancel(); });
        }
    }

    private BukkitTask add(Plugin plugin, Runnable body, boolean async, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, body, async, delay, period);
        synchronized (pending) {
            pending.add(t);
        }
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, false, 0, 0); }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, task, true, 0, 0);
        // Starts on the pool at once, without waiting for a tick, whereas Bukkit's scheduler
        // starts even a zero-delay async task at the next tick.
        async(() -> { try { if (!t.cancelled) task.run(); } finally { queued.remove(t.id); } });
        return t;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, false, delay, 0); }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return add(plugin, task, true, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public boolean isQueued(int taskId) { return queued.containsKey(taskId); }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        FutureTask<T> future = new FutureTask<>(task);
        ((StandInServer) plugin.getServer()).onMain(future);
        return future;
    }
}
