// Stand-in server console (stubs/, see README.md; not a real server): the start. It loads the plugin from plugin.yml
// with its data folder plugins/<name>/ under the working folder, enables it, runs one line of standard input at a
// time (the README lists them) and disables the plugin at the end of input.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.inventory.ItemStack;

public class Console {
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File("plugins"));
        Map<String, StubPlayer> players = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            String[] w = line.trim().split(" +");
            try {
                if (w[0].equals("join")) {
                    players.put(w[1], server.join(w[1], w.length > 2 && w[2].equals("op")));
                } else if (w[0].equals("hold")) {
                    players.get(w[1]).hand = new ItemStack(Material.valueOf(w[2]), 1);
                } else if (w.length > 1 && w[1].startsWith("/") && players.containsKey(w[0])) {
                    server.command(players.get(w[0]), line.trim().substring(w[0].length()).trim());
                } else if (w[0].equals("spawn")) {
                    SpawnReason reason = SpawnReason.valueOf(w.length > 5 ? w[5] : "NATURAL");
                    server.spawn(EntityType.valueOf(w[1]), d(w[2]), d(w[3]), d(w[4]), reason);
                    server.tick();
                } else if (w[0].equals("block")) {
                    server.setBlock(d(w[1]), d(w[2]), d(w[3]), Material.valueOf(w[4]));
                } else if (w[0].equals("kill")) {
                    ItemStack[] drops = new ItemStack[w.length - 4];
                    for (int i = 0; i < drops.length; i++) {
                        String[] drop = w[i + 4].split(":");
                        drops[i] = new ItemStack(Material.valueOf(drop[0]), Integer.parseInt(drop[1]));
                    }
                    int id = Integer.parseInt(w[1]);
                    StubEntity entity = server.entities.stream().filter(e -> e.id == id).findFirst().get();
                    server.kill(entity, w[2].equals("-") ? null : players.get(w[2]), Integer.parseInt(w[3]), drops);
                } else if (w[0].equals("list") && w.length == 1) {
                    server.entities.forEach(System.out::println);
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (RuntimeException e) {
                System.out.println("Cannot read this line: " + line);
            }
        }
        server.disable();
    }

    private static double d(String number) {
        return Double.parseDouble(number);
    }
}
