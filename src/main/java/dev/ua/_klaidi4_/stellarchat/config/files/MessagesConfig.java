/*
 * Holds every player-facing text as a MiniMessage string with its default. Tokens in curly braces,
 * such as {player}, {usage}, {time} or {cost}, are not MiniMessage syntax and stay as literal text
 * in these fields. Whatever sends a text has to put the real value in their place. The help layout
 * is split across fields: helpMessage frames a {commands} line, and helpCommandFormat has {usage}
 * and {description} slots that match the pairs of usage and description fields.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.List;

@Configuration
public class MessagesConfig {

    /**
     * Nested group of texts for empty equipment slots; it is created eagerly, so it is never null
     * on a default instance.
     */
    public EmptySlots emptySlots = new EmptySlots();

    public String noPermission = "<red>You do not have permission to do this!</red>";

    public String unknownSubCommand = "<red>Unknown subcommand. Type /{label} help for a list of commands.</red>";

    public String reloadSuccess = "<green>StellarChat configurations have been reloaded successfully!</green>";

    /**
     * List.of makes this list immutable. The middle line is only the {commands} token, which marks
     * where the command entries go between the header and the footer.
     */
    public List<String> helpMessage = List.of(
            "<yellow>=== StellarChat Commands ===</yellow>",
            "{commands}",
            "<yellow>==========================</yellow>");

    /**
     * Example: filling in helpCommandUsage and helpCommandDescription gives "<gold>/stellarchat
     * help</gold> <gray>- Displays the help menu</gray>".
     */
    public String helpCommandFormat = "<gold>{usage}</gold> <gray>- {description}</gray>";

    // Command Usages
    public String helpCommandUsage = "/stellarchat help";
    public String reloadCommandUsage = "/stellarchat reload";
    public String togglechatCommandUsage = "/stellarchat togglechat";
    public String msgCommandUsage = "/stellarchat msg <player> <message>";
    public String replyCommandUsage = "/stellarchat reply <message>";
    public String ignoreCommandUsage = "/stellarchat ignore <player>";
    public String ignoreallCommandUsage = "/stellarchat ignoreall";
    public String broadcastCommandUsage = "/stellarchat broadcast <message>";
    public String crossBroadcastCommandUsage = "/stellarchat crossbroadcast <message>";
    public String spyCommandUsage = "/stellarchat spy";

    // Command Descriptions
    public String helpCommandDescription = "Displays the help menu";
    public String reloadCommandDescription = "Reloads the plugin configuration";
    public String togglechatCommandDescription = "Toggles global chat mute";
    public String msgCommandDescription = "Send a private message";
    public String replyCommandDescription = "Reply to the last private message";
    public String ignoreCommandDescription = "Ignore or unignore a player";
    public String ignoreallCommandDescription = "Toggle ignoring all private messages";
    public String broadcastCommandDescription = "Broadcast a message to the server";
    public String crossBroadcastCommandDescription = "Broadcast a message across all connected servers";
    public String spyCommandDescription = "Toggle social spy";

    // Chat Control & General Errors
    public String chatMuted = "<red>The chat has been globally muted by an administrator!</red>";
    public String chatUnmuted = "<green>The chat has been globally unmuted by an administrator!</green>";
    public String chatIsMuted = "<red>You cannot speak because the chat is currently muted.</red>";
    public String onlyPlayers = "<red>Only players can use this command.</red>";
    /**
     * Wraps one of the plain usage strings above through {usage}; for example, it gives
     * "<red>Usage: /stellarchat msg <player> <message></red>".
     */
    public String commandUsage = "<red>Usage: {usage}</red>";
    public String noSpyToDisable = "<red>You do not have spy mode enabled.</red>";
    public String channelHasNoSpy = "<red>This channel does not support spy mode.</red>";

    @Comment("Cross-Server Broadcast Messages")
    public String crossBroadcastFormat = "<dark_gray>[<red>Network</red>]</dark_gray> <white>{message}</white>";
    public String crossServerDisabled = "<red>Cross-Server sync is not enabled in settings.yml!</red>";
    /**
     * The text itself explains the failure: a broadcast from the console cannot be sent across
     * servers while no player is online.
     */
    public String crossServerNoPlayers = "<red>Cannot send cross-server broadcast from console when no players are online (BungeeCord limitation).</red>";

    @Comment({
            "=========================================================================",
            " Chat Bubble Settings",
            "=========================================================================",
    })
    public String cannotIgnoreSelf = "<red>You cannot ignore yourself.</red>";
    public String cannotIgnorePlayer = "<red>You cannot ignore this player.</red>";
    public String playerNotFound = "<red>Player not found or not online.</red>";
    public String cannotMessageSelf = "<red>You cannot send a private message to yourself.</red>";
    public String noOneToReplyTo = "<red>You have no one to reply to.</red>";
    public String playerIgnoredYou = "<red>This player is ignoring you.</red>";
    public String youAreIgnoringPlayer = "<red>You cannot message this player because you are ignoring them.</red>";
    public String youAreIgnoringAll = "<red>You cannot send messages while ignoring everyone. Use /ignoreall to disable.</red>";
    public String playerIsIgnoringAll = "<red>This player is currently ignoring all private messages.</red>";

    /**
     * The send and receive formats mirror each other: the sender sees {target} to the right of the
     * arrow, the receiver sees {sender} to the left, and "You" fills the other side.
     */
    public String msgSendFormat = "<dark_gray>[<gray>You <dark_gray>-></dark_gray> {target}</gray>]</dark_gray> <white>{message}</white>";
    public String msgReceiveFormat = "<dark_gray>[<gray>{sender} <dark_gray>-></dark_gray> You</gray>]</dark_gray> <white>{message}</white>";
    public String broadcastFormat = "<dark_red>[Broadcast]</dark_red> <red>{message}</red>";

    /**
     * The toggle results come in pairs (ignore, ignore all, spy), with one text for each resulting
     * state; only the single-player ignore texts carry a {player} token.
     */
    public String nowIgnoring = "<green>You are now ignoring {player}.</green>";
    public String noLongerIgnoring = "<green>You are no longer ignoring {player}.</green>";
    public String ignoringAllEnabled = "<green>You are now ignoring all private messages.</green>";
    public String ignoringAllDisabled = "<green>You are no longer ignoring all private messages.</green>";
    public String spyEnabledMessage = "<green>Spy mode enabled.</green>";
    public String spyDisabledMessage = "<red>Spy mode disabled.</red>";

    public String wrongWorld = "<red>You cannot use this channel in your current world.</red>";
    /**
     * A literal "s" follows {time}, so the value filled in must be a bare number of seconds; for
     * example, 3 gives "wait 3s".
     */
    public String cooldown = "<red>You must wait {time}s before speaking in this channel again.</red>";
    /**
     * {cost} has no currency sign around it, so any unit has to come from the value filled in.
     */
    public String notEnoughMoney = "<red>You need {cost} to send a message in this channel.</red>";
    public String chatOverloaded = "<red>Chat is currently overloaded! Please wait a moment.</red>";
    public String noOneHeard = "<gray><i>Nobody heard you...</i></gray>";
    /**
     * Uses both {cost} and {time}; for example, a cost of 10 and a time of 15 give "spend 10. Type
     * your message again within 15s".
     */
    public String confirmPayment = "<yellow>You are about to spend <gold>{cost}</gold>. Type your message again within <gold>{time}s</gold> to confirm!</yellow>";
    public String channelSwitched = "<green>Your active channel has been changed to <white>{channel}</white>.</green>";

    /**
     * {max} is the character limit; for example, 256 gives "(Max: 256 characters)".
     */
    public String messageTooLong = "<red>Your message is too long! (Max: {max} characters)</red>";
    public String spamWarning = "<red>Please do not send the same message repeatedly!</red>";

    public String capsWarning = "<red>Please turn off Caps Lock!</red>";
    public String swearWarning = "<red>Please watch your language!</red>";
    public String linkWarning = "<red>You are not allowed to post links in this channel!</red>";
    public String economyNotSetup = "<red>Economy is not setup for this channel!</red>";
    public String noChannelPermission = "<red>You do not have permission to use this channel.</red>";

    // AI Chat Assistant
    public String aiCommandUsage = "<red>Usage: /ai <question></red>";
    public String aiDisabled = "<red>The AI system is currently disabled.</red>";
    public String aiNoPermission = "<red>You do not have permission to use the AI assistant.</red>";
    public String aiEmptyQuestion = "<red>Please enter a question after @ai</red>";
    /**
     * The only AI text with a gradient tag, which takes two hex colors and blends between them
     * across the bracketed name.
     */
    public String aiProcessing = "<gradient:#00d2ff:#3a7bd5>[StellarAI]</gradient> <gray>Thinking about your question...</gray>";
    public String aiModerationBlocked = "<red>Your question contains blocked words or is too long.</red>";
    public String aiRateLimitPlayer = "<red>You have reached your AI request limit. Please wait.</red>";
    public String aiRateLimitGlobal = "<red>The server has temporarily exhausted its AI request limit. Please try again later.</red>";
    public String aiNotConfigured = "<red>AI is currently unavailable. API key is not configured properly.</red>";
    public String aiApiError = "<red>The model is temporarily unavailable (API error or limit exceeded).</red>";

    /**
     * Holds one text per equipment slot: the two hands and the four armor pieces.
     */
    @Configuration
    public static class EmptySlots {
        public String mainHand = "<red>Main hand is empty</red>";
        public String offHand = "<red>Off-hand is empty</red>";
        public String helmet = "<red>No helmet equipped</red>";
        public String chestplate = "<red>No chestplate equipped</red>";
        public String leggings = "<red>No leggings equipped</red>";
        public String boots = "<red>No boots equipped</red>";
    }
}
