// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.entity;

public interface Slime extends LivingEntity {
    int getSize();

    void setSize(int size);
}
