/*
 * Charges the sender the channel's configured cost before the message goes on, returning false to
 * stop it and true to let it pass. Free channels and holders of the channel's bypass permission
 * pass with no charge. Otherwise it finds the provider for the cost type, checks the balance, and
 * can require the same text to be sent twice within the confirmation window before it withdraws.
 * The pending message kept on the ChatUser is the state that links two successive calls for one
 * sender.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline.processors;

import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.integration.economy.EconomyManager;
import dev.ua._klaidi4_.stellarchat.integration.economy.EconomyProvider;
import dev.ua._klaidi4_.stellarchat.integration.economy.EconomyType;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

public class EconomyProcessor implements ChatProcessor {

    private final ConfigManager configManager;
    private final EconomyManager economyManager;

    public EconomyProcessor(ConfigManager configManager, EconomyManager economyManager) {
        this.configManager = configManager;
        this.economyManager = economyManager;
    }

    @Override
    public boolean process(MessageContext context) {
        ChannelsConfig.ChannelSettings channel = (ChannelsConfig.ChannelSettings) context.getChannel();

        // The negated comparison treats a cost of zero, a negative cost or NaN as free.
        if (!(channel.getCost() > 0.0) || channel.getCostType() == EconomyType.NONE) {
            return true;
        }

        // A null or empty bypass permission means nobody skips the charge.
        if (channel.getBypassCostPermission() != null && !channel.getBypassCostPermission().isEmpty()) {
            if (context.hasPermission(channel.getBypassCostPermission())) {
                return true;
            }
        }

        EconomyProvider provider = economyManager.getProvider(channel.getCostType());
        // With no provider for the configured currency type the message is blocked and nothing is
        // charged.
        if (provider == null) {
            Colorize.getBridge().player(context.getSenderPlayer())
                    .sendMessage(Colorize.parse(configManager.getMessagesConfig().economyNotSetup));
            return false;
        }

        // The balance is checked before the confirmation step, so a player who cannot pay is never
        // asked to confirm.
        if (!provider.hasEnough(context.getSenderPlayer(), channel.getCost())) {
            String msg = configManager.getMessagesConfig().notEnoughMoney.replace("{cost}", String.valueOf(channel.getCost()));
            Colorize.getBridge().player(context.getSenderPlayer()).sendMessage(Colorize.parse(msg));
            return false;
        }

        if (channel.isRequireConfirmation()) {
            String lastMsg = ((ChatUser) context.getUser()).getPendingMessage();
            long pendingTime = ((ChatUser) context.getUser()).getPendingMessageTime();
            // Integer division truncates to whole seconds, so 10,900 ms gives 10; with a
            // confirmation time of 10 the check 10 > 10 is false and the repeat still counts as
            // confirmed.
            long timePassed = (System.currentTimeMillis() - pendingTime) / 1000;

            // A first attempt, a different text or an expired window stores this text as pending
            // and asks for confirmation. An identical repeat in time clears the pending entry and
            // falls through to the charge.
            if (lastMsg == null || !lastMsg.equals(context.getStringMessage()) || timePassed > channel.getConfirmationTime()) {
                ((ChatUser) context.getUser()).setPendingMessage(context.getStringMessage(), System.currentTimeMillis());
                String msg = configManager.getMessagesConfig().confirmPayment
                        .replace("{cost}", String.valueOf(channel.getCost()))
                        .replace("{type}", provider.getCurrencyNamePlural())
                        .replace("{time}", String.valueOf(channel.getConfirmationTime()));
                Colorize.getBridge().player(context.getSenderPlayer()).sendMessage(Colorize.parse(msg));
                return false;
            } else {
                ((ChatUser) context.getUser()).clearPendingMessage();
            }
        }

        // Reached only when the funds check passed and any needed confirmation was given.
        provider.withdraw(context.getSenderPlayer(), channel.getCost());

        return true;
    }
}
