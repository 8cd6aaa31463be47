/*
 * Each test starts a server over an emptied table, plays console lines through run, and checks the
 * console text run returns, the messages gathered in log, and row counts that rows reads straight
 * from the database. Output capture is set up once for the class: System.out goes into out, which
 * run resets, and a logger handler fills log, which start clears. A test calls start before run,
 * and stop shuts down whatever server is left after each test.
 */
package com.alridex.mpenderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alridex.mpenderchest.utils.UUIDFetcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the plug-in on the stand-in server (stubs/) against the MariaDB database of config.yml.
 */
class EnderchestTest {

    static final File PLUGINS = new File("target/test-plugins");
    static final Path DATA = PLUGINS.toPath().resolve("MPEnderchest");
    /**
     * COUNT has no WHERE clause because rows appends one that picks the player's uuid.
     */
    static final String COUNT = "SELECT COUNT(*) FROM multipage_enderchest", NO_PERMISSION = "You do not have permission";
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static final List<String> log = new CopyOnWriteArrayList<>();
    Server server;

    @BeforeAll
    static void capture() {
        System.setOut(new PrintStream(out, true));
        Bukkit.getLogger().addHandler(new Handler() {
            // Keeps only the raw message, without level or format, so assertions match the exact
            // text logged.
            public void publish(LogRecord record) { log.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
    }

    static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/mpenderchest", "mpenderchest", "mpenderchest");
    }

    /** Starts on an empty table, with the bundled config.yml, or with one whose text from is replaced by to. */
    void start(String from, String to) throws Exception {
        // A server still running in the same test, as at the second start of
        // enderChestBlocksOpenTheChestWhenEnabled, is stopped before its table is dropped.
        if (server != null) server.console("stop");
        try (Connection c = db()) {
            c.createStatement().execute("DROP TABLE IF EXISTS multipage_enderchest");
        }
        Files.deleteIfExists(DATA.resolve("config.yml"));
        if (from != null) {
            Files.createDirectories(DATA);
            String config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), StandardCharsets.UTF_8);
            // Replaces every occurrence of from; start("Port: 3306", "Port: 1") for example points
            // the plug-in at port 1, and text not found leaves the copy unchanged.
            Files.write(DATA.resolve("config.yml"), config.replace(from, to).getBytes(StandardCharsets.UTF_8));
        }
        // Cleared before the new server starts, so log holds only that server's messages.
        log.clear();
        server = new Server(PLUGINS);
    }

    void start() throws Exception { start(null, null); }

    void restart() throws Exception {
        // Unlike start, keeps the table and config.yml, so what the old server saved must reappear
        // in the new one.
        server.console("stop");
        server = new Server(PLUGINS);
    }

