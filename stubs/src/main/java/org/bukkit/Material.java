// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit;

public enum Material {
    AIR, HOPPER, SLIME_BALL, ROTTEN_FLESH, BONE, DIAMOND
}
