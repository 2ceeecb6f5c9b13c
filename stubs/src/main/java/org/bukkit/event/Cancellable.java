// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
