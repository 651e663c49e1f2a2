/*
 * Shows chat bubbles as TextDisplay entities riding the speaking player, using only the Bukkit
 * entity API. spawnBubble creates the display hidden by default and reveals it to each player in
 * the world who is not ignoring the speaker. One tick later it starts the in-animation by
 * interpolating scale or opacity. The returned handle wraps that display and runs the
 * out-animation, then removes the display after a delay and calls the caller's callback.
 * Subclasses supply getVersion; parseHexColor turns an #AARRGGBB string into the background
 * colour.
 */
package dev.ua._klaidi4_.stellarchat.nms.modern;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.nms.BubbleEntity;
import dev.ua._klaidi4_.stellarchat.nms.NMSHandler;
import dev.ua._klaidi4_.stellarchat.nms.systems.BubbleAnimationType;
import dev.ua._klaidi4_.stellarchat.nms.systems.ChatBubbleOptions;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Transformation;

public abstract class AbstractModernNMSHandler implements NMSHandler {

    @Override
    public BubbleEntity spawnBubble(Player source, ChatBubbleOptions options, Component text) {
        // Resolves the plugin that loaded this class, which showEntity and the scheduler calls
        // below need.
        JavaPlugin plugin = JavaPlugin.getProvidingPlugin(AbstractModernNMSHandler.class);
        Color bgColor = parseHexColor(options.getBackgroundColorHex());

        // In-animations start from zero scale or zero opacity
        float initialScale = (options.getAnimInType() == BubbleAnimationType.SCALE) ? 0.0f : (float) options.getScale();
        // The byte cast keeps the low 8 bits, so an opacity of 255 is stored as -1.
        byte initialOpacity = (options.getAnimInType() == BubbleAnimationType.FADE) ? 0 : (byte) options.getTextOpacity();

        // The consumer runs before the entity is added to the world, so no player sees an
        // unconfigured display.
        TextDisplay display = source.getWorld().spawn(source.getLocation(), TextDisplay.class, d -> {
            d.setText(Colorize.NMS_SERIALIZER.serialize(text));
            d.setBillboard(Display.Billboard.CENTER);
            d.setDefaultBackground(false);
            d.setBackgroundColor(bgColor);
            d.setShadowed(options.isShadowed());
            d.setLineWidth(options.getLineWidth());
            d.setTextOpacity(initialOpacity);
            d.setSeeThrough(options.isSeeThrough());
            d.setViewRange(options.getViewRange());

            // Hidden from all players unless explicitly shown
            d.setVisibleByDefault(false);
            // Not persistent, so the bubble is not saved with the chunk and cannot reappear after
            // a reload.
            d.setPersistent(false);

            Transformation t = d.getTransformation();
            // Lifts the text above the mount point by the configured offset without moving the
            // entity itself.
            t.getTranslation().set(0, (float) options.getHeightOffset(), 0);

            // Initialize scale based on the chosen In-Animation
            t.getScale().set(initialScale, initialScale, initialScale);
            d.setTransformation(t);

            // A duration of 0 at spawn makes the starting scale or opacity show at once; the real
            // interpolation is set up on the next tick.
            if (options.getAnimInType() == BubbleAnimationType.FADE) {
                d.setInterpolationDuration(0);
                d.setInterpolationDelay(-1);
            } else {
                d.setInterpolationDuration(0);
            }

            // Riding the player makes the bubble follow their movement with no per-tick
            // teleporting.
            source.addPassenger(d);
        });

        // Show the bubble to the players in the source's world, the source too, except those who
        // ignore the source; the view range limits how far away it is seen.
        for (Player viewer : source.getWorld().getPlayers()) {
            // A viewer with no loaded user record still sees the bubble.
            ChatUser viewerUser = StellarChat.getInstance().getUserManager().getUser(viewer.getUniqueId());
            if (viewerUser == null || !viewerUser.isIgnoring(source.getUniqueId())) viewer.showEntity(plugin, display);
        }

        // One tick later, interpolate to the final scale or opacity
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The display may already be gone by now, for example if it was removed or animated
            // out within the first tick.
            if (!display.isValid()) return;

            BubbleAnimationType inType = options.getAnimInType();
            // With animInDurationTicks of 5, the scale grows from 0 to the configured scale over 5
            // ticks; any other in-type needs no step, because spawn already used the final values.
            if (inType == BubbleAnimationType.SCALE) {
                display.setInterpolationDelay(0);
                display.setInterpolationDuration(options.getAnimInDurationTicks());

                Transformation t = display.getTransformation();
                t.getScale().set((float) options.getScale(), (float) options.getScale(), (float) options.getScale());
                display.setTransformation(t);
            } else if (inType == BubbleAnimationType.FADE) {
                display.setInterpolationDelay(0);
                display.setInterpolationDuration(options.getAnimInDurationTicks());

                display.setTextOpacity((byte) options.getTextOpacity());
            }
        }, 1L);

        // The handle closes over display and plugin, so every method acts on this one entity.
        return new BubbleEntity() {
            @Override public void updateText(Component newText) {
                if (display.isValid()) display.setText(Colorize.NMS_SERIALIZER.serialize(newText));
            }

            @Override
            public void animateOutAndRemove(ChatBubbleOptions opts, Runnable onComplete) {
                // The callback still runs when the display is already gone, so the caller's
                // bookkeeping always finishes.
                if (!display.isValid()) { onComplete.run(); return; }

                BubbleAnimationType outType = opts.getAnimOutType();
                int outTicks = opts.getAnimOutDurationTicks();

                // A zero or negative duration skips animation and falls through to immediate
                // removal.
                if (outType == BubbleAnimationType.SCALE && outTicks > 0) {
                    display.setInterpolationDelay(0);
                    display.setInterpolationDuration(outTicks);

                    Transformation t = display.getTransformation();
                    t.getScale().set(0, 0, 0); // Animate to 0
                    display.setTransformation(t);

                    // With outTicks of 10, removal runs 11 ticks later, after the shrink is
                    // complete.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (display.isValid()) display.remove();
                        // The callback runs even if something else removed the display during the
                        // animation.
                        onComplete.run();
                    }, outTicks + 1L); // one extra tick after the animation ends

                } else if (outType == BubbleAnimationType.FADE && outTicks > 0) {
                    display.setInterpolationDelay(0);
                    display.setInterpolationDuration(outTicks);
                    display.setTextOpacity((byte) 0);

                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (display.isValid()) display.remove();
                        onComplete.run();
                    }, outTicks + 1L); // one extra tick after the animation ends

                } else {
                    // Any out-type other than SCALE or FADE, or a duration of zero or less,
                    // removes the bubble at once.
                    display.remove();
                    onComplete.run();
                }
            }

            @Override public void remove() {
                if (display.isValid()) display.remove();
            }
            @Override public boolean isValid() { return display.isValid(); }
        };
    }

    /**
     * Holds no shared state; each bubble is removed through its own handle, and none are
     * persistent.
     */
    @Override
    public void cleanup() {
    }

    protected Color parseHexColor(String hex) {
        // Accepts only '#' followed by 8 hex digits in alpha, red, green, blue order; for example
        // "#80FF0000" gives alpha 128 and red 255.
        if (hex != null && hex.startsWith("#") && hex.length() == 9) {
            try {
                int a = Integer.parseInt(hex.substring(1, 3), 16);
                int r = Integer.parseInt(hex.substring(3, 5), 16);
                int g = Integer.parseInt(hex.substring(5, 7), 16);
                int b = Integer.parseInt(hex.substring(7, 9), 16);
                return Color.fromARGB(a, r, g, b);
            } catch (NumberFormatException ignored) {}
        }
        // Fallback for null, wrong-length or non-hex input: black at alpha 100.
        return Color.fromARGB(100, 0, 0, 0);
    }
}
