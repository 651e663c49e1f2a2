/*
 * Runs a message context through processors in the order they were added, stopping at the first
 * one that returns false or once the context is cancelled. Registration order decides which stage
 * sees the context first, and each processor call is timed and logged in milliseconds when the
 * main config's debug flag is on.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.util.ArrayList;
import java.util.List;

public class ChatPipeline {

    private final List<ChatProcessor> processors = new ArrayList<>();

    public void addProcessor(ChatProcessor processor) {
        processors.add(processor);
    }

    public void process(MessageContext context) {
        for (ChatProcessor processor : processors) {
            // Checked before each processor, so a stage that cancels the context but still returns
            // true also stops every later stage.
            if (context.isCancelled()) break;
            
            long start = System.nanoTime();
            boolean continuePipeline = processor.process(context);
            long elapsed = System.nanoTime() - start;
            
            if (StellarChat.getInstance().getConfigManager().getMainConfig().debug) {
                Debug.debug(DebugCategory.INFO, "[Profiler] " + processor.getClass().getSimpleName() + " took " + (elapsed / 1_000_000.0) + "ms");
            }
            
            // A false return is turned into a cancelled context, so callers only need to check
            // isCancelled afterwards.
            if (!continuePipeline) {
                context.setCancelled(true);
                break;
            }
        }
    }

    public List<ChatProcessor> getProcessors() {
        return processors;
    }
}
