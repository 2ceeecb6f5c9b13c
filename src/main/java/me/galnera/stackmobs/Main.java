/*
 * Stacks nearby mobs of the same type into one entity that keeps a "Quantidade" count in metadata
 * and shows it in its custom name. When it dies, it drops loot and experience scaled by that
 * count. Each creature spawn schedules a task for the next tick that looks for a matching
 * neighbour to absorb the newcomer, up to "StackMaximo". Deaths and slime splits both go through
 * Morreu, which skips blacklisted items and spawns one scaled experience orb. The /StackMobs
 * command edits the limit and the item blacklist in config.yml, and Update is asked for a newer
 * release on enable and when an admin joins.
 */
package me.galnera.stackmobs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.SlimeSplitEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acts both as the plugin and as its own event listener, so handlers read configuration straight
 * from getConfig().
 */
public class Main extends JavaPlugin implements Listener {
    /**
     * Created in onEnable and reused by onJoin, so each check makes a fresh request.
     */
    Update update;

    /**
     * Copies the bundled Guia.yml and config.yml into the data folder when they are missing, fills
     * numeros, then runs one update check.
     */
    public void onEnable() {
        // Handlers are registered before the files and numeros are ready.
        getServer().getPluginManager().registerEvents(this, this);
        File configFile = new File(getDataFolder(), "config.yml");
        File guiaFile = new File(getDataFolder(), "Guia.yml");
        // A failure to copy either file is swallowed, and enabling continues.
        if (!guiaFile.exists()) {
            try {
                saveResource("Guia.yml", false);
            } catch (Exception e) {
            }
        }
        if (!configFile.exists()) {
            try {
                saveResource("config.yml", false);
            } catch (Exception e) {
            }
        }
        // Does not overwrite a config.yml that already exists.
        saveDefaultConfig();

        Bukkit.broadcastMessage("§7[StackMobs] §aCarregando alguns dados, isto pode levar alguns segundos!");
        // Because x is decremented before it is added, the list holds "999999" down to "0", a
        // million canonical decimal strings; "0" is added last.
        int x = 1000000;
        while (x > 0) {
            x = x - 1;
            numeros.add(x + "");
        }
        update = new Update(this);
        // The web request runs synchronously here, so a slow host delays enabling.
        if (update.verificar()) {
            Bukkit.broadcastMessage("+---------------------------------------------------------+");
            Bukkit.broadcastMessage("| §b§l[StackMobs] §a§lNova versao disponivel para download!§7       |");
            Bukkit.broadcastMessage("| §b§lLink:§c https://dev.bukkit.org/projects/stackmobs/files/ §7 |");
            Bukkit.broadcastMessage("+---------------------------------------------------------+");
            // After the banner, each online player is sent 100 blank chat lines.
            if (getServer().getOnlinePlayers().size() > 0) {
                for (Player p : getServer().getOnlinePlayers()) {
                    int linhas = 100;
                    while (linhas != 0) {
                        linhas--;
                        p.sendMessage(" ");
                    }
                }
            }
        }


    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Only holders of the admin wildcard or operators are told about updates.
        if (e.getPlayer().hasPermission("StackMobs.Admin.*") || e.getPlayer().isOp()) {
            if (update.verificar()) {
                e.getPlayer().sendMessage("§b§l[StackMobs] §a§lNova versao disponivel para download!");
                e.getPlayer().sendMessage("§a§lLink:§1 dev.bukkit.org/projects/stackmobs");
            }
        }
    }

    /**
     * Acts as a whitelist for numeric command arguments: "50" and "0" pass, while "-5", "050" or
     * "1e3" fail, so Integer.parseInt never sees a malformed value.
     */
    private static ArrayList<String> numeros = new ArrayList<String>();

    public void onDisable() {
        // Removes every handler this plugin registered.
        HandlerList.unregisterAll((Listener) this);
    }

