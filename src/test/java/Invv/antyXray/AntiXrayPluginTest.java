/*
 * Drives AntiXrayPlugin end to end: each test builds a StandInServer over a fresh plugins folder,
 * feeds it console lines, ticks it by hand, then checks the block changes and chat each
 * StandInPlayer received. config.yml is written before the server is built, since the constructor
 * enables the plugin at once. Block checks read what a player was sent, not what the world holds.
 */
package Invv.antyXray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Loads the plugin into the stand-in server through plugin.yml and drives it with console lines. */
class AntiXrayPluginTest {
    /**
     * JUnit gives each test a new directory, and every start call makes its own plugins folder
     * inside it, so two servers in one test get separate configs.
     */
    @TempDir
    Path dir;
    private Path config;

    /** Starts a server whose plugin folder holds the given config.yml, or the default one when it is null. */
    private StandInServer start(String config, String... lines) throws Exception {
        Path plugins = Files.createTempDirectory(dir, "plugins");
        // Must match the name in plugin.yml, which StandInServer uses as the plugin's data folder.
        this.config = plugins.resolve("AntiXrayPlus/config.yml");
        if (config != null) {
            Files.createDirectories(this.config.getParent());
            Files.writeString(this.config, config);
        }
        StandInServer server = new StandInServer(plugins.toFile());
        // No tick runs between lines, so scheduled work waits for the test's own tick calls.
        for (String line : lines) server.run(line);
        return server;
    }

    /**
     * Gives the last material sent to that player at x, y, z, or null if none was sent.
     */
    private static Material sees(StandInServer server, String player, int x, int y, int z) {
        return server.players.get(player).seen.get(List.of(x, y, z));
    }

    private static List<String> messages(StandInServer server, String player) {
        return server.players.get(player).messages;
    }

