// Stand-in for DiscordSRV (and its bundled JDA), which no reachable registry serves: only the members
// StellarChat calls. The stand-in server's `discord` console command plays Discord's side.
package github.scarsz.discordsrv.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiManager {
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Object listener) { subscribers.add(listener); }

    public boolean unsubscribe(Object listener) { return subscribers.remove(listener); }

    /** Hands the event to every @Subscribe method whose parameter accepts it. */
    public <E> E callEvent(E event) {
        for (Object sub : subscribers) {
            for (Method m : sub.getClass().getMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(sub, event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return event;
    }
}
