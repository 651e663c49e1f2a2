/*
 * Stores each chat user as a pretty-printed JSON file named after the user's UUID, inside a
 * userdata folder under the plugin's data folder, and uses Gson to read and write it. initialize
 * creates that folder. A load falls back to a new ChatUser when the file is missing or cannot be
 * read, and saveAll saves each user in turn.
 */
package dev.ua._klaidi4_.stellarchat.storage.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.storage.Database;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Collection;
import java.util.UUID;

public class JsonDatabase implements Database {

  private final File dataFolder;
  private final Gson gson;

  public JsonDatabase() {
    this.dataFolder = new File(StellarChat.getInstance().getDataFolder(), "userdata");
    this.gson = new GsonBuilder().setPrettyPrinting().create();
  }

  @Override
  public void initialize() {
    if (!this.dataFolder.exists()) {
      // This must run before any save, because FileWriter fails when the parent folder does not
      // exist.
      this.dataFolder.mkdirs();
    }
  }

  @Override
  public void shutdown() {
    // Nothing to clear for JSON
  }

  @Override
  public ChatUser loadUser(UUID uuid, String username) {
    File userFile = new File(this.dataFolder, uuid.toString() + ".json");
    ChatUser user = null;

    if (userFile.exists()) {
      try (FileReader reader = new FileReader(userFile)) {
        // Gson returns null for an empty file, and the null check below turns that into a new
        // user.
        user = this.gson.fromJson(reader, ChatUser.class);
      } catch (Exception e) {
        Debug.debug(DebugCategory.WARNING,
            "[StellarChat] Failed to load user data for " + uuid + ": " + e.getMessage());
      }
    }

    return user != null ? user : new ChatUser(uuid, username);
  }

  @Override
  public void saveUser(ChatUser user) {
    File userFile = new File(this.dataFolder, user.getUuid().toString() + ".json");
    // FileWriter truncates the file, so each save replaces the whole previous JSON document.
    try (FileWriter writer = new FileWriter(userFile)) {
      this.gson.toJson(user, writer);
    } catch (Exception e) {
      Debug.debug(DebugCategory.WARNING,
          "[StellarChat] Failed to save user data for " + user.getUuid() + ": " + e.getMessage());
    }
  }

  @Override
  public void saveAll(Collection<ChatUser> users) {
    for (ChatUser user : users) {
      saveUser(user);
    }
  }
}
