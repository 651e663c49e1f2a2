/*
 * Base class for subcommands that stores the fixed metadata SubCommand exposes, with Lombok
 * generating a getter for each field, plus the plugin reference kept for subclasses; execution and
 * completion are left to subclasses.
 */
package dev.ua._klaidi4_.stellarchat.command.framework;

import dev.ua._klaidi4_.stellarchat.StellarChat;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

@Getter
public abstract class AbstractSubCommand implements SubCommand, SubCompleter {
    protected final StellarChat plugin;
    
    private final String name;
    private final String permission;
    private final String usage;
    private final String description;
    private final List<String> aliases;

    public AbstractSubCommand(StellarChat plugin, String name, String permission, String usage, String description, List<String> aliases) {
        this.plugin = plugin;
        this.name = name;
        this.permission = permission;
        this.usage = usage;
        this.description = description;
        // A null alias list becomes an empty immutable list, so getAliases never returns null.
        this.aliases = aliases != null ? aliases : Collections.emptyList();
    }

    public AbstractSubCommand(StellarChat plugin, String name, String permission, String usage, String description) {
        this(plugin, name, permission, usage, description, Collections.emptyList());
    }
}
