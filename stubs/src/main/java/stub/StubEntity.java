// Stand-in entity (stubs/, see README.md; not a real server's): any creature, slime, dropped item or experience orb
// of the stand-in world, with its custom name, metadata, slime size, item and XP.
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;

/**
 * Imitates a Bukkit entity that can act as a slime, experience orb or dropped item; players are
 * held in the server's separate player list, so they never appear among nearby entities here,
 * unlike on a server.
 */
public class StubEntity implements Slime, ExperienceOrb, Item {
    private static int ids;
    public final int id = ++ids;
    private final StubServer world;
    private final EntityType type;
    private final Location location;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private String customName;
    private int size = 4;
    private int experience;
    ItemStack item;
    Player killer;

    StubEntity(StubServer world, EntityType type, Location location) {
        this.world = world;
        this.type = type;
        this.location = location;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (StubEntity e : world.entities) {
            Location l = e.location;
            if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                near.add(e);
            }
        }
        return near;
    }

    public EntityType getType() {
        return type;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public boolean hasMetadata(String metadataKey) {
        return metadata.containsKey(metadataKey);
    }

    public List<MetadataValue> getMetadata(String metadataKey) {
        return metadata.getOrDefault(metadataKey, Collections.emptyList());
    }

    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        // Replaces every value under the key, unlike Bukkit, which keeps one value per owning
        // plugin.
        metadata.put(metadataKey, Collections.singletonList(newMetadataValue));
    }

    public void remove() {
        world.entities.remove(this);
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }

    public Player getKiller() {
        return killer;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int value) {
        experience = value;
    }

    public ItemStack getItemStack() {
        return item;
    }

    /** One line for the console's list: id, type, location, then what the entity has of name, count, size, item, XP. */
    public String toString() {
        return id + " " + type + " " + location.getX() + " " + location.getY() + " " + location.getZ()
                + (customName != null ? " name=" + customName : "")
                + (hasMetadata("Quantidade") ? " Quantidade=" + getMetadata("Quantidade").get(0).asInt() : "")
                + (type == EntityType.SLIME ? " size=" + size : "")
                + (item != null ? " item=" + item.getType() + "x" + item.getAmount() : "")
                + (type == EntityType.EXPERIENCE_ORB ? " xp=" + experience : "");
    }
}
