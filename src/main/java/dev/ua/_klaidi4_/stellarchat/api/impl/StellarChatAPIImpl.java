/*
 * Implements the addon API on top of the plugin's chat engine, system manager and channels config,
 * and also acts as a Bukkit listener for addon commands. String-level hooks (live tokens,
 * formatters, filters) become chat processors that edit the context's plain message, while tags
 * and mentions become chat systems that rewrite the built Component. Channels are converted into
 * the same settings objects the channels file produces and stored in that config's map.
 */
package dev.ua._klaidi4_.stellarchat.api.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.StellarChatAPI;
import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.systems.ChatSystem;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class StellarChatAPIImpl implements StellarChatAPI, Listener {

    private final StellarChat plugin;
    /**
     * Keyed by lowercased command name so lookups ignore case; registering the same name again
     * replaces the earlier action.
     */
    private final Map<String, Consumer<Player>> dynamicCommands = new HashMap<>();
    /**
     * Strips anything but lowercase letters and digits from tag ids, so tag "{Rank}" gives the id
     * "api_tag_rank".
     */
    private static final Pattern TAG_SANITIZE_PATTERN = Pattern.compile("[^a-z0-9]");

    public StellarChatAPIImpl(StellarChat plugin){
        this.plugin = plugin;
        // Registering here means commands added later through registerCommand are intercepted as
        // soon as this object exists.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        // Drops the leading slash and splits on spaces, so "/Spawn now" yields "Spawn", which is
        // then lowercased to "spawn".
        String[] split = e.getMessage().substring(1).split(" ");
        if (split.length > 0) {
            String cmd = split[0].toLowerCase();
            if (dynamicCommands.containsKey(cmd)) {
                // Cancelling stops the server from also handling it as a normal command.
                e.setCancelled(true);
                dynamicCommands.get(cmd).accept(e.getPlayer());
            }
        }
    }

    @Override
    public void sendMessageAs(Player player, String channelId, String message){
        // Runs the engine on the async scheduler, so this returns before the message is processed.
        plugin.getScheduler().runAsync(() -> plugin.getChatEngine().process(player, message, channelId));
    }

    @Override
    public void broadcast(String message){
        // Parsed once and reused for every online player and the console.
        Component parsed = Colorize.parse(message);
        for (Player p : Bukkit.getOnlinePlayers()) Colorize.getBridge().player(p).sendMessage(parsed);
        Colorize.getBridge().sender(Bukkit.getConsoleSender()).sendMessage(parsed);
    }

    @Override public void registerChatProcessor(ChatProcessor processor){ plugin.getChatEngine().addExternalProcessor(processor); }

    @Override
    public void registerTag(String tag, Function<Player, String> replacer){
        plugin.getSystemManager().register(new ChatSystem() {
            @Override public String getId(){ return "api_tag_" + TAG_SANITIZE_PATTERN.matcher(tag.toLowerCase()).replaceAll(""); }
            @Override
            public Component process(Player sender, Component input, ChatChannel channel){
                return input.replaceText(builder -> builder
                    .matchLiteral(tag)
                    .replacement((matchResult, text) -> {
                        // The replacer runs once per occurrence; a null result keeps the matched
                        // text as plain text.
                        String replacement = replacer.apply(sender);
                        return replacement != null ? Colorize.parse(replacement) : Component.text(matchResult.group());
                    })
                );
            }
        });
    }

    @Override
    public void registerLiveToken(String token, Function<Player, String> replacer){
        registerChatProcessor(context -> {
            // The replacer runs only when the token appears, and String.replace swaps every
            // occurrence.
            if(context.getStringMessage().contains(token)) {
                String replacement = replacer.apply(context.getSenderPlayer());
                if(replacement != null) context.setStringMessage(context.getStringMessage().replace(token, replacement));
            }
            // Returns true in every case, unlike registerFilter.
            return true;
        });
    }

    @Override public void registerFormatter(Function<String, String> formatter){
        registerChatProcessor(context -> {
            String formatted = formatter.apply(context.getStringMessage());
            // A null result leaves the message as it was.
            if(formatted != null) context.setStringMessage(formatted);
            return true;
        });
    }

    @Override
    public void registerFilter(Function<String, String> filter){
        registerChatProcessor(context -> {
            String filtered = filter.apply(context.getStringMessage());
            // A null result makes this processor return false and leaves the text unchanged; any
            // other result replaces the message.
            if(filtered == null) return false;
            context.setStringMessage(filtered);
            return true;
        });
    }

    @Override
    public void registerMentionResolver(BiFunction<Player, String, String> resolver){
        plugin.getSystemManager().register(new ChatSystem() {
            @Override public String getId(){ return "api_mention_resolver"; }
            @Override
            public Component process(Player sender, Component input, ChatChannel channel){
                // Matches @ plus 3 to 16 letters, digits or underscores; for "@Steve_1" the
                // resolver gets "Steve_1", and null keeps "@Steve_1" as plain text.
                return input.replaceText(builder -> builder
                    .match("@([A-Za-z0-9_]{3,16})")
                    .replacement((matchResult, text) -> {
                        String replacement = resolver.apply(sender, matchResult.group(1));
                        return replacement != null ? Colorize.parse(replacement) : Component.text(matchResult.group());
                    })
                );
            }
        });
    }

    @Override
    public void registerChannel(ChatChannel channel){
        ChannelsConfig.ChannelSettings wrapper = new ChannelsConfig.ChannelSettings();
        wrapper.setId(channel.getId());
        wrapper.setFormat(channel.getFormat());
        wrapper.setPrefix(channel.getPrefix());
        wrapper.setColor(channel.getColor());
        // Global channels are stored with radius -1; otherwise the double radius is truncated, so
        // 50.7 becomes 50.
        wrapper.setRadius(channel.isGlobal() ? -1 : (int) channel.getRadius());
        wrapper.setSpy(channel.hasSpy());
        wrapper.setAllowMentions(channel.allowsMentions());
        wrapper.setAllowItem(channel.allowsItems());
        wrapper.setAllowInventory(channel.allowsInventory());
        wrapper.setAllowColors(channel.allowsColors());
        wrapper.setAllowMiniMessage(channel.allowsMiniMessage());
        wrapper.setAllowLinks(channel.allowsLinks());
        wrapper.setDiscordChannel(channel.getDiscordChannel());
        wrapper.setDiscordFormat(channel.getDiscordFormat());
        // Each interactive format is copied into the settings type the channels file uses. A null
        // map means none, as in FormatProcessor.
        if (channel.getInteractiveFormats() != null) {
            channel.getInteractiveFormats().forEach((key, format) -> {
                ChannelsConfig.InteractiveFormatSettings settings = new ChannelsConfig.InteractiveFormatSettings();
                settings.enabled = format.isEnabled();
                settings.text = format.getText();
                settings.hoverText = format.getHoverText();
                settings.clickType = format.getClickType();
                settings.clickValue = format.getClickValue();
                wrapper.getInteractiveFormats().put(key, settings);
            });
        }
        // Stored under the channel id, so a second channel with the same id replaces the first.
        plugin.getConfigManager().getChannelsConfig().getChannels().put(channel.getId(), wrapper);
    }

    @Override
    public void registerCommand(String command, Consumer<Player> action){
        // Lowercased to match the lookup in onCommand.
        dynamicCommands.put(command.toLowerCase(), action);
    }
}
