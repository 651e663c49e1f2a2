// Stand-in for DiscordSRV (and its bundled JDA), which no reachable registry serves: only the members
// StellarChat calls. The stand-in server's `discord` console command plays Discord's side.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public interface Message {
    String getContentDisplay();
}
