// Stand-in for DiscordSRV (and its bundled JDA), which no reachable registry serves: only the members
// StellarChat calls. The stand-in server's `discord` console command plays Discord's side.
package github.scarsz.discordsrv.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
}
