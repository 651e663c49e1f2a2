/*
 * Builds Bukkit Command objects at runtime from configuration and hands each one to a registrar
 * chosen once in the constructor. registerCommands first registers one command per configured
 * channel alias, then the main command and one standalone command per enabled subcommand, all
 * under the fallback prefix "stellarchat". Standalone subcommand commands forward to the main
 * command with the subcommand name prepended as the first argument, so MainCommand's own dispatch
 * handles both forms. Channel commands either toggle the sender's active channel, firing a
 * cancellable ChannelSwitchEvent, or send their arguments into the channel through the chat
 * engine.
 */
package dev.ua._klaidi4_.stellarchat.command;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.events.ChannelSwitchEvent;
import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.command.framework.CommandRegistrar;
import dev.ua._klaidi4_.stellarchat.command.framework.MainCommand;
import dev.ua._klaidi4_.stellarchat.command.framework.SubCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.BukkitRegistrar;
import dev.ua._klaidi4_.stellarchat.command.impl.PaperRegistrar;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.config.files.CommandsConfig;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class DynamicCommandManager {

    private final StellarChat plugin;
    private final CommandRegistrar registrar;

    /**
     * Looks for either of two Paper configuration classes, the older one first; finding either
     * selects PaperRegistrar, otherwise BukkitRegistrar is used. The choice stays fixed for the
     * lifetime of this manager.
     */
    public DynamicCommandManager(StellarChat plugin) {
        this.plugin = plugin;
        
        boolean isPaper = false;
        try {
            Class.forName("com.destroystokyo.paper.PaperConfig");
            isPaper = true;
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("io.papermc.paper.configuration.PaperConfigurations");
                isPaper = true;
            } catch (ClassNotFoundException ignored) {}
        }

        if (isPaper) {
            this.registrar = new PaperRegistrar();
        } else {
            this.registrar = new BukkitRegistrar();
        }
    }

    /**
     * Channel commands are registered before the main command and its subcommand shortcuts; both
     * steps read the configuration as it is at call time.
     */
    public void registerCommands(MainCommand mainCommand) {
        registerChannelCommands();
        registerMainCommandAndAliases(mainCommand);
    }

    private void registerChannelCommands() {
        if (registrar == null) return;
        
        Map<String, ChannelsConfig.ChannelSettings> channels = 
                plugin.getConfigManager().getChannelsConfig().getChannels();
            
            // Each non-null, non-empty alias of a channel becomes its own command bound to that
            // channel's id; a channel whose command list is null or empty gets no command.
            for (Map.Entry<String, ChannelsConfig.ChannelSettings> entry : channels.entrySet()) {
                String channelId = entry.getKey();
                ChannelsConfig.ChannelSettings channel = entry.getValue();
                
                if (channel.getCommands() != null && !channel.getCommands().isEmpty()) {
                    for (String alias : channel.getCommands()) {
                        if (alias != null && !alias.isEmpty()) {
                            registerChannelCommand(alias, channelId, channel);
                        }
                    }
                }
            }
    }

    private void registerMainCommandAndAliases(MainCommand mainCommand) {
        if (registrar == null) return;

        // The main command passes execution and tab completion unchanged to MainCommand; its name
        // and aliases come from CommandsConfig, and it requires stellarchat.command.
        CommandsConfig config = plugin.getConfigManager().getCommandsConfig();

        // 1. Register the main command name
        Command mainBukkitCommand = new Command(config.mainCommandName) {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
                return mainCommand.onCommand(sender, this, commandLabel, args);
            }

            @Override
            @NotNull
            public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
                return mainCommand.onTabComplete(sender, this, alias, args);
            }
        };
        mainBukkitCommand.setAliases(config.mainCommandAliases);
        mainBukkitCommand.setPermission("stellarchat.command");
        mainBukkitCommand.setPermissionMessage(
                Colorize.toLegacyString(Colorize.parse(plugin.getConfigManager().getMessagesConfig().noPermission))
        );

        registrar.register("stellarchat", mainBukkitCommand);

        // 2. Register subcommands
        for (SubCommand subCommand : mainCommand.getSubCommands()) {
            // A subcommand may have a settings entry keyed by its name in the config's alias map;
            // without one, settings stay null and the subcommand's own name and aliases are used.
            String subName = subCommand.getName();
            
            CommandsConfig.SubCommandSettings settings = null;
            if (config.aliases != null && config.aliases.asMap() != null && config.aliases.asMap().containsKey(subName)) {
                settings = config.aliases.asMap().get(subName);
            }
            
            // Skip if the command is explicitly disabled
            if (settings != null && !settings.enabled) {
                continue;
            }

            List<String> commandAliases = new ArrayList<>();
            boolean tabEnabled = true;

            if (settings != null && settings.aliases != null) {
                // With configured aliases, the subcommand name goes first only when
                // registerMainName is set and the name is not already listed, and duplicates are
                // dropped. For subName "reload" and aliases ["rl"] the list is ["reload", "rl"];
                // with aliases ["rl", "reload"] it stays ["rl", "reload"], making "rl" the label.
                if (settings.registerMainName && !settings.aliases.contains(subName)) {
                    commandAliases.add(subName);
                }
                for (String alias : settings.aliases) {
                    if (!commandAliases.contains(alias)) {
                        commandAliases.add(alias);
                    }
                }
                tabEnabled = settings.tab;
            } else {
                // Reached with no settings entry, or with one whose alias list is null; the name
                // comes first, then the subcommand's own aliases, and tab completion stays
                // enabled.
                commandAliases.add(subName);
                if (subCommand.getAliases() != null) {
                    commandAliases.addAll(subCommand.getAliases());
                }
            }

            // The list can only be empty through settings, from an empty alias list with
            // registerMainName off; then nothing is registered for this subcommand.
            if (commandAliases.isEmpty()) continue;

            // Copied into a final local so the anonymous Command below can capture it.
            final boolean finalTabEnabled = tabEnabled;
            
            // Register only the first one as the primary label, and the rest as Bukkit aliases
            String mainAlias = commandAliases.get(0);
            Command subAliasCmd = new Command(mainAlias) {
                @Override
                public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
                    // Prepends the subcommand name so the shortcut runs as the main command would:
                    // "/rl all" reaches onCommand with args ["reload", "all"], while the label
                    // passed on is the one actually typed.
                    String[] newArgs = new String[args.length + 1];
                    newArgs[0] = subName; 
                    System.arraycopy(args, 0, newArgs, 1, args.length);
                    return mainCommand.onCommand(sender, this, commandLabel, newArgs);
                }

                @Override
                @NotNull
                public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
                    // With tab turned off in the settings, no suggestions are offered at all.
                    if (!finalTabEnabled) return new ArrayList<>();
                    
                    String[] newArgs = new String[args.length + 1];
                    newArgs[0] = subName;
                    System.arraycopy(args, 0, newArgs, 1, args.length);
                    return mainCommand.onTabComplete(sender, this, alias, newArgs);
                }
            };

            if (commandAliases.size() > 1) {
                // Every entry after the first becomes a Bukkit alias of this single command.
                subAliasCmd.setAliases(commandAliases.subList(1, commandAliases.size()));
            }
            
            // Subcommands with their own non-empty permission require it; the rest fall back to
            // the main command's permission. Both branches set the same no-permission message.
            if (subCommand.getPermission() != null && !subCommand.getPermission().isEmpty()) {
                subAliasCmd.setPermission(subCommand.getPermission());
                subAliasCmd.setPermissionMessage(
                        Colorize.toLegacyString(Colorize.parse(plugin.getConfigManager().getMessagesConfig().noPermission))
                );
            } else {
                // Inherit base permission
                subAliasCmd.setPermission("stellarchat.command");
                subAliasCmd.setPermissionMessage(
                        Colorize.toLegacyString(Colorize.parse(plugin.getConfigManager().getMessagesConfig().noPermission))
                );
            }

            registrar.register("stellarchat", subAliasCmd);
        }
    }

    /**
     * Every command made here acts on the same channelId whichever alias it was registered under;
     * the alias only shows up in the usage hint.
     */
    private void registerChannelCommand(String alias, String channelId, ChannelsConfig.ChannelSettings registered) {
        Command cmd = new Command(alias) {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
                // The channel's current settings, so a reload applies; the registered ones when
                // the id is gone.
                ChannelsConfig.ChannelSettings channel = plugin.getConfigManager().getChannelsConfig().getChannels().getOrDefault(channelId, registered);
                // Only players can use channel commands; any other sender gets the onlyPlayers
                // message. The channel permission is checked only when it is set and non-empty.
                if (sender instanceof Player player) {
                    // Permission check
                    if (channel.getPermission() != null && !channel.getPermission().isEmpty() && 
                        !player.hasPermission(channel.getPermission())) {
                        String msg = plugin.getConfigManager().getMessagesConfig().noPermission;
                        Colorize.getBridge().player(player).sendMessage(
                                Colorize.parse(msg));
                        return true;
                    }

                    // Empty args -> toggle channel
                    if (args.length == 0) {
                        // Toggling needs toggleByCommand and a loaded ChatUser; with no user
                        // nothing changes and no message is sent. When toggling is off, the player
                        // gets a usage hint built from the alias.
                        if (channel.isToggleByCommand()) {
                            ChatUser user = plugin.getUserManager().getUser(player);
                            if (user != null) {
                                // If this channel is already active the target is the fixed id
                                // "local", otherwise it is this channel. A cancelled event leaves
                                // the active channel unchanged and sends nothing; a listener may
                                // change the destination, so the event's target is what gets
                                // stored and used to find the prefix.
                                if (user.getActiveChannel().equals(channelId)) {
                                    // Toggle off: switch to local
                                    ChannelSwitchEvent event = new ChannelSwitchEvent(player, user.getActiveChannel(), "local");
                                    Bukkit.getPluginManager().callEvent(event);
                                    if (event.isCancelled()) return true;
                                    user.setActiveChannel(event.getToChannel());
                                    ChannelsConfig.ChannelSettings localChannel = plugin.getConfigManager().getChannelsConfig().getChannels().get(event.getToChannel());
                                    // The switch message uses the target channel's prefix, or its
                                    // raw id when that channel is not configured or has no prefix.
                                    String localPrefix = (localChannel != null && localChannel.getPrefix() != null) ? localChannel.getPrefix() : event.getToChannel();
                                    String switchMsg = plugin.getConfigManager().getMessagesConfig().channelSwitched.replace("{channel}", localPrefix);
                                    Colorize.send(player, switchMsg);
                                } else {
                                    // Toggle on
                                    ChannelSwitchEvent event = new ChannelSwitchEvent(player, user.getActiveChannel(), channelId);
                                    Bukkit.getPluginManager().callEvent(event);
                                    if (event.isCancelled()) return true;
                                    user.setActiveChannel(event.getToChannel());
                                    ChannelsConfig.ChannelSettings targetChannel = plugin.getConfigManager().getChannelsConfig().getChannels().get(event.getToChannel());
                                    String targetPrefix = (targetChannel != null && targetChannel.getPrefix() != null) ? targetChannel.getPrefix() : event.getToChannel();
                                    String switchMsg = plugin.getConfigManager().getMessagesConfig().channelSwitched.replace("{channel}", targetPrefix);
                                    Colorize.send(player, switchMsg);
                                }
                            }
                        } else {
                            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().commandUsage.replace("{usage}", "/" + alias + " <message>"));
                        }
                        return true;
                    }

                    // Has args -> send message directly to this channel
                    String message = String.join(" ", args);
                    plugin.getChatEngine().process(player, message, channelId);
                } else {
                    Colorize.send(sender, plugin.getConfigManager().getMessagesConfig().onlyPlayers);
                }
                return true;
            }

            @Override
            @NotNull
            public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException {
                // Suggests online player names whose lowercased form starts with the lowercased
                // last argument, so "st" matches "Steve"; with no arguments nothing is suggested.
                if (args.length == 0) return new ArrayList<>();
                String lastWord = args[args.length - 1].toLowerCase();
                return Bukkit.getOnlinePlayers().stream()
                        .map(OfflinePlayer::getName)
                        .filter(name -> name.toLowerCase().startsWith(lastWord))
                        .collect(Collectors.toList());
            }
        };

        registrar.register("stellarchat", cmd);
    }
}