    /**
     * Dispatches on the argument count; each branch answers a player, and unmatched forms point to
     * /SM Ajuda.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (command.getName().equalsIgnoreCase("StackMobs") || command.getName().equalsIgnoreCase("SM")) {
                if (args.length == 0) {
                    // Players without the admin wildcard get the info card, while admins are
                    // pointed to the help subcommand.
                    if (!p.hasPermission("StackMobs.Admin.*")) {
                        p.sendMessage("§7=======================================");
                        p.sendMessage("§7=§8 Plugin:§a StackMobs");
                        p.sendMessage("§7=§8 Versao: §a2.0.1");
                        p.sendMessage("§7=§8 Criador:§a Autor Exemplo");
                        p.sendMessage("§7=§8 Download:§a dev.bukkit.org/projects/stackmobs");
                        p.sendMessage("§7=======================================");
                    } else {
                        p.sendMessage("§7 Tente usar o comando §a/SM Ajuda");
                    }
                } else if (args.length == 1) {
                    if (args[0].equalsIgnoreCase("ajuda")) {
                        // Help shows the same info card to non-admins and the admin command list
                        // to admins.
                        if (!p.hasPermission("StackMobs.Admin.*")) {
                            p.sendMessage("§7=======================================");
                            p.sendMessage("§7=§8 Plugin:§a StackMobs");
                            p.sendMessage("§7=§8 Versao: §a2.0.1");
                            p.sendMessage("§7=§8 Criador:§a Autor Exemplo");
                            p.sendMessage("§7=§8 Download:§a dev.bukkit.org/projects/stackmobs");
                            p.sendMessage("§7=======================================");
                        } else {
                            p.sendMessage("§b §3S§btack§3M§bobs §3B§black§3L§bist §1<§bAdicionar§1/§bRemover§1/§bLista§1> §fMotifica Itens Da Lista Negra");
                            p.sendMessage("§b §3S§btack§3M§bobs §bsetMaximo §1<§bNumero§1> §fMotifica o limite de mobs em um unico corpo §c0 = ilimitado");
                        }
                    } else if (args[0].equalsIgnoreCase("BlackList") || args[0].equalsIgnoreCase("BL")) {
                        p.sendMessage("§7 Tente usar o comando §a/SM Ajuda");
                    }
                } else if (args.length == 2) {
                    // Without the setMaximo permission this falls through to the BlackList test
                    // and then to the generic hint.
                    if (args[0].equalsIgnoreCase("setMaximo") && p.hasPermission("StackMobs.Admin.setMaximo")) {
                        // 0 is accepted and means unlimited, because spawn treats maximo == 0 as
                        // no cap.
                        if (numeros.contains(args[1])) {
                            getConfig().set("StackMaximo", Integer.parseInt(args[1]));
                            // Saving and then reloading keeps getConfig() in step with the file
                            // that was just written.
                            saveConfig();
                            reloadConfig();
                            p.sendMessage("§a§lNova quantidade maxima de stackagem de mobs definida!");
                        } else {
                            p.sendMessage("§7 numero invalido");
                        }
                    } else if (args[0].equalsIgnoreCase("BlackList") || args[0].equalsIgnoreCase("BL")) {
                        // The blacklist stores Material names, taken from the type of the item in
                        // the main hand, and the same name is never added twice.
                        if (args[1].equalsIgnoreCase("Adicionar") && (p.hasPermission("StackMobs.Admin.BlackList.*") || p.hasPermission("StackMobs.Admin.BlackList.Adicionar"))) {
                            List<String> items = getConfig().getStringList("BlackListItens");
                            if (!items.contains(p.getInventory().getItemInMainHand().getType().toString())) {
                                items.add(p.getInventory().getItemInMainHand().getType().toString());
                                getConfig().set("BlackListItens", items);
                                saveConfig();
                                reloadConfig();
                                p.sendMessage("§a§lItem Bloqueado com sussesso!");
                            } else {
                                p.sendMessage("§7 Este item ja esta listado!");
                            }
                        } else if (args[1].equalsIgnoreCase("Lista") && (p.hasPermission("StackMobs.Admin.BlackList.*") || p.hasPermission("StackMobs.Admin.BlackList.Lista"))) {
                            // Numbering starts at 1 and follows list order, which is the index
                            // that "Remover <numero>" expects.
                            List<String> items = getConfig().getStringList("BlackListItens");
                            int x = 1;
                            p.sendMessage("§0-§4 Lista De Itens:");
                            for (String s : items) {
                                p.sendMessage("§0[§c " + x + "§0 ] §e" + s);
                                x++;
                            }
                            return true;
                        } else if (args[1].equalsIgnoreCase("Remover") && (p.hasPermission("StackMobs.Admin.BlackList.*") || p.hasPermission("StackMobs.Admin.BlackList.Remover"))) {
                            p.sendMessage("§c/SM BL Remover <numero/mao>");
                        } else {
                            p.sendMessage("§7 Tente usar o comando §a/SM Ajuda");
                        }
                    } else {
                        p.sendMessage("§7 Tente usar o comando §a/SM Ajuda");
                    }
                } else if (args.length == 3) {
                    if (args[0].equalsIgnoreCase("BlackList") || args[0].equalsIgnoreCase("BL")) {
                        if (args[1].equalsIgnoreCase("Remover") && (p.hasPermission("StackMobs.Admin.BlackList.*") || p.hasPermission("StackMobs.Admin.BlackList.Remover"))) {
                            // The whitelist keeps the index inside 0..999999, and the range test
                            // below then limits it to 1..size.
                            if (numeros.contains(args[2])) {
                                List<String> items = getConfig().getStringList("BlackListItens");
                                int x = items.size();
                                // The list shown to players starts at 1
                                if (Integer.parseInt(args[2]) <= x && Integer.parseInt(args[2]) > 0) {
                                    // The name is read before removal so the message can still
                                    // show it.
                                    p.sendMessage("§a§lItem " + items.get(Integer.parseInt(args[2]) - 1) + " removido da lista de itens banidos");
                                    // An int argument selects List.remove(int), which removes by
                                    // position; the String passed further down removes by value
                                    // instead.
                                    items.remove(Integer.parseInt(args[2]) - 1);

                                    getConfig().set("BlackListItens", items);
                                    saveConfig();
                                    reloadConfig();
                                } else {
                                    p.sendMessage("§7 numero nao corresponde a nenhum numero, Tente usar o comando §a/SM Lista");
                                }
                            } else if (args[2].equalsIgnoreCase("Mao")) {
                                List<String> items = getConfig().getStringList("BlackListItens");
                                if (items.contains(p.getInventory().getItemInMainHand().getType().toString())) {
                                    p.sendMessage("§a§lItem " + p.getInventory().getItemInMainHand().getType().toString() + " removido da lista de itens banidos");
                                    items.remove(p.getInventory().getItemInMainHand().getType().toString());
                                    getConfig().set("BlackListItens", items);
                                    saveConfig();
                                    reloadConfig();
                                } else {
                                    p.sendMessage("§7 Este item nao esta banido!");
                                }
                            } else {
                                p.sendMessage("§7 Tente usar o comando §a/SM BL Remover <Numero/Mao>");
                            }
                        } else {
                            p.sendMessage("§7 Tente usar o comando §a/SM Ajuda");
                        }
                    } else {
                        p.sendMessage("§7 Tente usar o comando §a/SM Ajuda");
                    }
                } else {
                    p.sendMessage("§7 Tente usar o comando §a/SM Ajuda");
                }
            }
            return true;
        }
        // Returning false makes Bukkit send the command's usage text from plugin.yml. Only a
        // sender that is not a player gets it.
        return false;
    }

    /**
     * Every split is cancelled, so no smaller slimes appear; a slime above size 1 pays out its
     * slime balls and 9 XP per stacked unit through Morreu. For example, a size-4 slime with a
     * count of 5 drops 10 slime balls and one orb worth 45 XP.
     */
    @EventHandler
    public void onSplit(SlimeSplitEvent e) {
        ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
        // Only sizes 8, 4 and 2 get slime balls; any other size above 1 still gives the experience
        // orb.
        if (e.getEntity().getSize() == 8) {
            drops.add(new ItemStack(Material.SLIME_BALL, 4));
        } else if (e.getEntity().getSize() == 4) {
            drops.add(new ItemStack(Material.SLIME_BALL, 2));
        } else if (e.getEntity().getSize() == 2) {
            drops.add(new ItemStack(Material.SLIME_BALL, 1));
        }
        if (e.getEntity().getSize() > 1) {
            Morreu(e.getEntity(), drops, 9);
        }
        e.setCancelled(true);

    }

