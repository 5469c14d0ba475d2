/*
 * Drives the plug-in end to end: each test writes a config.yml into a JUnit temporary plugins
 * folder, loads the plug-in with JavaPlugin.load, then dispatches commands or fires block-break,
 * anvil and join events and compares what was printed. Messages, chat, drops and console commands
 * all go to System.out, so output() captures one action's whole effect as a single string. The
 * update tests start a local HttpServer whose handler waits on a latch, so the action returns
 * first and checked() then joins the threads it started. The plug-in map and listener list are
 * static, so shutdown() must clear them after every test.
 */
package me.tallaza.UnexploredOres;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.libs.jline.internal.Log;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** Loads the plug-in as the stand-in server does, into a temporary plugins folder. */
class UnexploredOresTest {
    /** Two active ores that always drop, and a third one that is not active. */
    static final String ORES = """
            chance_multiplication: 1
            active_ore: 2
            msg_combined: '&7Combined'
            msg_item_warn: 'No {NON-EXISTENT-ITEM}'
            1: {ore_name: '&bGem', ore_item: diamond, damage: 2, enchanted: true, ore_lore: "&7one\\ntwo", ore_extra: extra,
                unbreakable: true, hide_unbreakable: true, loot_chance: 1, turns_into: EMERALD, turns_into_damage: 1,
                turns_into_name: Jewel, cmd_player: ['/me found {PLAYER}'], cmd_console: ['give {PLAYER} gem']}
            2: {ore_name: 'Head \\and Co', ore_item: PLAYER_HEAD, damage: 3, ore_lore: Lore, ore_extra: '',
                unbreakable: false, hide_unbreakable: false, loot_chance: 1, head_name: Notch}
            3: {ore_name: Spare, ore_item: COAL}
            """;
    /**
     * Expected gem drop: enchanted gives DURABILITY 1, the '&b' name comes out with '§b', the lore
     * is split at the line break with ore_extra added as a last line, and hide_unbreakable adds
     * HIDE_UNBREAKABLE.
     */
    static final String GEM = "1 x DIAMOND (damage 2, enchantments {DURABILITY=1}, name \"§bGem\", lore [§7one, two, extra], "
            + "unbreakable true, flags [HIDE_ENCHANTS, HIDE_UNBREAKABLE, HIDE_POTION_EFFECTS])";
    /**
     * Expected head drop: head_name becomes the owner, and the name reads Head & Co, while the
     * list shows the raw Head \and Co.
     */
    static final String HEAD = "1 x PLAYER_HEAD (damage 3, enchantments {}, name \"Head & Co\", lore [Lore], "
            + "unbreakable false, flags [HIDE_ENCHANTS, HIDE_POTION_EFFECTS], owner Notch)";

    /**
     * JUnit gives each test a fresh empty folder, so there is no config.yml unless the test writes
     * one.
     */
    @TempDir
    File plugins;
    final Player player = new Player("Steve", true, new World());
    /**
     * The same list the world appends to, so tests read drops by index in the order they happened.
     */
    final List<ItemStack> dropped = player.getWorld().dropped;
    HttpServer server;
    /**
     * Read by the handler only when a request arrives, so tests may set it after serve().
     */
    String versionFile;
    CountDownLatch handled;

    /**
     * JavaPlugin.load names the data folder after plugin.yml's name, which these tests expect to
     * be UnexploredOres.
     */
    File config() {
        return new File(plugins, "UnexploredOres/config.yml");
    }

    void enable() throws Exception {
        JavaPlugin.load(getClass().getClassLoader(), plugins);
    }

    /**
     * The file exists before loading, so saveDefaultConfig does not copy the shipped one over it.
     */
    void enable(String yaml) throws Exception {
        config().getParentFile().mkdirs();
        Files.writeString(config().toPath(), yaml);
        enable();
    }

    /** What the action prints, as the console shows it. */
    static String output(Executable action) throws Throwable {
        // Put back in finally, so a failing action cannot leave System.out captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, UTF_8));
        // Sends jline's log lines into the same capture.
        Log.setOutput(System.out);
        try {
            action.execute();
        } finally {
            System.setOut(out);
        }
        return printed.toString(UTF_8);
    }

    String command(String line) throws Throwable {
        return output(() -> Bukkit.dispatchCommand(player, line));
    }

    String breakBlock(Material type) throws Throwable {
        // The expected drop point 0.5, 64.1, 0.5 is offset from this block position.
        return output(() -> Bukkit.getPluginManager().callEvent(new BlockBreakEvent(new Block(type, new Location(0, 64, 0)), player)));
    }

    /**
     * The caller reads both slots back afterwards to see what the handlers made of them.
     */
    Inventory anvil(ItemStack left, ItemStack right) throws Exception {
        Inventory anvil = new Inventory(left, right);
        Bukkit.getPluginManager().callEvent(new PrepareAnvilEvent(anvil));
        return anvil;
    }

