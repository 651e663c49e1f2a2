// Stand-in for DiscordSRV (and its bundled JDA), which no reachable registry serves: only the members
// StellarChat calls. The stand-in server's `discord` console command plays Discord's side.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public interface TextChannel {
    String getId();
    String getName();

    static TextChannel of(String id, String name) {
        return new TextChannel() {
            @Override public String getId() { return id; }
            @Override public String getName() { return name; }
        };
    }
}