    /** Console lines, each carried out with the tasks it started; returns what they printed. */
    String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) server.console(line);
        return out.toString("UTF-8");
    }

    /** Counts, or deletes, the player's rows. */
    int rows(String sql, String player) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql + " WHERE uuid = ?")) {
            // Finds the player by name whether online or not and binds the UUID string that the
            // plug-in stores as the row key.
            ps.setString(1, UUIDFetcher.getUUID(Bukkit.getOfflinePlayer(player)));
            // Any text not starting with SELECT runs as an update and returns the number of rows
            // it changed.
            if (!sql.startsWith("SELECT")) return ps.executeUpdate();
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    @AfterEach
    void stop() throws Exception {
        // JUnit builds a new instance for every test, so server is null only if start never got as
        // far as creating one.
        if (server != null) server.console("stop");
    }

    @Test
    void enablesAndCreatesNinePagesOnceOnJoin() throws Exception {
        start();
        assertTrue(log.contains("[PlayerVault] Successfully connected to MySQL!"));
        assertTrue(Files.exists(DATA.resolve("config.yml")));
        assertEquals(0, rows(COUNT, "Alice"));
        String replies = run("join Alice", "Alice /enderchest", "Alice /mpec Bob");
        // Split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // refusal: "a X b X" gives 3 pieces, 2 refusals.
        assertEquals(2, replies.split(NO_PERMISSION, -1).length - 1);
        assertEquals(9, rows(COUNT, "Alice"));
        run("quit Alice", "join Alice");
        assertEquals(9, rows(COUNT, "Alice"));
    }

    @Test
    void ownCommandOpensPageOneOnceRowsExist() throws Exception {
        start();
        assertTrue(run("join Alice", "Alice /enderchest").contains("[Alice] §8[§5Enderchest§8] §c" + NO_PERMISSION));
        rows("DELETE FROM multipage_enderchest", "Alice");
        assertTrue(run("perm Alice mpenderchest.own", "Alice /enderchest", "Alice look").contains("Alice sees Crafting"));
        // Right after the command nothing is open; after 25 ticks, 1250 ms at 50 ms a tick, page 1
        // is open.
        assertTrue(run("wait 25", "Alice look").contains("Alice sees §5Enderchest §7Page 1"));
    }

    @Test
    void pageButtonsSaveThePageAndOpenAnother() throws Exception {
        start("'&fPage &5%page%'", "'&eP%page%'");
        run("join Alice", "op Alice", "Alice /enderchest", "Alice click 0 DIAMOND", "Alice click 46");
        String page2 = run("Alice look");
        // On page 2, page 1's button in slot 45 is lime and page 2's in slot 46 black.
        assertTrue(page2.contains("sees §5Enderchest §7Page 2\n  45: LIME_SHULKER_BOX x1 \"§eP1\"\n  46: BLACK_SHULKER_BOX x1 \"§eP2\""));
        assertTrue(run("Alice click 45", "Alice look").contains("0: DIAMOND x1"));
    }

    @Test
    void lockPanesStayUntilThePagePermissionIsGranted() throws Exception {
        start();
        run("join Alice", "perm Alice mpenderchest.own", "perm Alice mpenderchest.page.2", "Alice /enderchest", "Alice click 0 DIAMOND");
        // Without mpenderchest.page.1 the 45 storage slots, merged by look into 0-44, hold the
        // lock pane, so the click on slot 0 did not place the diamond.
        assertTrue(run("Alice look").contains("0-44: LIGHT_GRAY_STAINED_GLASS_PANE x1 \"§7Page 1 is locked\"\n  45"));
        assertFalse(run("Alice click 46", "Alice look").contains("locked"));
        assertFalse(run("perm Alice mpenderchest.page.1", "Alice close", "Alice /enderchest", "Alice look").contains("locked"));
    }

    @Test
    void closingSavesThePageAcrossARestart() throws Exception {
        start();
        run("join Alice", "op Alice", "Alice /enderchest", "Alice click 3 STONE 5", "Alice close");
        restart();
        assertTrue(run("join Alice", "op Alice", "Alice /enderchest", "Alice look").contains("3: STONE x5"));
    }

    @Test
    void enderChestBlocksOpenTheChestWhenEnabled() throws Exception {
        start();
        assertTrue(run("join Alice", "op Alice", "Alice use CHEST", "Alice look").contains("Alice sees Crafting"));
        assertTrue(run("Alice use ENDER_CHEST", "Alice look").contains("Alice sees §5Enderchest §7Page 1"));
        start("Enabled: true", "Enabled: false");
        assertTrue(run("join Alice", "op Alice", "Alice use ENDER_CHEST", "Alice look").contains("Alice sees Crafting"));
    }

    @Test
    void anotherPlayersChestSavesToItsOwner() throws Exception {
        start();
        // Bob and Carol join once so their pages exist; with Alice viewing both, Bob's (no rights)
        // shows locks and Carol's (op) does not, so the locks follow the owner.
        run("join Bob", "quit Bob", "op Carol", "join Carol", "quit Carol", "join Alice", "perm Alice mpenderchest.own");
        assertTrue(run("Alice /enderchest Bob").contains(NO_PERMISSION));
        run("perm Alice mpenderchest.other");
        assertTrue(run("Alice /enderchest Nobody").contains("§cNobody has no stored ender chest."));
        assertTrue(run("Alice /enderchest Alice", "Alice look").contains("sees §5Enderchest §7Page 1"));
        assertTrue(run("Alice /enderchest Bob", "Alice look").contains("0-44: LIGHT_GRAY_STAINED_GLASS_PANE x1 \"§7Page 1 is locked\""));
        run("Alice /enderchest Carol", "Alice click 0 DIAMOND", "Alice click 45", "Alice click 46", "Alice click 0 STONE", "Alice close");
        assertTrue(run("Alice /enderchest Carol", "Alice look").contains("sees §5Other Enderchest §7Page 1\n  0: DIAMOND"));
        assertTrue(run("Alice click 46", "Alice look").contains("0: STONE"));
        // (?s) lets . match line ends, so neither item may appear anywhere in Alice's own chest.
        assertFalse(run("Alice /enderchest", "Alice look").matches("(?s).*(DIAMOND|STONE).*"));
    }

    @Test
    void adminCommandOpensAnotherPlayersChest() throws Exception {
        start();
        run("join Bob", "op Bob", "join Alice", "perm Alice mpenderchest.other", "Bob /enderchest", "Bob click 47", "Bob click 0 DIAMOND");
        assertTrue(run("Alice /mpec Bob", "Alice look").contains("sees §5Other Enderchest §7Page 1"));
        assertFalse(run("Bob close", "Bob /enderchest", "Bob look").contains("DIAMOND"));
        assertTrue(run("Bob click 47", "Bob look").contains("0: DIAMOND"));
    }

    @Test
    void consoleCommandsDoNothing() throws Exception {
        start();
        // join prints nothing and the console gets no reply to either command, so the whole output
        // is empty.
        assertEquals("", run("join Bob", "/enderchest Bob", "/mpec"));
    }

    @Test
    void stopClosesAndSavesEveryOpenPage() throws Exception {
        start();
        run("op Bob", "join Bob", "quit Bob", "join Alice", "op Alice", "join Carol", "op Carol", "Alice /enderchest",
                "Alice click 0 DIAMOND", "Carol /enderchest Bob", "Carol click 0 STONE");
        server.console("stop");
        assertEquals("Crafting", Bukkit.getPlayer("Alice").getOpenInventory().getTitle());
        assertEquals("Crafting", Bukkit.getPlayer("Carol").getOpenInventory().getTitle());
        // A new server over the same table; the DIAMOND on Alice's page and the STONE on Bob's
        // show that the stop saved both.
        server = new Server(PLUGINS);
        assertTrue(run("join Alice", "op Alice", "Alice /enderchest", "Alice look").contains("0: DIAMOND"));
        assertTrue(run("Alice /enderchest Bob", "Alice look").contains("0: STONE"));
    }

    @Test
    void unreachableDatabaseIsLoggedAndTheServerRunsOn() throws Exception {
        start("Port: 3306", "Port: 1");
        // Port 1 makes the connection fail; the failure is only logged.
        assertTrue(log.contains("[PlayerVault] Failed while connecting to MySQL!"));
        assertTrue(run("join Alice", "Alice /enderchest").contains(NO_PERMISSION));
    }
}
