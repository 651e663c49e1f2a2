/*
 * Describes one subcommand by its name, permission, usage text, description and aliases, plus the
 * action run with the sender and its arguments.
 */
package dev.ua._klaidi4_.stellarchat.command.framework;

import java.util.List;

import org.bukkit.command.CommandSender;

public interface SubCommand {
    String getName();
    String getPermission();
    String getUsage();
    String getDescription();
    List<String> getAliases();
    
    // Executes the command
    void execute(CommandSender sender, String[] args);
}
