// Stand-in player (stubs/, see README.md; not a real server's): an op or a holder of given permissions, with one item
// in the main hand; every message it gets is kept and printed with its name.
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StubPlayer extends StubEntity implements Player {
    public final String name;
    public final List<String> messages = new ArrayList<>();
    public ItemStack hand = new ItemStack(Material.AIR, 0);
    private final boolean op;
    private final List<String> permissions;

    StubPlayer(StubServer server, String name, boolean op, String... permissions) {
        super(server, EntityType.PLAYER, new Location(server, 0, 64, 0));
        this.name = name;
        this.op = op;
        this.permissions = Arrays.asList(permissions);
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(name + ": " + message);
    }

    /** As on a server, an op has every permission that plugin.yml does not declare. */
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public boolean isOp() {
        return op;
    }

    public PlayerInventory getInventory() {
        return () -> hand;
    }
}
