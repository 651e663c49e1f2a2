/*
 * This is the handle that scheduling calls return; calling cancel stops the associated work.
 */
package dev.ua._klaidi4_.stellarchat.scheduler;

public interface PlatformTask {

  void cancel();
}
