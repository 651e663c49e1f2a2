/*
 * Defines the storage contract for chat users: call initialize before use, load a user by UUID
 * with a username fallback, save one user or many, and call shutdown when done.
 */
package dev.ua._klaidi4_.stellarchat.storage;

import dev.ua._klaidi4_.stellarchat.model.ChatUser;

import java.util.Collection;
import java.util.UUID;

public interface Database {
    void initialize();

    void shutdown();

    ChatUser loadUser(UUID uuid, String username);

    void saveUser(ChatUser user);

    void saveAll(Collection<ChatUser> users);
}
