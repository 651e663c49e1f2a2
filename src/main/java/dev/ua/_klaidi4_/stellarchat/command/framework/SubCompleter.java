package dev.ua._klaidi4_.stellarchat.command.framework;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Interface for providing tab-completions for a specific subcommand.
 */
public interface SubCompleter {
    /**
     * Provides a list of suggestions for tab completion.
     *
     * @param sender The command sender.
     * @param args The arguments of the command.
     * @return A list of strings to suggest to the user.
     */
    List<String> complete(final CommandSender sender, final String[] args);
}
