// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.value = value;
    }

    public int asInt() {
        return ((Number) value).intValue();
    }
}
