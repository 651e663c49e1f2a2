/*
 * Adapts the Bukkit scheduler to the plugin's PlatformScheduler interface by wrapping each
 * scheduled BukkitTask in a PlatformTask whose cancel is passed on to that task. Each run method
 * first checks that the plugin is enabled. If it is not, the method returns a no-op handle and
 * schedules nothing. Scheduled tasks go into a shared concurrent set so that cancelAll can stop
 * whatever is still pending, and track prunes finished entries once the set grows large.
 */
package dev.ua._klaidi4_.stellarchat.scheduler;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class BukkitSchedulerImpl implements PlatformScheduler {

  private final Plugin plugin;
  private final BukkitScheduler scheduler;
  /**
   * The set is concurrent because tasks are added from whichever thread schedules them, while
   * cancelAll iterates over it.
   */
  private final Set<BukkitTask> activeTasks = ConcurrentHashMap.newKeySet();

  public BukkitSchedulerImpl(final Plugin plugin) {
    this.plugin = plugin;
    this.scheduler = plugin.getServer().getScheduler();
  }

  @Override
  public PlatformTask runSync(final Runnable task) {
    if (!this.plugin.isEnabled()) {
      return () -> {
      };
    }
    // When the caller is already on the main thread, the task runs inline before this method
    // returns, so the returned handle has nothing to cancel.
    if (this.plugin.getServer().isPrimaryThread()) {
      task.run();
      return () -> {
      };
    }
    return this.track(this.scheduler.runTask(this.plugin, task));
  }

  @Override
  public PlatformTask runAsync(final Runnable task) {
    if (!this.plugin.isEnabled()) {
      return () -> {
      };
    }
    return this.track(this.scheduler.runTaskAsynchronously(this.plugin, task));
  }

  @Override
  public PlatformTask runSyncDelayed(final Runnable task, final long delayTicks) {
    if (!this.plugin.isEnabled()) {
      return () -> {
      };
    }
    return this.track(this.scheduler.runTaskLater(this.plugin, task, delayTicks));
  }

  @Override
  public PlatformTask runAsyncDelayed(final Runnable task, final long delayTicks) {
    if (!this.plugin.isEnabled()) {
      return () -> {
      };
    }
    return this.track(this.scheduler.runTaskLaterAsynchronously(this.plugin, task, delayTicks));
  }

  @Override
  public PlatformTask runSyncTimer(final Runnable task, final long delayTicks, final long periodTicks) {
    if (!this.plugin.isEnabled()) {
      return () -> {
      };
    }
    return this.track(this.scheduler.runTaskTimer(this.plugin, task, delayTicks, periodTicks));
  }

  @Override
  public PlatformTask runAsyncTimer(final Runnable task, final long delayTicks, final long periodTicks) {
    if (!this.plugin.isEnabled()) {
      return () -> {
      };
    }
    return this.track(this.scheduler.runTaskTimerAsynchronously(this.plugin, task, delayTicks, periodTicks));
  }

  /**
   * The entity is ignored here; the work runs on the main thread through runSync.
   */
  @Override
  public PlatformTask runForEntity(final Entity entity, final Runnable task) {
    return this.runSync(task);
  }

  @Override
  public <T> Future<T> callSyncMethod(final Callable<T> task) {
    if (!this.plugin.isEnabled()) {
      // Callers get null instead of a Future when the plugin is disabled, so they must check the
      // result before using it.
      return null;
    }
    return this.scheduler.callSyncMethod(this.plugin, task);
  }

  @Override
  public void cancelAll() {
    // Tasks that already ran or were cancelled are skipped, and the set is cleared afterwards so
    // that later tracking starts from empty.
    for (final BukkitTask task : this.activeTasks) {
      if (!task.isCancelled()) {
        task.cancel();
      }
    }
    this.activeTasks.clear();
  }

  private PlatformTask track(final BukkitTask task) {
    this.activeTasks.add(task);
    // Tasks no longer queued (cancelled, or one-shot tasks that have run) are pruned only once the
    // set passes 512 entries, which keeps add cheap.
    if (this.activeTasks.size() > 512) {
      this.activeTasks.removeIf(queued -> !this.scheduler.isQueued(queued.getTaskId()));
    }
    return task::cancel;
  }
}
