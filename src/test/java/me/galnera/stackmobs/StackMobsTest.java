/*
 * Drives the plugin through StubServer in a fresh temporary plugins folder and checks, from
 * outside, its copied files, update notice, commands, grouping of spawned mobs, drops on death and
 * slime splits. A local HTTP server started once for the class answers every path with the static
 * pagina. Its URL reaches the plugin through the stackmobs.update.url system property. The update
 * tests set pagina first and then build a new StubServer. Helpers spawn through the server and
 * tick once, clear a player's replies before each command, and write config edits to disk before
 * calling reloadConfig.
 */
package me.galnera.stackmobs;

import static org.bukkit.entity.EntityType.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.SlimeSplitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stub.*;

/** The plugin as the stand-in server loads it from plugin.yml; the files page is served here on 127.0.0.1. */
public class StackMobsTest {
    /**
     * Expected second line of the panel shown to a sender without admin rights, compared at index
     * 1.
     */
    private static final String PAINEL = "§7=§8 Plugin:§a StackMobs";
    /**
     * Static because the class-level HTTP handler reads it. Null makes the handler answer 404 with
     * an empty body; iniciar resets it before every test.
     */
    private static String pagina;

    /**
     * JUnit gives each test a new folder and deletes it afterwards, so a config.yml edited in one
     * test never reaches another.
     */
    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();
    private StubServer server;

