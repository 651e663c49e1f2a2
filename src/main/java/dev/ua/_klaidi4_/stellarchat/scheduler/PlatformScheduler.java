/*
 * Declares the scheduling operations the plugin relies on: immediate, delayed and repeating work
 * on the main thread or asynchronously, work tied to an entity, and a synchronous call that
 * returns a Future.
 */
package dev.ua._klaidi4_.stellarchat.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.bukkit.entity.Entity;

public interface PlatformScheduler {

  PlatformTask runSync(Runnable task);

  PlatformTask runAsync(Runnable task);

  PlatformTask runSyncDelayed(Runnable task, long delayTicks);

  PlatformTask runAsyncDelayed(Runnable task, long delayTicks);

  PlatformTask runSyncTimer(Runnable task, long delayTicks, long periodTicks);

  PlatformTask runAsyncTimer(Runnable task, long delayTicks, long periodTicks);

  PlatformTask runForEntity(Entity entity, Runnable task);

  <T> Future<T> callSyncMethod(Callable<T> task);

  void cancelAll();
}
