/*
 * Contract each AI backend implements: asynchronous answer, availability flag, display name.
 */
package dev.ua._klaidi4_.stellarchat.ai;

import java.util.concurrent.CompletableFuture;

public interface AIProvider {
    CompletableFuture<String> ask(AIContext context);

    boolean isAvailable();

    String getName();
}
