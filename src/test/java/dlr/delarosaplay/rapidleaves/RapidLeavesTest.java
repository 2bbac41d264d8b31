package dlr.delarosaplay.rapidleaves;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Loads the plug-in into the stand-in server, as a server does, and plays a player and the console. */
public class RapidLeavesTest implements Listener {
    /**
     * The usage reply once its &e code has become a section-sign color code.
     */
    private static final String USAGE = "\u00a7eUso: /rapidleaves reload";

    /**
     * JUnit gives each test a new empty folder, so no edit carries over from one test to the next.
     */
    @TempDir
    Path plugins;
    StandInServer server;
    boolean protectedRegion;

    @BeforeEach
    void enable() throws Exception {
        server = new StandInServer(plugins);
        server.registerEvents(this, null);
        server.enablePlugin();
    }

    /** Edits the data folder's config.yml, then reloads it as the console; gives the replies. */
    List<String> edit(String from, String to) throws Exception {
        Path config = plugins.resolve("RapidLeaves/config.yml");
        // A plain text replace: if from is not in the file, it is written back unchanged and the
        // reload sees the old settings.
        Files.writeString(config, Files.readString(config).replace(from, to));
        return server.console("rapidleaves reload");
    }

    /** Another plug-in, heard first, that cancels every break in its protected region. */
    @EventHandler
    public void protect(BlockBreakEvent event) {
        event.setCancelled(protectedRegion);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /** Grows an oak, chops it and runs the clock long enough for any decay; gives the leaves left. */
    int fellOak() {
        server.growTree(0, Material.OAK_LOG, Material.OAK_LEAVES);
        server.chopTree(0);
        ticks(100);
        return server.count(Material.OAK_LEAVES);
    }

    @Test
    void disablingCancelsTheDecay() {
        server.growTree(0, Material.OAK_LOG, Material.OAK_LEAVES);
        server.chopTree(0);
        server.disablePlugin();
        ticks(100);
        // All 49 leaves stand, so the decay the chop scheduled did not run after disabling.
        assertEquals(49, server.count(Material.OAK_LEAVES));
    }

    @Test
    void leavesGoInWavesAfterTheLastLog() {
        server.growTree(0, Material.OAK_LOG, Material.OAK_LEAVES);
        server.breakBlock(server.getBlockAt(0, 0, 0));
        server.breakBlock(server.getBlockAt(0, 1, 0));
        protectedRegion = true;
        // This break is cancelled, so the top log stays and 100 ticks drop no leaf.
        server.breakBlock(server.getBlockAt(0, 2, 0));
        protectedRegion = false;
        ticks(100);
        assertEquals(49, server.count(Material.OAK_LEAVES));
        server.breakBlock(server.getBlockAt(0, 2, 0));
        // Once the last log is gone, the first wave falls on tick 40: 49 leaves stay through tick
        // 39 and 20 go at tick 40.
        ticks(39);
        assertEquals(49, server.count(Material.OAK_LEAVES));
        ticks(1);
        assertEquals(29, server.count(Material.OAK_LEAVES));
        // Later waves come 5 ticks apart: 29 down to 9 at tick 45, the rest by tick 50, leaving no
        // task.
        ticks(4);
        assertEquals(29, server.count(Material.OAK_LEAVES));
        ticks(1);
        assertEquals(9, server.count(Material.OAK_LEAVES));
        ticks(5);
        assertEquals(0, server.count(Material.OAK_LEAVES));
        assertEquals(0, server.pendingTasks());
    }

    @Test
    void eachLeafDropsItsSaplingAStickAndOnOakAnApple() throws Exception {
        // With rate raised to 1000.0, the expected counts have every leaf drop.
        edit("rate: 1.0", "rate: 1000.0");
        server.growTree(0, Material.OAK_LOG, Material.OAK_LEAVES);
        server.growTree(20, Material.BIRCH_LOG, Material.BIRCH_LEAVES);
        server.chopTree(0);
        server.chopTree(20);
        ticks(100);
        // 49 leaves per tree: a sapling of each leaf's kind, a stick from each of the 98, and an
        // apple from each oak leaf.
        assertEquals(Map.of(Material.OAK_SAPLING, 49, Material.BIRCH_SAPLING, 49, Material.STICK, 98, Material.APPLE, 49),
                server.getDrops());
    }

    @Test
    void reloadAppliesTheEditedConfig() throws Exception {
        assertEquals(List.of("\u00a7a[RapidLeaves] Configuraci\u00f3n recargada."), edit("enabled: true", "enabled: false"));
        assertEquals(49, fellOak());
    }

    @Test
    void unknownLogTypeIsLoggedAndSkipped() throws Exception {
        List<LogRecord> warnings = new ArrayList<>();
        // The filter collects each record and, since add returns true, still lets it be logged.
        Logger.getLogger("RapidLeaves").setFilter(warnings::add);
        edit("  - OAK_LOG", "  - ROBLE\n  - OAK_LOG");
        assertEquals(Level.WARNING, warnings.get(0).getLevel());
        assertEquals("Tipo de tronco no válido: ROBLE", warnings.get(0).getMessage());
        // No leaf left means the bad entry was skipped and OAK_LOG still works.
        assertEquals(0, fellOak());
    }

    @Test
    void leafBreaksScheduleNothingAndDropsCanBeTurnedOff() throws Exception {
        server.growTree(0, Material.OAK_LOG, Material.OAK_LEAVES);
        server.breakBlock(server.getBlockAt(1, 2, 0));
        assertEquals(0, server.pendingTasks());
        edit("enable-leaf-drops: true", "enable-leaf-drops: false");
        assertEquals(0, fellOak());
        assertEquals(Map.of(), server.getDrops());
    }

    @Test
    void commandWithoutReloadAnswersTheUsage() {
        assertEquals(List.of(USAGE), server.console("rapidleaves"));
        assertEquals(List.of(USAGE), server.console("rapidleaves borrar"));
    }
}
