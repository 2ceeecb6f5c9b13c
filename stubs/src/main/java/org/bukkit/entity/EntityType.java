// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, SLIME, IRON_GOLEM, PLAYER, DROPPED_ITEM, EXPERIENCE_ORB
}
