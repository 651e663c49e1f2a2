package dev.ua._klaidi4_.stellarchat.api.pipeline;

/**
 * A step in the chat pipeline.
 */
public interface ChatProcessor {

    /**
     * Process the message context.
     *
     * @param ctx shared context for this message; may be modified in place.
     * @return {@code true}  — continue to the next processor.
     *         {@code false} — stop the pipeline.
     */
    boolean process(MessageContext ctx);
}
