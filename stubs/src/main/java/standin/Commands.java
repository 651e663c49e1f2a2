// Stand-in for the Paper/Spigot server's command map: commands with aliases and a fallback prefix,
// permission checks with the command's permission message, and tab completion.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

/**
 * Registration, dispatch and tab completion here use only this map's own lookups: lookups
 * lower-case the label, and an alias never replaces an existing label, though its prefixed form
 * does.
 */
class Commands implements CommandMap {
    final Map<String, Command> known = new ConcurrentHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase().trim();
        known.put(prefix + ":" + command.getName().toLowerCase(), command);
        boolean registered = known.putIfAbsent(command.getName().toLowerCase(), command) == null;
        for (String alias : command.getAliases()) {
            known.putIfAbsent(alias.toLowerCase(), command);
            known.put(prefix + ":" + alias.toLowerCase(), command);
        }
        return registered;
    }

    @Override
    public Command getCommand(String name) { return known.get(name.toLowerCase()); }

    /** Returns false when no such command exists. */
    boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().split(" +");
        Command cmd = getCommand(parts[0]);
        if (cmd == null) return false;
        String perm = cmd.getPermission();
        // Checked here before execute is called, where Bukkit's PluginCommand checks the
        // permission inside its own execute.
        if (perm != null && !perm.isEmpty() && !sender.hasPermission(perm)) {
            String msg = cmd.getPermissionMessage();
            sender.sendMessage(msg != null ? msg : "§cI'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    List<String> tabComplete(CommandSender sender, String buffer) {
        String[] parts = buffer.split(" ", -1);
        if (parts.length == 1) {
            List<String> out = new ArrayList<>();
            // Only unprefixed labels are offered, and none is filtered by permission, unlike
            // Bukkit's command map, which skips commands the sender may not use.
            known.keySet().stream().filter(k -> !k.contains(":") && k.startsWith(parts[0].toLowerCase())).sorted()
                    .forEach(k -> out.add("/" + k));
            return out;
        }
        Command cmd = getCommand(parts[0]);
        if (cmd == null) return List.of();
        String perm = cmd.getPermission();
        if (perm != null && !perm.isEmpty() && !sender.hasPermission(perm)) return List.of();
        return cmd.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
