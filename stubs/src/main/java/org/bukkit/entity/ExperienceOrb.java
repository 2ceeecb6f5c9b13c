// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
    int getExperience();

    void setExperience(int value);
}
