/*
 * Prints the configured help lines to the sender. Any line that contains {commands} is expanded
 * into one formatted line for each sub-command of the main command that the sender is allowed to
 * use.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.command.framework.SubCommand;
import dev.ua._klaidi4_.stellarchat.config.files.MessagesConfig;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class HelpCommand extends AbstractSubCommand {

    public HelpCommand(StellarChat plugin) {
        super(plugin, "help", "stellarchat.command.help", "", "");
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().helpCommandUsage;
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().helpCommandDescription;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        MessagesConfig msgs = plugin.getConfigManager().getMessagesConfig();

        for (String line : msgs.helpMessage) {
            // The whole line is replaced by the command list, and any other text on that line is
            // not sent.
            if (line.contains("{commands}")) {
                for (SubCommand sub : plugin.getMainCommand().getSubCommands()) {
                    // A null or empty permission means the sub-command is listed for everyone;
                    // otherwise it is hidden unless the sender holds that permission.
                    if (sub.getPermission() != null && !sub.getPermission().isEmpty() && !sender.hasPermission(sub.getPermission())) {
                        continue;
                    }
                    // Each entry fills {usage} and {description} in the configured format, in the
                    // order getSubCommands returns them.
                    String cmdLine = msgs.helpCommandFormat
                            .replace("{usage}", sub.getUsage())
                            .replace("{description}", sub.getDescription());
                    Colorize.send(sender, cmdLine);
                }
            } else {
                Colorize.send(sender, line);
            }
        }
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
