// Stand-in for the Paper/Spigot server console sender: it prints and keeps what it receives.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.ConsoleCommandSender;

class Console implements ConsoleCommandSender {
    private final StandInServer server;
    final List<String> received = new CopyOnWriteArrayList<>();

    Console(StandInServer server) { this.server = server; }

    @Override
    public void sendMessage(String message) {
        // Keeps each message as well as printing it, unlike the real console, which only logs.
        received.add(message);
        server.print("CONSOLE", message);
    }

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isPermissionSet(String name) { return true; }
    @Override public boolean isOp() { return true; }
}