    @BeforeClass
    public static void servirPagina() throws IOException {
        // Port 0 lets the system pick a free port, read back at 48 to build the URL.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", t -> {
            // A length of 0 tells com.sun.net.httpserver to send a body of any length, so the same
            // call serves both the page and the empty 404 body.
            t.sendResponseHeaders(pagina == null ? 404 : 200, 0);
            t.getResponseBody().write(pagina == null ? new byte[0] : pagina.getBytes(StandardCharsets.UTF_8));
            // Closing ends the exchange; without it the client would keep waiting for more of the
            // body.
            t.close();
        });
        site.start();
        // Runs before any @Before, so every StubServer built in this class already sees the
        // property. The "/" context also matches the /files path.
        System.setProperty("stackmobs.update.url", "http://127.0.0.1:" + site.getAddress().getPort() + "/files");
    }

    @Before
    public void iniciar() throws Exception {
        // The test at 124 expects no notice for this page, so it is the no-update baseline.
        pagina = "<a class=\"arquivo\" data-name=\"StackMobs V2.0.1\">";
        // Building the server enables the plugin, so its files and first broadcast exist before
        // each test body runs.
        server = new StubServer(plugins.getRoot());
    }

    private File arquivo(String nome) {
        return new File(plugins.getRoot(), "StackMobs/" + nome);
    }

    private String config() throws IOException {
        return new String(Files.readAllBytes(arquivo("config.yml").toPath()), StandardCharsets.UTF_8);
    }

    /** An admin edits config.yml and the plugin reloads it. */
    private void editar(String de, String para) throws IOException {
        // String.replace is literal and does nothing when de is absent, so a mistyped key leaves
        // the file unchanged without failing. reloadConfig is needed because the plugin otherwise
        // keeps the values it already read.
        Files.write(arquivo("config.yml").toPath(), config().replace(de, para).getBytes(StandardCharsets.UTF_8));
        server.plugin.reloadConfig();
    }

    private List<String> comando(StubPlayer p, String texto) {
        // Clearing first means the returned list, which is the player's live list, holds only the
        // replies to this command.
        p.messages.clear();
        server.command(p, texto);
        return p.messages;
    }

    private StubEntity nascer(EntityType tipo, double x) {
        StubEntity e = server.spawn(tipo, x, 64, 0, SpawnReason.NATURAL);
        server.tick();
        return e;
    }

    /** Spawns quantos of tipo at one place and returns the first, the stack. */
    private StubEntity grupo(EntityType tipo, int quantos) {
        // The first mob stands at x 0 and the rest at x 1, all within the distance that the test
        // at 228 shows still groups mobs.
        StubEntity primeiro = nascer(tipo, 0);
        for (int i = 1; i < quantos; i++) {
            nascer(tipo, 1);
        }
        return primeiro;
    }

    private List<StubEntity> doTipo(EntityType tipo) {
        return server.entities.stream().filter(e -> e.getType() == tipo).collect(Collectors.toList());
    }

    private int quantidade(StubEntity e) {
        // Reads the first value stored under Quantidade on the entity.
        return e.getMetadata("Quantidade").get(0).asInt();
    }

    @Test
    public void ativarCopiaOsArquivosSemTrocarUmConfigEditado() throws Exception {
        assertTrue(arquivo("Guia.yml").exists());
        assertTrue(config().contains("StackMaximo: 0"));
        assertTrue(server.broadcasts.get(0).contains("Carregando alguns dados"));
        // Disabled before the edit, so the second enable below reads the file as an admin left it
        // and must not overwrite it with the bundled copy.
        server.disable();
        editar("StackMaximo: 0", "StackMaximo: 7");
        server = new StubServer(plugins.getRoot());
        assertTrue(config().contains("StackMaximo: 7"));
    }

    @Test
    public void novaVersaoAvisaAoAtivarEAoAdminQueEntra() throws Exception {
        // The newer version sits on the line with class arquivo; a later line without that class
        // carries the baseline version.
        pagina = "<p>\n<a class=\"arquivo\" data-name=\"StackMobs V2.0.2\">\n<a data-name=\"StackMobs V2.0.1\">";
        server = new StubServer(plugins.getRoot());
        // One broadcast without an update, five with one: four extra lines, the third of the five
        // being the notice.
        assertEquals(5, server.broadcasts.size());
        assertTrue(server.broadcasts.get(2).contains("Nova versao disponivel"));
        // An admin by permission or by op gets the two notice lines on join; a plain player gets
        // none.
        assertEquals(2, server.join("Beto", false, "StackMobs.Admin.*").messages.size());
        assertEquals(2, server.join("Caio", true).messages.size());
        assertTrue(server.join("Ana", false).messages.isEmpty());
    }

    @Test
    public void mesmaVersaoLinhaAusenteOuSemPaginaNaoAvisam() throws Exception {
        // Same version, a page with no arquivo line, and a 404 (null): each must give only the
        // loading broadcast and nothing to an op who joins.
        for (String p : new String[] {"<a class=\"arquivo\" data-name=\"StackMobs V2.0.1\">", "<p>sem arquivos</p>", null}) {
            pagina = p;
            server = new StubServer(plugins.getRoot());
            assertEquals(1, server.broadcasts.size());
            assertTrue(server.join("Caio", true).messages.isEmpty());
        }
    }

    @Test
    public void desativarParaDeAgruparEOsAntigosContamUm() {
        server.disable();
        grupo(ZOMBIE, 2);
        assertEquals(2, doTipo(ZOMBIE).size());
        assertFalse(doTipo(ZOMBIE).get(0).hasMetadata("Quantidade"));
        // Registers the plugin's own listener again without a new enable, so the values from the
        // first enable are still in use.
        server.registerEvents((Listener) server.plugin, server.plugin);
        nascer(ZOMBIE, 2);
        // The first zombie spawned while the plugin was disabled and has no metadata yet; once a
        // new zombie spawns next to it, it must read a count of 1.
        assertEquals(1, quantidade(doTipo(ZOMBIE).get(0)));
    }

    /** Another plugin's listener, which cancels every creature spawn. */
    public static class Cancela implements Listener {
        @EventHandler
        public void cancelar(CreatureSpawnEvent e) {
            e.setCancelled(true);
        }
    }

    @Test
    public void nascimentoCanceladoNaoContaEDesativarDeixaOsOutrosOuvintes() {
        StubEntity zumbi = nascer(ZOMBIE, 0);
        server.registerEvents(new Cancela(), server.plugin);
        nascer(ZOMBIE, 1);
        // The cancelled second spawn must not be counted, so the stack stays at 1.
        assertEquals(1, quantidade(zumbi));
        // Disabling must leave Cancela registered: the zombie spawned next is still cancelled, so
        // only the first zombie remains.
        server.disable();
        nascer(ZOMBIE, 1);
        assertEquals(1, doTipo(ZOMBIE).size());
    }

    @Test
    public void comandoSemArgumentoPeloNomeEPeloApelido() {
        List<String> ana = comando(server.join("Ana", false), "/StackMobs");
        assertEquals(PAINEL, ana.get(1));
        // A sender without permission gets the six-line panel for the bare command.
        assertEquals(6, ana.size());
        List<String> beto = comando(server.join("Beto", false, "StackMobs.Admin.*"), "/SM");
        // With admin rights, the bare alias gives one line pointing to the help.
        assertEquals("§7 Tente usar o comando §a/SM Ajuda", beto.get(0));
        assertEquals(1, beto.size());
    }

    @Test
    public void ajudaSoParaAdmin() {
        assertEquals(PAINEL, comando(server.join("Ana", false), "/SM Ajuda").get(1));
        // Lowercase command and subcommand still give the admin help, so both match regardless of
        // case.
        List<String> beto = comando(server.join("Beto", false, "StackMobs.Admin.*"), "/sm ajuda");
        assertEquals(2, beto.size());
        assertTrue(beto.get(1).contains("setMaximo"));
    }

    @Test
    public void setMaximoSalvaNoDiscoERecusaOQueNaoENumero() throws Exception {
        StubPlayer beto = server.join("Beto", false, "StackMobs.Admin.setMaximo");
        assertTrue(comando(beto, "/SM setMaximo 25").get(0).contains("Nova quantidade maxima"));
        assertTrue(config().contains("StackMaximo: 25"));
        // A non-numeric value is refused and the saved 25 stays on disk.
        assertEquals("§7 numero invalido", comando(beto, "/SM setMaximo abc").get(0));
        assertTrue(config().contains("StackMaximo: 25"));
    }

    @Test
    public void adicionarNaListaNegra() throws Exception {
        StubPlayer beto = server.join("Beto", false, "StackMobs.Admin.BlackList.Adicionar");
        beto.hand = new ItemStack(Material.ROTTEN_FLESH, 1);
        assertTrue(comando(beto, "/SM BL Adicionar").get(0).contains("Bloqueado"));
        // The held item is saved at once as a block-style YAML list.
        assertTrue(config().contains("BlackListItens:\n- ROTTEN_FLESH"));
        // BL and BlackList reach the same subcommand; a second add of the same material is
        // refused.
        assertEquals("§7 Este item ja esta listado!", comando(beto, "/SM BlackList Adicionar").get(0));
    }

    private StubPlayer adminComLista() {
        StubPlayer caio = server.join("Caio", true);
        caio.hand = new ItemStack(Material.ROTTEN_FLESH, 1);
        // ROTTEN_FLESH is added before BONE, and the list and removal tests rely on that order for
        // the numbers 1 and 2.
        server.command(caio, "/SM BL Adicionar");
        caio.hand = new ItemStack(Material.BONE, 1);
        server.command(caio, "/SM BL Adicionar");
        return caio;
    }

    @Test
    public void listaNumerada() {
        List<String> lista = comando(adminComLista(), "/SM BL Lista");
        // Entries start at index 1 of the reply, numbered from 1 in the order they were added.
        assertEquals("§0[§c 1§0 ] §eROTTEN_FLESH", lista.get(1));
        assertEquals("§0[§c 2§0 ] §eBONE", lista.get(2));
    }

    @Test
    public void removerPorNumeroEPelaMao() throws Exception {
        StubPlayer caio = adminComLista();
        // With two entries, both 3 and 0 are out of range, so the numbering starts at 1.
        assertTrue(comando(caio, "/SM BL Remover 3").get(0).contains("numero nao corresponde"));
        assertTrue(comando(caio, "/SM BL Remover 0").get(0).contains("numero nao corresponde"));
        assertTrue(comando(caio, "/SM BL Remover 1").get(0).contains("ROTTEN_FLESH removido"));
        // After entry 1 is gone, only BONE is left, and Mao removes it through the held item.
        assertTrue(comando(caio, "/SM BL Remover Mao").get(0).contains("BONE removido"));
        // An empty list is written in flow style as [].
        assertTrue(config().contains("BlackListItens: []"));
        assertEquals("§7 Este item nao esta banido!", comando(caio, "/SM BL Remover mao").get(0));
        // An argument that is neither a number nor Mao gets the usage hint, and no argument at all
        // gets the shorter usage line at 224.
        assertTrue(comando(caio, "/SM BL Remover tudo").get(0).contains("Remover <Numero/Mao>"));
        assertEquals("§c/SM BL Remover <numero/mao>", comando(caio, "/SM BL Remover").get(0));
    }

    @Test
    public void tresZumbisProximosViramUmGrupo() {
        nascer(ZOMBIE, 0);
        // Zombies at x 0, 5 and -20 end as one stack of 3, so a mob 20 blocks from the first still
        // joins; the one at x 30 does not.
        nascer(ZOMBIE, 5);
        nascer(ZOMBIE, -20);
        assertEquals(1, doTipo(ZOMBIE).size());
        assertEquals(3, quantidade(doTipo(ZOMBIE).get(0)));
        assertEquals("§e§lx3", doTipo(ZOMBIE).get(0).getCustomName());
        nascer(ZOMBIE, 30);
        assertEquals(2, doTipo(ZOMBIE).size());
    }

    @Test
    public void tipoForaDeMobsERecemChegadoComNomeNaoSeAgrupam() {
        // Iron golems stay apart, as a type the plugin does not group.
        grupo(IRON_GOLEM, 2);
        assertEquals(2, doTipo(IRON_GOLEM).size());
        nascer(ZOMBIE, 0);
        // The name is set between the spawn and the tick, so the test expects grouping to check
        // the name only on the tick, after the name is set.
        server.spawn(ZOMBIE, 1, 64, 0, SpawnReason.NATURAL).setCustomName("Rex");
        server.tick();
        assertEquals(2, doTipo(ZOMBIE).size());
    }

    @Test
    public void stackMaximoLimitaOGrupo() throws Exception {
        // With the default 0, stacks of 3 and 10 form in other tests, so 0 sets no cap. With 2,
        // the third zombie starts a new stack of 1.
        editar("StackMaximo: 0", "StackMaximo: 2");
        assertEquals(2, quantidade(grupo(ZOMBIE, 2)));
        assertEquals(1, quantidade(nascer(ZOMBIE, 2)));
        assertEquals(2, doTipo(ZOMBIE).size());
    }

    @Test
    public void bigSlimeCresceConformeOsLimites() throws Exception {
        StubEntity slime = grupo(SLIME, 9);
        // Nine slimes in one stack still have size 1; the tenth, reaching the Medio value of 10,
        // makes size 2.
        assertEquals(1, slime.getSize());
        nascer(SLIME, 1);
        assertEquals(2, slime.getSize());
        // With Medio at -1, the stack of 11 goes back to size 1.
        editar("Medio: 10", "Medio: -1");
        nascer(SLIME, 1);
        assertEquals(1, slime.getSize());
    }

    @Test
    public void morteDeUmGrupoSoltaTudoVezesAQuantidade() {
        // Three zombies killed with no killer: the two drop types stay two item entities, the bone
        // amount becomes 2 × 3 = 6, and one orb holds 5 × 3 = 15 experience.
        server.kill(grupo(ZOMBIE, 3), null, 5, new ItemStack(Material.DIAMOND, 1), new ItemStack(Material.BONE, 2));
        assertEquals(2, doTipo(DROPPED_ITEM).size());
        assertEquals(6, doTipo(DROPPED_ITEM).get(1).getItemStack().getAmount());
        assertEquals(1, doTipo(EXPERIENCE_ORB).size());
        assertEquals(15, doTipo(EXPERIENCE_ORB).get(0).getExperience());
    }

    @Test
    public void sobreUmFunilCadaDropCaiSeparado() {
        // The hopper is the block at y 63 under the first zombie, which stands at (0, 64, 0).
        server.setBlock(0, 63, 0, Material.HOPPER);
        server.kill(grupo(ZOMBIE, 3), null, 5, new ItemStack(Material.DIAMOND, 1));
        // Over the hopper the one diamond per zombie falls as three items of 1 instead of one item
        // of 3.
        assertEquals(3, doTipo(DROPPED_ITEM).size());
        assertEquals(1, doTipo(DROPPED_ITEM).get(2).getItemStack().getAmount());
    }

    @Test
    public void itemDaListaNegraNaoCai() {
        StubPlayer caio = adminComLista();
        // BONE is on the list from adminComLista, so only the diamond falls.
        server.kill(grupo(ZOMBIE, 2), caio, 1, new ItemStack(Material.BONE, 1), new ItemStack(Material.DIAMOND, 1));
        assertEquals(1, doTipo(DROPPED_ITEM).size());
        assertEquals(Material.DIAMOND, doTipo(DROPPED_ITEM).get(0).getItemStack().getType());
    }

    @Test
    public void mensagemDoMatadorSoAcimaDeNessesario() throws Exception {
        StubPlayer caio = server.join("Caio", true);
        editar("Nessesario: 10", "Nessesario: 3");
        // A stack of 3 with Nessesario at 3 gives no message; with Nessesario at 2 it does, so the
        // count must exceed Nessesario.
        server.kill(grupo(ZOMBIE, 3), caio, 1);
        assertTrue(caio.messages.isEmpty());
        editar("Nessesario: 3", "Nessesario: 2");
        server.kill(grupo(ZOMBIE, 3), caio, 1);
        assertEquals("§7[StackMobs] §aVoce matou varios mobs de uma vez!", caio.messages.get(0));
    }

    @Test
    public void slimeAgrupadoNaoSeDivideESoltaBolas() {
        // Ten stacked slimes with no listed drops still leave one item of amount 10.
        server.kill(grupo(SLIME, 10), null, 0);
        assertEquals(1, doTipo(DROPPED_ITEM).size());
        assertEquals(10, doTipo(DROPPED_ITEM).get(0).getItemStack().getAmount());
        assertEquals(90, doTipo(EXPERIENCE_ORB).get(1).getExperience());
        StubEntity sozinho = nascer(SLIME, 50);
        assertEquals(1, sozinho.getSize());
        // A slime alone at x 50, far from the rest, must still have its split cancelled and drop
        // nothing more.
        SlimeSplitEvent divisao = new SlimeSplitEvent(sozinho, 2);
        server.callEvent(divisao);
        assertTrue(divisao.isCancelled());
        assertEquals(1, doTipo(DROPPED_ITEM).size());
    }
}