    /**
     * MONITOR with ignoreCancelled means only spawns that no other handler cancelled are stacked.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void spawn(CreatureSpawnEvent event) {
        // The template's "@VALOR" marks where the count goes, and '&' codes become section-sign
        // colour codes.
        String display = getConfig().getString("Tags.DisplayMobs").replace("&", "§");
        final Entity entidade = event.getEntity();
        final Main main = this;
        double raio = 10;
        // Neighbours are collected now, 20 blocks out on each axis, before the delayed task runs.
        final List<Entity> entidades = entidade.getNearbyEntities(raio * 2, raio * 2, raio * 2);
        // Each new slime starts at size 1, and only the BigSlime modifiers make a stack larger.
        if (entidade.getType() == EntityType.SLIME) {
            Slime slime = (Slime) entidade;
            slime.setSize(1);
        }
        // A delay of 0 runs the task on the next tick, after the spawn has finished.
        new BukkitRunnable() {
            public void run() {

                // A null custom name becomes "null" through concatenation, so the test below means
                // the entity has no name.
                String nome = entidade.getCustomName() + "";
                // Only unnamed new entities are merged into a neighbour.
                if (nome.equalsIgnoreCase("null") && entidades.size() >= 1) {
                    // Primeiro verificamos se a entidade ja tem Tag
                    for (Entity ent : entidades) {
                        if (entidade.getType().toString().equals(ent.getType().toString())) {
                            // Depois verificamos se a entidade no raio tem Tag
                            String name = ent.getCustomName() + "";
                            // This is the display template with the count left out, used to
                            // recognise names that already belong to a stack.
                            String tag = getConfig().getString("Tags.DisplayMobs").replace("&", "§").replace("@VALOR", "");
                            // A neighbour qualifies when it is unnamed or already carries the
                            // stack tag, and its type must be listed under "Mobs".
                            if (name.equalsIgnoreCase("null") || name.contains(tag)) {
                                if (getConfig().getStringList("Mobs").contains(ent.getType().toString())) {

									/* Verificamos se a entidade do raio tem
									 * Metadata de Quantidade
									 */

