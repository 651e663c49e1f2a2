/*
 * Answers a player's question through the AI manager. After the feature flag, permission and
 * argument checks, the arguments become one question, which is wrapped with the first configured
 * channel and an empty list into a context and sent to the manager asynchronously. The reply
 * arrives on a future and is handed back to the server thread through the scheduler before it is
 * shown.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.ai.AIContext;
import dev.ua._klaidi4_.stellarchat.ai.StellarAIManager;
import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.config.files.AIConfig;
import dev.ua._klaidi4_.stellarchat.config.files.MessagesConfig;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AICommand implements CommandExecutor {

    private final StellarAIManager aiManager;

    public AICommand(StellarAIManager aiManager) {
        this.aiManager = aiManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        AIConfig config = StellarChat.getInstance().getConfigManager().getAiConfig();
        MessagesConfig msg = StellarChat.getInstance().getConfigManager().getMessagesConfig();

        // The feature flag is checked before the permission, so a disabled feature reports as
        // disabled even to senders without access. Every exit returns true, so Bukkit never shows
        // its own usage text.
        if (!config.enabled) {
            Colorize.send(sender, msg.aiDisabled);
            return true;
        }

        if (!sender.hasPermission("stellarchat.ai.use")) {
            Colorize.send(sender, msg.aiNoPermission);
            return true;
        }

        if (args.length == 0) {
            Colorize.send(sender, msg.aiCommandUsage);
            return true;
        }

        if (args[0].equalsIgnoreCase("stats")) {
            Colorize.send(sender, "<aqua>[StellarAI]</aqua> <white>Stats feature is coming soon.</white>");
            return true;
        }

        // The stats branch sits above this check, so the console can run it; asking a question
        // needs a Player for the context and the reply.
        if (!(sender instanceof Player)) {
            Colorize.send(sender, msg.onlyPlayers);
            return true;
        }
        Player player = (Player) sender;

        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            sb.append(arg).append(" ");
        }
        // Each argument gets a trailing space and the trim drops the last one, e.g. [how, are,
        // you] becomes "how are you".
        String question = sb.toString().trim();

        // Null when no channels are configured.
        ChatChannel defaultChannel = StellarChat.getInstance().getConfigManager().getChannelsConfig()
                .getChannels().values().stream().findFirst().orElse(null);

        AIContext context = new AIContext(player, question, defaultChannel, Collections.emptyList());

        Colorize.send(player, msg.aiProcessing);

        aiManager.ask(context).thenAccept(response -> {
            if (response != null && !response.isEmpty()) {
                String formatted = config.responseFormat.replace("{response}", response) + config.disclaimer;
                StellarChat.getInstance().getScheduler().runSync(() -> Colorize.send(player, formatted));
            }
        });

        return true;
    }
}
