// Stand-in for DiscordSRV (and its bundled JDA), which no reachable registry serves: only the members
// StellarChat calls. The stand-in server's `discord` console command plays Discord's side.
package github.scarsz.discordsrv.api.events;

import github.scarsz.discordsrv.dependencies.jda.api.entities.Message;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import github.scarsz.discordsrv.dependencies.jda.api.entities.User;

public class DiscordGuildMessagePreProcessEvent {
    private final TextChannel channel;
    private final Message message;
    private final User author;
    private boolean cancelled;

    public DiscordGuildMessagePreProcessEvent(TextChannel channel, Message message, User author) {
        this.channel = channel;
        this.message = message;
        this.author = author;
    }

    public TextChannel getChannel() { return channel; }
    public Message getMessage() { return message; }
    public User getAuthor() { return author; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
