// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    Player getKiller();
}
