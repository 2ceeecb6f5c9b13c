// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;

public interface Entity {
    List<Entity> getNearbyEntities(double x, double y, double z);

    EntityType getType();

    String getCustomName();

    void setCustomName(String name);

    boolean hasMetadata(String metadataKey);

    List<MetadataValue> getMetadata(String metadataKey);

    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    void remove();

    World getWorld();

    Location getLocation();
}
