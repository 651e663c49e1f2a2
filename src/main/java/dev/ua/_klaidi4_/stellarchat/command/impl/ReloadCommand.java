/*
 * Reloads the plugin configuration, registers the main command's dynamic commands again, reloads
 * the AI manager when one exists and reports success to the sender.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.command.DynamicCommandManager;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class ReloadCommand extends AbstractSubCommand {

    public ReloadCommand(StellarChat plugin) {
        super(plugin, "reload", "stellarchat.command.reload", "", "");
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().reloadCommandUsage;
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().reloadCommandDescription;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        // Config is loaded first, so the registration, the AI reload and the success message below
        // all read the new values.
        plugin.getConfigManager().load();

        // Registration runs again, so new command names and aliases work at once. Names the file
        // no longer lists stay registered until a restart.
        new DynamicCommandManager(plugin).registerCommands(plugin.getMainCommand());

        // The AI manager can be null, so its reload is skipped in that case.
        if (plugin.getAiManager() != null) {
            plugin.getAiManager().reload();
        }

        // Read after the load, so an edited success message is already shown by the reload that
        // brings it in.
        String msg = plugin.getConfigManager().getMessagesConfig().reloadSuccess;
        Colorize.send(sender, msg);
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