    /** Serves versionFile on this machine; gives the update_url line that points at it. */
    String serve() throws Exception {
        // Port 0 lets the system choose a free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            try {
                // Holds the reply until checked() counts down; after 5 seconds it answers anyway.
                handled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = versionFile.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Ends in a newline so it can be appended to the YAML like any other key.
        return "update_url: http://127.0.0.1:" + server.getAddress().getPort() + "/version\n";
    }

    /** What the action prints up to the end of the update checks that it starts; the host answers only after the action. */
    String checked(Executable action) throws Throwable {
        // A new latch per call, since a counted-down latch cannot be reused and join runs twice in
        // one test.
        handled = new CountDownLatch(1);
        // Threads alive before the action, to tell which ones it starts.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        return output(() -> {
            // The handler blocks for up to 5 seconds, so finishing within 2 seconds shows the
            // action does not wait for the reply.
            assertTimeout(Duration.ofSeconds(2), action);
            handled.countDown();
            // Joins each new non-daemon thread, so what the update check prints lands in this
            // capture.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!running.contains(thread) && !thread.isDaemon()) {
                    thread.join();
                }
            }
        });
    }

    String join(Player player) throws Throwable {
        return checked(() -> Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player)));
    }

    @AfterEach
    void shutdown() {
        // Without this the next test's commands and events would also reach this test's plug-in.
        JavaPlugin.disableAll();
        // JUnit makes a new instance per test, so server is null unless this test called serve().
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    void enableWritesTheShippedConfigOnceAndReadsIt() throws Exception {
        enable();
        // The path is relative to the directory the tests run in.
        assertEquals(Files.readString(new File("src/main/resources/config.yml").toPath()), Files.readString(config().toPath()));
        assertEquals(100, UnexploredOres.ChanceMultiplication);
        shutdown();
        // An existing file, even with one key, is neither overwritten nor filled in with the
        // missing defaults.
        Files.writeString(config().toPath(), "chance_multiplication: 7\n");
        enable();
        assertEquals("chance_multiplication: 7\n", Files.readString(config().toPath()));
        assertEquals(7, UnexploredOres.ChanceMultiplication);
    }

    @Test
    void helpShowsItsThreeLines() throws Throwable {
        enable(ORES);
        assertEquals("Steve issued server command: /unexp\n[to Steve] §9> UNEXPLORED ORES \n§7  /unexp\n§7  /unexp reload\n§7  /unexp list\n",
                command("unexp"));
    }

    @Test
    void listShowsActiveOresThenInactiveOnesInRed() throws Throwable {
        // Ores 4 to 6 push the list past its length: 4 has no name, 5 an unknown item shown
        // underlined in red, and 6 is left out for And others...; split drops the command line.
        enable(ORES + "4: {ore_item: COAL}\n5: {ore_name: Five, ore_item: rock}\n6: {ore_name: Six, ore_item: COAL}\n");
        assertEquals("[to Steve] §9> Ore list\n§71. §bGem§7: DIAMOND\n2. Head \\and Co§7: PLAYER_HEAD\n"
                + "§c3. Spare§7: COAL\n§c4. §7: COAL\n§c5. Five§7: §c§nROCK§7\n§7And others...\n", command("unexp l").split("\n", 2)[1]);
    }

    @Test
    void reloadFromTheConsoleAppliesTheChangedConfig() throws Throwable {
        enable(ORES + "msg_reloaded: Old\n");
        // Changed after enable, so only the reload can bring in the new message and multiplier.
        Files.writeString(config().toPath(), ORES + "chance_multiplication: 5\nmsg_reloaded: '&aNew'\n");
        assertEquals("CONSOLE issued server command: /unexp reload\n[to CONSOLE] §9[§7UnexploredOres§9] §7§aNew\n",
                output(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "unexp reload")));
        assertEquals(5, UnexploredOres.ChanceMultiplication);
    }

    @Test
    void unknownSubcommandAndTestCommandShowTheirUsage() throws Throwable {
        enable(ORES);
        // Both commands return false, which makes JavaPlugin.dispatch print their usage from
        // plugin.yml.
        assertEquals("Steve issued server command: /unexp what\n[to Steve] /unexp [list|reload]\n", command("unexp what"));
        assertEquals("Steve issued server command: /unexp_test\n[to Steve] /unexp_test\n", command("unexp_test"));
    }

    @Test
    void breakingStoneDropsEachActiveOreAndRunsItsCommands() throws Throwable {
        enable(ORES);
        // Each ore's drop comes before its commands; the player command goes through chat, the
        // console one through dispatchCommand.
        assertEquals("Dropped at 0.5, 64.1, 0.5: " + GEM + "\n<Steve> /me found Steve\nCONSOLE issued server command: /give Steve gem\n"
                + "Dropped at 0.5, 64.1, 0.5: " + HEAD + "\n", breakBlock(Material.STONE));
        assertEquals("", breakBlock(Material.DIRT));
        // LEGACY_STONE counts as stone too: two drops from STONE plus two from it make four.
        breakBlock(Material.LEGACY_STONE);
        assertEquals(4, dropped.size());
    }

    @Test
    void anvilTurnsTwoEqualOresIntoTheirProduct() throws Throwable {
        enable(ORES);
        breakBlock(Material.STONE);
        breakBlock(Material.STONE);
        // Two breaks drop gem, head, gem, head, so indexes 0 and 2 are two gems.
        Inventory anvil = anvil(dropped.get(0), dropped.get(2));
        // The turns_into product keeps the enchantment and flags but takes turns_into_damage,
        // turns_into_name and msg_combined as lore.
        String jewel = "1 x EMERALD (damage 1, enchantments {DURABILITY=1}, name \"Jewel\", lore [§7Combined], "
                + "unbreakable true, flags [HIDE_ENCHANTS, HIDE_UNBREAKABLE, HIDE_POTION_EFFECTS])";
        assertEquals(jewel, anvil.getItem(0).toString());
        assertEquals(jewel, anvil.getItem(1).toString());
    }

    @Test
    void anvilLeavesUnequalOrInconvertibleItemsAndEmptySlots() throws Throwable {
        enable(ORES);
        breakBlock(Material.STONE);
        breakBlock(Material.STONE);
        // Gem with head, head with head (no turns_into), then one empty slot on either side; the
        // drops are unchanged afterwards, so no item was altered in place.
        anvil(dropped.get(0), dropped.get(1));
        anvil(dropped.get(1), dropped.get(3));
        anvil(dropped.get(0), null);
        anvil(null, dropped.get(0));
        assertEquals(List.of(GEM, HEAD, GEM, HEAD).toString(), dropped.toString());
    }

    @Test
    void unknownItemsAreMarkedInTheListAndDropNothing() throws Throwable {
        // A second key 2 later in the text replaces the head entry.
        enable(ORES + "2: {ore_item: rock, loot_chance: 1}\n");
        assertEquals("[to Steve] §9> Ore list\n§71. §bGem§7: DIAMOND\n2. §7: §c§nROCK§7\n§c3. Spare§7: COAL\n\n",
                command("unexp list").split("\n", 2)[1]);
        // msg_item_warn's placeholder is filled with the upper-cased item name.
        assertTrue(breakBlock(Material.STONE).endsWith("[WARN] No ROCK\n"));
        assertEquals(List.of(GEM).toString(), dropped.toString());
    }

    @Test
    void zeroActiveOresShowTheMessageAndDropNothing() throws Throwable {
        enable(ORES + "active_ore: 0\nmsg_zero_active: '&cNone'\n");
        assertEquals("[to Steve] §9> Ore list\n  §cNone\n", command("unexp list").split("\n", 2)[1]);
        assertEquals("", breakBlock(Material.STONE));
    }

    @Test
    void opWhoJoinsIsToldOnlyOfAnotherVersion() throws Throwable {
        // serve() runs before enable because its URL must be in the config.
        enable(ORES + serve());
        // The expected text shows the body's second line rendered: *a becomes §a, |n a line break,
        // and (PROTOCOL) and (DOMAIN) fill in the address.
        versionFile = "Actual version: 1.1\n*aNew|nSee (PROTOCOL)site(DOMAIN)\n";
        assertEquals("[to Steve] §9[§7UnexploredOres§9] §7§7Plugin needs an update!\n§aNew\nSee https://www.site.org\n", join(player));
        versionFile = "Actual version: 1.0\n";
        // A body naming 1.0 is treated as no newer version, so nothing is printed.
        assertEquals("", join(player));
    }

    @Test
    void failedCheckTellsTheOpAndOtherPlayersHearNothing() throws Throwable {
        // Nothing listens on port 1 here, so the check fails.
        enable(ORES + "update_url: http://127.0.0.1:1/version\n");
        assertEquals("[to Steve] §9[§7UnexploredOres§9] §7§cFailed to get information about the current version of the plugin\n", join(player));
        // Alex is not op, so nothing is printed for him.
        assertEquals("", join(new Player("Alex", false, player.getWorld())));
    }

    @Test
    void updateMessageOnStartGoesToTheConsole() throws Throwable {
        String url = serve();
        versionFile = "Actual version: 2.0\nNew\n";
        // enable runs inside checked because update-message-on-start starts the check during
        // enabling.
        assertEquals("[to CONSOLE] §9[§7UnexploredOres§9] §7§7Plugin needs an update!\nNew\n",
                checked(() -> enable(ORES + url + "update-message-on-start: true\n")));
    }
}
