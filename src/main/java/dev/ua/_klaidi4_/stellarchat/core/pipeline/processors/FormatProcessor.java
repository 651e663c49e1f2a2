/*
 * Builds the finished chat line: the typed text becomes a component through sanitizing, mentions
 * and, where allowed, item and inventory handling. Then the channel layout is filled, with each
 * interactive format key and {message} replaced by a component. Every layout string that may hold
 * placeholders goes into one ordered list, so cached values and a single PlaceholderAPI batch call
 * can expand them together. The results are then read back by position. Both the message component
 * and the final layout are stored on the context, which must be a MessageContextImpl.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline.processors;

import dev.ua._klaidi4_.stellarchat.api.model.InteractiveFormat;
import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.core.UserManager;
import dev.ua._klaidi4_.stellarchat.core.pipeline.MessageContextImpl;
import dev.ua._klaidi4_.stellarchat.integration.PlaceholderAPIHook;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.event.ClickEvent;
import dev.ua._klaidi4_.stellarchat.systems.SystemManager;
import dev.ua._klaidi4_.stellarchat.systems.mentions.MentionSystem;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;
import dev.ua._klaidi4_.stellarchat.utils.MessageSanitizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormatProcessor implements ChatProcessor {

    private final ConfigManager configManager;
    private final PlaceholderAPIHook papiHook;
    private final SystemManager systemManager;
    private final UserManager userManager;

    public FormatProcessor(ConfigManager configManager, PlaceholderAPIHook papiHook, SystemManager systemManager, UserManager userManager) {
        this.configManager = configManager;
        this.papiHook = papiHook;
        this.systemManager = systemManager;
        this.userManager = userManager;
    }

    @Override
    public boolean process(MessageContext context) {
        // The colour tag goes before the raw text ahead of sanitizing so it colours the whole
        // message. A null colour adds nothing.
        String colorTag = context.getChannel().getColor() != null ? context.getChannel().getColor() : "";

        Component playerMsg = MessageSanitizer.clean(context.getSenderPlayer(), colorTag + context.getStringMessage(), configManager.getFormattingConfig(), context.getChannel());
        playerMsg = MentionSystem.process(context.getSenderPlayer(), playerMsg, context.getChannel(), configManager.getTagsConfig(), userManager);

        // Item and inventory processing runs only when the channel allows at least one of them.
        if (context.getChannel().allowsItems() || context.getChannel().allowsInventory()) {
            playerMsg = systemManager.processAll(context.getSenderPlayer(), playerMsg, context.getChannel());
        }

        ((MessageContextImpl) context).setComponentMessage(playerMsg);

        // List order is the layout first, then for each active format its text, its joined hover
        // text if present and its click value if a click type is set. The read-back loop below
        // must use the same conditions, or every later index shifts.
        List<String> rawStrings = new ArrayList<>(25);
        rawStrings.add(context.getChannel().getFormat());
        List<Map.Entry<String, ? extends InteractiveFormat>> activeFormats = new ArrayList<>(8);

        if (context.getChannel().getInteractiveFormats() != null) {
            for (Map.Entry<String, ? extends InteractiveFormat> entry : context.getChannel().getInteractiveFormats().entrySet()) {
                // A format is active only when it is enabled and its key appears literally in the
                // layout, so no placeholders are expanded for unused formats.
                if (entry.getValue().isEnabled() && context.getChannel().getFormat().contains(entry.getKey())) {
                    activeFormats.add(entry);

                    rawStrings.add(entry.getValue().getText());

                    if (entry.getValue().getHoverText() != null && !entry.getValue().getHoverText().isEmpty()) {
                        // Hover lines are joined with <br> so the whole hover takes a single slot.
                        rawStrings.add(String.join("<br>", entry.getValue().getHoverText()));
                    }

                    // Click type "NONE" in any case, or null, adds no slot; the read-back loop
                    // uses the same test.
                    if (entry.getValue().getClickType() != null && !entry.getValue().getClickType().equalsIgnoreCase("NONE")) {
                        rawStrings.add(entry.getValue().getClickValue());
                    }
                }
            }
        }

        // Cached values are substituted first. A string that still contains '%' afterwards needs
        // PlaceholderAPI. For example, "%a% and %b%" with only %a% cached still holds '%', so the
        // whole list is sent to the batch call.
        Map<String, String> cache = context.getUser().getCachedPlaceholders();
        boolean needsPapi = false;

        for (int i = 0; i < rawStrings.size(); i++) {
            String str = rawStrings.get(i);
            if (str != null && str.indexOf('%') != -1) {
                for (Map.Entry<String, String> e : cache.entrySet()) {
                    if (str.contains(e.getKey())) {
                        str = str.replace(e.getKey(), e.getValue());
                    }
                }
                rawStrings.set(i, str);

                if (str.indexOf('%') != -1) {
                    needsPapi = true;
                }
            }
        }

        // The read-back below depends on the batch result keeping the input order and size.
        List<String> processedStrings = needsPapi ? papiHook.processBatch(context.getSenderPlayer(), rawStrings) : rawStrings;

        // Strings are read back in the same order they were added above
        int index = 0;

        // Slot 0 is always the channel layout.
        String parsedLayout = processedStrings.get(index++);
        Component layoutComponent = Colorize.parse(parsedLayout);

        for (Map.Entry<String, ? extends InteractiveFormat> entry : activeFormats) {
            InteractiveFormat format = entry.getValue();

            String text = processedStrings.get(index++);
            Component comp = Colorize.parse(text);

            if (format.getHoverText() != null && !format.getHoverText().isEmpty()) {
                String hoverStr = processedStrings.get(index++);
                comp = comp.hoverEvent(Colorize.parse(hoverStr));
            }

            if (format.getClickType() != null && !format.getClickType().equalsIgnoreCase("NONE")) {
                String clickVal = processedStrings.get(index++);
                // An unknown click type name makes valueOf throw IllegalArgumentException. The
                // format then keeps its text and hover with no click action, and the index has
                // already moved past its slot.
                try {
                    comp = comp.clickEvent(ClickEvent.clickEvent(ClickEvent.Action.valueOf(format.getClickType().toUpperCase()), clickVal));
                } catch (IllegalArgumentException ignored) {
                }
            }

            Component finalComp = comp;
            // Every literal occurrence of the key in the layout is replaced with the built
            // component.
            layoutComponent = layoutComponent.replaceText(builder -> builder.matchLiteral(entry.getKey()).replacement(finalComp));
        }

        Component finalPlayerMsg = playerMsg;
        // {message} is filled last, so the player's own text is never scanned for format keys.
        Component finalMsg = layoutComponent.replaceText(builder -> builder.matchLiteral("{message}").replacement(finalPlayerMsg));

        ((MessageContextImpl) context).setFinalLayoutComponent(finalMsg);

        return true;
    }
}