                                    int entqtd;
                                    if (ent.hasMetadata("Quantidade")) {
                                        try {
                                            // The first metadata value is taken as the count.
                                            entqtd = ent.getMetadata("Quantidade").get(0).asInt();

                                        } catch (Exception e) {

                                            // If the value can't be read as an int, the count
                                            // falls back to 2.
                                            if (nome.equalsIgnoreCase("null")) {
                                                entqtd = 2;
                                            } else {
                                                String sobra = nome.replace(tag, "");
                                                entqtd = Integer.parseInt(sobra);
                                            }
                                        }


                                        int maximo = getConfig().getInt("StackMaximo");

                                        // With a maximum of 10, a neighbour at 9 rises to 10,
                                        // while one already at 10 is skipped and the loop tries
                                        // the next neighbour.
                                        if (entqtd < maximo || maximo == 0) {
                                            // The pre-increment makes the stored count and the
                                            // shown name the same value.
                                            ent.setMetadata("Quantidade", new FixedMetadataValue(main, ++entqtd));
                                            ent.setCustomName(display.replace("@VALOR", entqtd + ""));
                                            // Built golems, snowmen and withers are only removed;
                                            // other spawns are removed too, and a slime stack may
                                            // then be resized.
                                            if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.BUILD_IRONGOLEM || event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.BUILD_SNOWMAN || event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.BUILD_WITHER) {
                                                event.getEntity().remove();
                                            } else {
                                                //Para retirar mob atual
                                                event.getEntity().remove();
                                                if (ent.getType() == EntityType.SLIME && getConfig().getBoolean("Modificadores.BigSlime.Ativo")) {
                                                    Slime slime = (Slime) ent;
                                                    int p = getConfig().getInt("Modificadores.BigSlime.Pequeno");
                                                    int m = getConfig().getInt("Modificadores.BigSlime.Medio");
                                                    int g = getConfig().getInt("Modificadores.BigSlime.Grande");
                                                    int gg = getConfig().getInt("Modificadores.BigSlime.Gigante");
                                                    // Tiers are tested from largest to smallest, and a
                                                    // negative threshold switches a tier off. With
                                                    // Pequeno 1, Medio 5, Grande 10 and Gigante 20, a
                                                    // count of 12 gives size 4.
                                                    if (entqtd >= gg && gg >= 0) {
                                                        slime.setSize(8);
                                                    } else if (entqtd >= g && g >= 0) {
                                                        slime.setSize(4);
                                                    } else if (entqtd >= m && m >= 0) {
                                                        slime.setSize(2);
                                                    } else if (entqtd >= p && p >= 0) {
                                                        slime.setSize(1);
                                                    }
                                                }
                                            }
                                            // Only one neighbour takes in the new entity.
                                            break;
                                        }
                                    } else {
                                        // A neighbour with no count is only marked as 1 and the
                                        // loop stops. Its name is left unchanged and the new
                                        // entity is kept.
                                        ent.setMetadata("Quantidade", new FixedMetadataValue(main, 1));
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }
                // Runs whether or not a merge happened, so every entity that went through spawn
                // has a count of at least 1.
                entidade.setMetadata("Quantidade", new FixedMetadataValue(main, 1));

            }
        }.runTaskLater(main, 0L);
    }


    @EventHandler
    public void Drop(EntityDeathEvent e) {
        boolean mmAtivo = getConfig().getBoolean("Mensagens.MatarVarios.Ativo"); //  Verifica se o sitema de Avisos Esta Ativado
        // The kill message needs the feature switched on and a player killer.
        if (mmAtivo && e.getEntity().getKiller() instanceof Player) {//Se sim
            String display = getConfig().getString("Tags.DisplayMobs").replace("&", "§").replace("@VALOR", "");//Pegamos a Tag da Entidade
            if (e.getEntity().getCustomName() != null && e.getEntity().getCustomName().contains(display)) {//Depois Verificamos se a entidade glotona faz parte da Stackagem
                int min = getConfig().getInt("Mensagens.MatarVarios.Nessesario");//Pegamos over alor Minimo para Envio da Mensagem
                // The count comes from the name with the tag stripped out, and it must be strictly
                // above "Nessesario".
                if (Integer.parseInt(e.getEntity().getCustomName().replace(display, "")) > min) {//Calculamos a quantidade total
                    //Depois pegamos tabem as Tags Preconfiguradas de Server e Mensagens e as adicionamos A Mensagem
                    String server = getConfig().getString("Tags.Servidor").replace("&", "§");
                    String mmMsg = getConfig().getString("Mensagens.MatarVarios.Msg").replace("&", "§");
                    //Depois de toda configurada a mensagem, enviamos esta para a Quem Matou
                    e.getEntity().getKiller().sendMessage(server + mmMsg);
                }
            }
        }
        // The event's own drop list and experience are the per-unit amounts that Morreu
        // multiplies.
        Morreu(e.getEntity(), e.getDrops(), e.getDroppedExp());
        // Entities without a count, such as those that existed before the plugin loaded, keep
        // their vanilla drops.
        if (e.getEntity().hasMetadata("Quantidade")) {
            // Morreu dropped the loot and XP times the count, so the event drops none of its own.
            e.getDrops().clear();
            e.setDroppedExp(0);
        }
    }

    /**
     * Does nothing for an entity without a "Quantidade" count, and otherwise pays out the drops q
     * times.
     */
    public void Morreu(Entity ent, List<ItemStack> drops, int xp) {
        if (ent.hasMetadata("Quantidade")) {
            int q = ent.getMetadata("Quantidade").get(0).asInt();
            // A single orb carries all the experience: 5 XP per unit with q = 3 gives 15.
            ExperienceOrb orbe = ent.getWorld().spawn(ent.getLocation(), ExperienceOrb.class);
            orbe.setExperience(xp * q);

            Location l = ent.getLocation();
            // The block one below the entity's position decides how the items come out.
            Location loc = new Location(l.getWorld(), l.getX(), l.getY() - 1, l.getZ());
            // When a hopper is directly below, each drop is spawned q times as separate entities.
            // Otherwise each drop becomes a single stack whose amount is multiplied by q.
            if (loc.getBlock().getType() == Material.HOPPER) {
                // Each pass drops every non-blacklisted stack once, for q passes in all.
                while (q > 0) {
                    q--;
                    for (ItemStack i : drops) {
                        if (!getConfig().getStringList("BlackListItens").contains(i.getType().toString()) && i != null) {
                            ent.getWorld().dropItemNaturally(ent.getLocation(), i);
                        }
                    }
                }
            } else {
                // The survivors are collected first and dropped afterwards.
                ArrayList<ItemStack> itens = new ArrayList<>();

                for (ItemStack i : drops) {
                    if (!getConfig().getStringList("BlackListItens").contains(i.getType().toString()) && i != null) {
                        // This changes the caller's ItemStack objects in place: 2 bones with q = 4
                        // become a single drop of 8.
                        i.setAmount(i.getAmount() * q);
                        itens.add(i);
                    }
                }

                for (ItemStack i : itens) {
                    ent.getWorld().dropItemNaturally(ent.getLocation(), i);
                }
            }
        }
    }

}
