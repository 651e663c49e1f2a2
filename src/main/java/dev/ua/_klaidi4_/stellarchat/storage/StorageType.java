/*
 * Names the two storage backends, JSON files and SQLite.
 */
package dev.ua._klaidi4_.stellarchat.storage;

public enum StorageType {
  JSON,
  SQLITE
}
