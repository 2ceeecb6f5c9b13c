// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.plugin;

public interface Plugin {
}
