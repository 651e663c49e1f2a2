// Stand-in for a plug-in that only has to be present and enabled (PlaceholderAPI, Vault).
package standin;

import org.bukkit.plugin.java.JavaPlugin;

class StandInPlugin extends JavaPlugin {
}