    @Test
    void enableWritesDefaultConfigAndDisableRestoresTrackedBlocks() throws Exception {
        StandInServer server = start(null, "set 10 64 0 GOLD_ORE", "join Ada", "as Ada antixray");
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(config));
        assertEquals("=== AntiXrayPlus ===", messages(server, "Ada").get(0));
        // by tick 240 the first re-randomization and any ghost it showed are over
        for (int i = 0; i < 240; i++) server.tick();
        assertTrue(sees(server, "Ada", 10, 64, 0) != Material.GOLD_ORE);
        // It is called directly with Ada still online, and must resend her the real ore.
        server.plugin.onDisable();
        assertEquals(Material.GOLD_ORE, sees(server, "Ada", 10, 64, 0));
    }

    @Test
    void moveRevealsNearOresAndMasksFarOnesAsStone() throws Exception {
        // Throttle 0 lets every move through; from x=0 the diamond 3 away is shown as it is, and
        // the gold 10 away is sent as STONE.
        StandInServer server = start("move-throttle-ms: 0\n", "set 3 64 0 DIAMOND_ORE", "set 10 64 0 GOLD_ORE", "join Steve", "move Steve 0 64 0");
        assertEquals(Material.DIAMOND_ORE, sees(server, "Steve", 3, 64, 0));
        assertEquals(Material.STONE, sees(server, "Steve", 10, 64, 0));
        // a revealed ore that falls out of reveal-radius inside the box is masked again
        server.run("move Steve 9 64 0");
        // From x=9 the gold is 1 away and the diamond 6 away, so the default reveal-radius is at
        // least 3 and under 6.
        assertEquals(Material.GOLD_ORE, sees(server, "Steve", 10, 64, 0));
        assertEquals(Material.STONE, sees(server, "Steve", 3, 64, 0));
    }

    @Test
    void moveThrottleSkipsMovesInsideItAndJoinClearsIt() throws Exception {
        StandInServer server = start("move-throttle-ms: 400\n", "set 3 64 0 DIAMOND_ORE", "join Steve", "move Steve 0 64 0");
        // keySet is a live view, so clearing it empties this Steve's map, and any later sends
        // appear in it.
        Set<List<Integer>> seen = server.players.get("Steve").seen.keySet();
        seen.clear();
        // This is within 400 ms of the handled move, so nothing is sent.
        server.run("move Steve 1 64 0");
        assertTrue(seen.isEmpty());
        Thread.sleep(450);
        server.run("move Steve 1 64 0");
        assertFalse(seen.isEmpty());
        // The new Steve has the same UUID, and the test expects his move right after the join to
        // reveal the diamond, so join resets the throttle.
        server.run("join Steve");
        server.run("move Steve 1 64 0");
        assertEquals(Material.DIAMOND_ORE, sees(server, "Steve", 3, 64, 0));
    }

    @Test
    void rerandomizationShowsStoneLikeBlocksOrBriefGhostOres() throws Exception {
        StandInServer server = start("mask-update-ticks: 5\nghost-chance-percent: 0\n", "set 10 64 0 GOLD_ORE", "join Steve");
        for (int i = 0; i < 5; i++) server.tick();
        Set<Material> stoneLike = Set.of(Material.STONE, Material.ANDESITE, Material.DIORITE, Material.GRANITE, Material.TUFF, Material.DEEPSLATE);
        assertTrue(stoneLike.contains(sees(server, "Steve", 10, 64, 0)));

        // With ghosts always on, the real ore shows at tick 5 and is covered again, as
        // COBBLESTONE, 2 ticks later.
        server = start("mask-update-ticks: 5\nghost-chance-percent: 100\nghost-show-ticks: 2\n", "set 10 64 0 GOLD_ORE", "join Steve");
        for (int i = 0; i < 5; i++) server.tick();
        assertEquals(Material.GOLD_ORE, sees(server, "Steve", 10, 64, 0));
        server.tick();
        server.tick();
        assertEquals(Material.COBBLESTONE, sees(server, "Steve", 10, 64, 0));
    }

    @Test
    void oreBreaksReachingThresholdAlertOnlyStaff() throws Exception {
        // STONE is not counted, so Bob's first two breaks give one ore, which is under threshold
        // 2.
        StandInServer server = start("detect:\n  threshold: 2\n", "set 1 64 0 STONE", "set 2 64 0 COAL_ORE", "set 3 64 0 IRON_ORE",
                "join Steve antixray.alert", "join Bob", "break Bob 1 64 0", "break Bob 2 64 0");
        server.tick();
        assertTrue(messages(server, "Steve").isEmpty());
        server.run("break Bob 3 64 0");
        // The iron makes two ores, which reaches the threshold, and the alert arrives on this
        // tick.
        server.tick();
        assertEquals(1, messages(server, "Steve").size());
        assertTrue(messages(server, "Steve").get(0).matches("\\[AntiXray\\] Player Bob \\(.+\\) broke 2 ores within 60 seconds!"));
        // Bob lacks antixray.alert, so he gets no alert.
        assertTrue(messages(server, "Bob").isEmpty());
    }

    @Test
    void helpAndUnknownArgument() throws Exception {
        StandInServer server = start(null, "join Steve", "as Steve antixray", "as Steve antixray nonsense");
        assertEquals(List.of("=== AntiXrayPlus ===", "/antixray reload - przeładuj konfigurację",
                "/antixray stats <gracz> - zobacz statystyki rud gracza", "Nieznana komenda. Użyj: /antixray"), messages(server, "Steve"));
    }

    @Test
    void reloadAppliesChangedConfig() throws Exception {
        StandInServer server = start("detect:\n  threshold: 30\n", "join Ada antixray.admin");
        Files.writeString(config, "detect:\n  threshold: 7\n");
        server.run("as Ada antixray reload");
        server.run("as Ada antixray stats Ada");
        assertEquals(List.of("✅ Config przeładowany!", "📊 Statystyki gracza: Ada", "Rudy wykopane w ostatniej minucie: 0", "Próg alertu: 7"),
                messages(server, "Ada"));
    }

    @Test
    void statsShowsCountThresholdAndWarning() throws Exception {
        // One coal break gives count 1, which meets threshold 1 and adds the warning, so a count
        // equal to the threshold already warns.
        StandInServer server = start("detect:\n  threshold: 1\n", "set 2 64 0 COAL_ORE", "join Ada antixray.admin", "join Bob",
                "as Ada antixray stats Bob", "break Bob 2 64 0", "as Ada antixray stats Bob");
        assertEquals(List.of("📊 Statystyki gracza: Bob", "Rudy wykopane w ostatniej minucie: 0", "Próg alertu: 1",
                "📊 Statystyki gracza: Bob", "Rudy wykopane w ostatniej minucie: 1", "Próg alertu: 1",
                "⚠️ Gracz przekracza próg – możliwy X-Ray!"), messages(server, "Ada"));
    }

    @Test
    void commandsRefuseNonAdminsAndBadTargets() throws Exception {
        // Without antixray.admin, Steve gets the same refusal twice; Ada gets the usage line when
        // she gives no name, and a not-online reply for an unknown name.
        StandInServer server = start(null, "join Steve", "join Ada antixray.admin", "as Steve antixray reload", "as Steve antixray stats Steve",
                "as Ada antixray stats", "as Ada antixray stats Nobody");
        assertEquals(List.of("Nie masz uprawnień!", "Nie masz uprawnień!"), messages(server, "Steve"));
        assertEquals(List.of("Użycie: /antixray stats <gracz>", "Gracz Nobody nie jest online."), messages(server, "Ada"));
    }

    @Test
    void quitRestoresRevealedAndFakedBlocksAndDropsState() throws Exception {
        // From the origin, the diamond 3 away is revealed and then broken; the gold 10 away is
        // masked, then re-randomized by the tick.
        StandInServer server = start("mask-update-ticks: 1\nghost-chance-percent: 0\n", "set 3 64 0 DIAMOND_ORE", "set 10 64 0 GOLD_ORE",
                "join Steve", "move Steve 0 64 0", "break Steve 3 64 0");
        server.tick();
        assertTrue(sees(server, "Steve", 10, 64, 0) != Material.GOLD_ORE);
        var steve = server.players.get("Steve");
        steve.seen.clear();
        server.run("quit Steve");
        // Quit resends the broken spot as AIR, the world's block, since break set it to AIR after
        // the event.
        assertEquals(Material.AIR, steve.seen.get(List.of(3, 64, 0)));
        assertEquals(Material.GOLD_ORE, steve.seen.get(List.of(10, 64, 0)));
        // Steve has left players, but the kept object still gives his UUID for checking the
        // plugin's maps.
        AntiXrayPlugin plugin = (AntiXrayPlugin) server.plugin;
        assertFalse(plugin.revealedBlocks.containsKey(steve.getUniqueId()) || plugin.lastUpdate.containsKey(steve.getUniqueId())
                || plugin.breakTimestamps.containsKey(steve.getUniqueId()));
    }
}
