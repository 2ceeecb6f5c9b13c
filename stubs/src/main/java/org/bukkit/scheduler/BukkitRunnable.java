// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import stub.StubServer;

public abstract class BukkitRunnable implements Runnable {
    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        ((StubServer) Bukkit.getServer()).schedule(this, delay);
        return new BukkitTask() {
        };
    }
}
