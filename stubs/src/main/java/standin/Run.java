// Stand-in of the Minecraft server: a short run that plays a Spigot/Paper server's part for the plug-in.
package standin;

import java.nio.file.Path;

import org.bukkit.Material;

public class Run {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        StandInServer server = new StandInServer(Path.of("plugins"));
        server.enablePlugin();
        server.growTree(0, Material.OAK_LOG, Material.OAK_LEAVES);
        System.out.println("Hojas del roble: " + server.count(Material.OAK_LEAVES));

        server.chopTree(0);
        // The clock runs only while tasks remain, unlike a server's steady ticks.
        for (int tick = 1; server.pendingTasks() > 0; tick++) {
            int before = server.count(Material.OAK_LEAVES);
            server.tick();
            int left = server.count(Material.OAK_LEAVES);
            if (left < before) {
                System.out.println("Tick " + tick + ": caen " + (before - left) + " hojas, quedan " + left);
            }
        }
        System.out.println("Drops: " + server.getDrops());
        server.console("rapidleaves reload");
        server.console("rapidleaves");
        server.disablePlugin();
    }
}
