// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

public class HandlerList {
    /** Stand-in: every registered handler as {listener, method, priority}, in priority order. */
    public static final List<Object[]> handlers = new ArrayList<>();

    public static void unregisterAll() {
        handlers.clear();
    }

    public static void unregisterAll(Listener listener) {
        handlers.removeIf(h -> h[0] == listener);
    }
}
