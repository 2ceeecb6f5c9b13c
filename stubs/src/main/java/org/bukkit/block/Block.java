// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
}
