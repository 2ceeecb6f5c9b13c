// Stand-in server (stubs/, see README.md; not a real server): loads the plugin from plugin.yml and enables it, and
// holds its players and its one world of entities and blocks; events, commands and ticks are run only when called.
package stub;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Imitates the Bukkit server, plugin manager and world in one object; scheduled tasks run only
 * when tick is called, and handlers from every listener share one list sorted by priority.
 */
public class StubServer implements Server, PluginManager, World {
    public final PluginDescriptionFile description;
    public final JavaPlugin plugin;
    public final List<StubPlayer> players = new ArrayList<>();
    public final List<StubEntity> entities = new ArrayList<>();
    public final List<String> broadcasts = new ArrayList<>();
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Object[]> tasks = new ArrayList<>();
    private long tick;

    /** Reads plugin.yml from the classpath, creates its main class with its data folder under plugins, enables it. */
    public StubServer(File plugins) throws Exception {
        Bukkit.setServer(this);
        HandlerList.unregisterAll();
        URL yml = StubServer.class.getClassLoader().getResource("plugin.yml");
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        // As a server's plugin class loader does, the plugin's own classes are loaded afresh from its root.
        ClassLoader loader = new URLClassLoader(new URL[] {new URL(yml, ".")}, StubServer.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c == null && findResource(name.replace('.', '/') + ".class") != null) {
                        c = findClass(name);
                    }
                    return c != null ? c : super.loadClass(name, resolve);
                }
            }
        };
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(plugins, description.getName()));
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public List<StubPlayer> getOnlinePlayers() {
        return players;
    }

    public int broadcastMessage(String message) {
        broadcasts.add(message);
        System.out.println("[Broadcast] " + message);
        for (StubPlayer p : players) {
            p.sendMessage(message);
        }
        return players.size();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler handler = m.getAnnotation(EventHandler.class);
            if (handler != null && m.getParameterCount() == 1) {
                HandlerList.handlers.add(new Object[] {listener, m, handler.priority()});
            }
        }
        HandlerList.handlers.sort(Comparator.comparing(h -> (EventPriority) h[2]));
    }

    /** Runs every handler whose parameter takes the event, unless it ignores a cancelled one; an exception is printed. */
    public void callEvent(Event event) {
        for (Object[] h : new ArrayList<>(HandlerList.handlers)) {
            Method m = (Method) h[1];
            boolean ignorar = m.getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof Cancellable;
            if (m.getParameterTypes()[0].isInstance(event) && !(ignorar && ((Cancellable) event).isCancelled())) {
                try {
                    m.invoke(h[0], event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public StubPlayer join(String name, boolean op, String... permissions) {
        StubPlayer p = new StubPlayer(this, name, op, permissions);
        players.add(p);
        callEvent(new PlayerJoinEvent(p, name + " joined the game"));
        return p;
    }

    /** The player types /TEXT: it goes to onCommand by the command's name or alias, then the usage if it is false. */
    public void command(StubPlayer p, String text) {
        String[] words = text.substring(1).split(" ");
        String label = words[0];
        for (Map.Entry<String, Map<String, Object>> c : description.getCommands().entrySet()) {
            Object aliases = c.getValue().getOrDefault("aliases", new ArrayList<>());
            // Ignores any permission the command declares, unlike a server, which checks it before
            // calling onCommand.
            if (c.getKey().equalsIgnoreCase(label) || ((List<?>) aliases).stream().anyMatch(a -> label.equalsIgnoreCase(a + ""))) {
                Command command = new Command(c.getKey()) {
                };
                Object usage = c.getValue().get("usage");
                if (!plugin.onCommand(p, command, label, Arrays.copyOfRange(words, 1, words.length)) && usage != null) {
                    p.sendMessage(usage.toString().replace("<command>", label));
                }
                return;
            }
        }
        p.sendMessage("Unknown command");
    }

    /** A creature spawns: its CreatureSpawnEvent is called before it joins the world, unless it is cancelled. */
    public StubEntity spawn(EntityType type, double x, double y, double z, CreatureSpawnEvent.SpawnReason reason) {
        StubEntity e = new StubEntity(this, type, new Location(this, x, y, z));
        CreatureSpawnEvent event = new CreatureSpawnEvent(e, reason);
        callEvent(event);
        if (!event.isCancelled()) {
            entities.add(e);
        }
        return e;
    }

    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        if (clazz != ExperienceOrb.class) {
            // Throws for any other class, unlike a server, which spawns the entity asked for.
            throw new IllegalArgumentException("Stand-in spawns only experience orbs: " + clazz.getName());
        }
        StubEntity orb = new StubEntity(this, EntityType.EXPERIENCE_ORB, location);
        entities.add(orb);
        return clazz.cast(orb);
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // Puts the drop at the exact location given, unlike a server, which offsets it randomly.
        StubEntity drop = new StubEntity(this, EntityType.DROPPED_ITEM, location);
        drop.item = new ItemStack(item.getType(), item.getAmount());
        entities.add(drop);
        return drop;
    }

    public Block getBlockAt(Location location) {
        Material type = blocks.getOrDefault(key(location.getX(), location.getY(), location.getZ()), Material.AIR);
        return () -> type;
    }

    public void setBlock(double x, double y, double z, Material type) {
        blocks.put(key(x, y, z), type);
    }

    private static String key(double x, double y, double z) {
        return Math.floor(x) + " " + Math.floor(y) + " " + Math.floor(z);
    }

    /** The entity dies (EntityDeathEvent, whose drops and XP then fall, then SlimeSplitEvent for a slime bigger than 1). */
    public void kill(StubEntity entity, Player killer, int xp, ItemStack... drops) {
        entity.killer = killer;
        EntityDeathEvent event = new EntityDeathEvent(entity, new ArrayList<>(Arrays.asList(drops)), xp);
        callEvent(event);
        for (ItemStack drop : event.getDrops()) {
            dropItemNaturally(entity.getLocation(), drop);
        }
        if (event.getDroppedExp() > 0) {
            spawn(entity.getLocation(), ExperienceOrb.class).setExperience(event.getDroppedExp());
        }
        if (entity.getType() == EntityType.SLIME && entity.getSize() > 1) {
            // Always reports a split into 2 and spawns no smaller slimes, unlike a server, which
            // picks 2 to 4 and spawns them.
            callEvent(new SlimeSplitEvent(entity, 2));
        }
        entity.remove();
    }

    public void schedule(Runnable task, long delay) {
        tasks.add(new Object[] {tick + Math.max(1, delay), task});
    }

    public void tick() {
        tick++;
        for (Object[] t : new ArrayList<>(tasks)) {
            if ((long) t[0] <= tick) {
                tasks.remove(t);
                ((Runnable) t[1]).run();
            }
        }
    }
}
