// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.event.entity;

import org.bukkit.entity.Slime;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class SlimeSplitEvent extends Event implements Cancellable {
    private final Slime slime;
    private boolean cancelled;

    /**
     * Drops count, which Bukkit keeps for getCount and setCount.
     */
    public SlimeSplitEvent(Slime slime, int count) {
        this.slime = slime;
    }

    public Slime getEntity() {
        return slime;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
