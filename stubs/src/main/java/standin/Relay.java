// Stand-in for the BungeeCord proxy's part in plugin messaging: a loopback TCP relay that does
// `Forward ALL`. Each server sends its BungeeCord plug-in messages here as frames (int length, bytes);
// the relay passes the forwarded part (sub-channel, length, payload) to every other connected server.
// Run: java -cp stand-in-server.jar standin.Relay [port]   (default 25577, loopback only)
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Relay {
    private final List<DataOutputStream> servers = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 25577;
        try (ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("[relay] listening on " + ss.getLocalSocketAddress());
            new Relay().serve(ss);
        }
    }

    void serve(ServerSocket ss) throws IOException {
        while (true) {
            Socket s = ss.accept();
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            servers.add(out);
            System.out.println("[relay] server connected: " + s.getRemoteSocketAddress());
            Thread t = new Thread(() -> read(s, out));
            t.setDaemon(true);
            t.start();
        }
    }

    private void read(Socket s, DataOutputStream self) {
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                DataInputStream msg = new DataInputStream(new ByteArrayInputStream(frame));
                String op = msg.readUTF();
                String target = msg.readUTF();
                if (!op.equals("Forward") || !target.equals("ALL")) {
                    System.out.println("[relay] ignored " + op + " " + target);
                    continue;
                }
                byte[] forwarded = msg.readAllBytes();
                for (DataOutputStream other : servers) {
                    if (other == self) continue;
                    synchronized (other) {
                        other.writeInt(forwarded.length);
                        other.write(forwarded);
                        other.flush();
                    }
                }
                System.out.println("[relay] forwarded " + forwarded.length + " bytes to " + (servers.size() - 1) + " server(s)");
            }
        } catch (IOException e) {
            servers.remove(self);
            System.out.println("[relay] server left");
        }
    }
}
