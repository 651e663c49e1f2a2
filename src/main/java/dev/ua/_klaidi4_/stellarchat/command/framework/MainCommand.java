/*
 * Dispatches calls to the root command. register fills an insertion-ordered map keyed by
 * lower-case name, find resolves a name and then the aliases, and mayUse checks permission;
 * execution and tab completion both go through find and mayUse.
 */
package dev.ua._klaidi4_.stellarchat.command.framework;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * The /stellarchat root: args[0] picks a sub-command by name or alias, ignoring case, and the rest
 * of the arguments go to it. Every root alias DynamicCommandManager registers lands here too.
 */
public class MainCommand implements CommandExecutor, TabCompleter {

    private final StellarChat plugin;
    private final Map<String, SubCommand> subCommands = new LinkedHashMap<>();

    public MainCommand(StellarChat plugin) {
        this.plugin = plugin;
    }

    public void register(SubCommand subCommand) {
        // A second sub-command whose name matches in any case replaces the first one but keeps its
        // position in the LinkedHashMap.
        subCommands.put(subCommand.getName().toLowerCase(), subCommand);
    }

    /**
     * In registration order.
     */
    public Collection<SubCommand> getSubCommands() {
        return Collections.unmodifiableCollection(subCommands.values());
    }

    private SubCommand find(String name) {
        SubCommand sub = subCommands.get(name.toLowerCase());
        if (sub != null) return sub;
        // Exact names win over aliases. Aliases are scanned in registration order, and the first
        // match wins.
        for (SubCommand candidate : subCommands.values()) {
            for (String alias : candidate.getAliases()) {
                if (alias.equalsIgnoreCase(name)) return candidate;
            }
        }
        return null;
    }

    private boolean mayUse(CommandSender sender, SubCommand sub) {
        // A null or empty permission lets every sender use the sub-command.
        return sub.getPermission() == null || sub.getPermission().isEmpty() || sender.hasPermission(sub.getPermission());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments shows help, as /<label> help does.
        String[] effective = args.length == 0 ? new String[]{"help"} : args;
        SubCommand sub = find(effective[0]);
        if (sub == null) {
            Colorize.send(sender, plugin.getConfigManager().getMessagesConfig().unknownSubCommand.replace("{label}", label));
            return true;
        }
        if (!mayUse(sender, sub)) {
            Colorize.send(sender, plugin.getConfigManager().getMessagesConfig().noPermission);
            return true;
        }
        // The sub-command gets the arguments after its name, so /<label> msg a b passes ["a",
        // "b"]. True is always returned, so Bukkit never prints the command's usage.
        sub.execute(sender, Arrays.copyOfRange(effective, 1, effective.length));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length <= 1) {
            // Completing the first word lists only the permitted sub-command names that start with
            // it, ignoring case. Typed "Re" matches a name registered as "reload", and the name is
            // returned as registered.
            String typed = args.length == 0 ? "" : args[0].toLowerCase();
            List<String> names = new ArrayList<>();
            for (SubCommand sub : subCommands.values()) {
                if (mayUse(sender, sub) && sub.getName().toLowerCase().startsWith(typed)) names.add(sub.getName());
            }
            return names;
        }
        SubCommand sub = find(args[0]);
        // Deeper words go to the sub-command only if it implements SubCompleter and the sender may
        // use it; otherwise there are no suggestions.
        if (sub instanceof SubCompleter completer && mayUse(sender, sub)) {
            return completer.complete(sender, Arrays.copyOfRange(args, 1, args.length));
        }
        return Collections.emptyList();
    }
}
