// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.metadata;

public interface MetadataValue {
    int asInt();
}
