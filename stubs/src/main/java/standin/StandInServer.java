// Stand-in of the Minecraft server: loads the plug-in that plugin.yml names; one world, events, a clock, the console.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, World {
    /** The server whose plug-in is being created: JavaPlugin's constructor takes it from here. */
    public static StandInServer loading;

    private final Path pluginsFolder;
    private final Map<Location, Material> blocks = new HashMap<>();
    private final Map<Material, Integer> drops = new TreeMap<>();
    private final List<Consumer<BlockBreakEvent>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    /** The commands that plugin.yml declares, with the executor that the plug-in set. */
    private final Map<String, CommandExecutor> executors = new HashMap<>();
    private long currentTick;
    private String pluginName;
    private JavaPlugin plugin;

    public StandInServer(Path pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public static StandInServer of(Plugin plugin) {
        return (StandInServer) ((JavaPlugin) plugin).getServer();
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    public void enablePlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        pluginName = (String) description.get("name");
        if (description.get("commands") instanceof Map<?, ?> commands) {
            commands.keySet().forEach(name -> executors.put((String) name, null));
        }
        loading = this;
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    /** Disables the plug-in and drops its listeners, as a server does on shutdown. */
    public void disablePlugin() {
        // Unlike Bukkit, the plug-in's scheduled tasks are not cancelled here, so onDisable must
        // do it.
        plugin.onDisable();
        handlers.clear();
    }

    public String getPluginName() {
        return pluginName;
    }

    public File getDataFolder() {
        return pluginsFolder.resolve(pluginName).toFile();
    }

    public PluginCommand getCommand(String name, Plugin owner) {
        return executors.containsKey(name) ? new PluginCommand(name, owner) { } : null;
    }

    public void setExecutor(String name, CommandExecutor executor) {
        executors.put(name, executor);
    }

    /** Runs a command line as the console, shows the replies and returns them. */
    public List<String> console(String line) {
        String[] words = line.trim().split("\\s+");
        List<String> replies = new ArrayList<>();
        CommandSender console = message -> {
            replies.add(message);
            System.out.println("> " + message.replaceAll("\u00a7.", ""));
        };
        // An undeclared command throws here, where a server answers unknown command; a false
        // return is ignored, so plugin.yml's usage never shows.
        executors.get(words[0]).onCommand(console, getCommand(words[0], plugin), words[0], Arrays.copyOfRange(words, 1, words.length));
        return replies;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Priority and ignoreCancelled are not read, unlike Bukkit; handlers run in registration
        // order.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                // BlockBreakEvent is the only event there is.
                handlers.add(event -> {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }
    }

    /** A player breaks the block: the listeners hear it while it stands, then it turns to AIR unless one cancelled it. */
    public void breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block);
        handlers.forEach(handler -> handler.accept(event));
        if (!event.isCancelled()) {
            block.setType(Material.AIR);
        }
    }

    /** Runs at tick next[0], then every period ticks. */
    private record Task(Plugin owner, Runnable runnable, long period, long[] next) implements BukkitTask {
    }

    public BukkitTask schedule(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task(owner, runnable, period, new long[] {currentTick + delay});
        tasks.add(task);
        return task;
    }

    public void cancel(Runnable runnable) {
        tasks.removeIf(task -> task.runnable == runnable);
    }

    @Override
    public void cancelTasks(Plugin owner) {
        tasks.removeIf(task -> task.owner == owner);
    }

    /** Advances the clock one tick and runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (tasks.contains(task) && task.next[0] <= currentTick) {
                task.next[0] += task.period;
                task.runnable.run();
            }
        }
    }

    public int pendingTasks() {
        return tasks.size();
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    /** Grows a tree: a trunk of three logs at (x, 0..2, 0) under a 5x5 canopy of 49 leaves, two blocks high. */
    public void growTree(int x, Material log, Material leaves) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int y = 2; y <= 3; y++) {
                for (int z = -2; z <= 2; z++) {
                    getBlockAt(x + dx, y, z).setType(leaves);
                }
            }
        }
        for (int y = 0; y < 3; y++) {
            getBlockAt(x, y, 0).setType(log);
        }
    }

    /** A player chops the tree that growTree(x, ...) grew, from the bottom log up. */
    public void chopTree(int x) {
        for (int y = 0; y < 3; y++) {
            breakBlock(getBlockAt(x, y, 0));
        }
    }

    public int count(Material type) {
        return Collections.frequency(blocks.values(), type);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack stack) {
        drops.merge(stack.getType(), stack.getAmount(), Integer::sum);
        return new Item() { };
    }

    /** What dropped so far, counted by material. */
    public Map<Material, Integer> getDrops() {
        return drops;
    }

    /** A block of the world: AIR where nothing was placed. */
    private record StandInBlock(StandInServer world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            return world.blocks.getOrDefault(getLocation(), Material.AIR);
        }

        @Override
        public void setType(Material type) {
            world.blocks.put(getLocation(), type);
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }

        /** The offset of a face follows its name: EAST +x, WEST -x, UP +y, DOWN -y, SOUTH +z, NORTH -z. */
        @Override
        public Block getRelative(BlockFace face) {
            String name = face.name();
            return world.getBlockAt(x + (name.contains("EAST") ? 1 : name.contains("WEST") ? -1 : 0),
                    y + (face == BlockFace.UP ? 1 : face == BlockFace.DOWN ? -1 : 0),
                    z + (name.contains("SOUTH") ? 1 : name.contains("NORTH") ? -1 : 0));
        }
    }
}
