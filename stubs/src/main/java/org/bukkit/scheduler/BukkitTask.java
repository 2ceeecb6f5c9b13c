// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.scheduler;

public interface BukkitTask {
}
