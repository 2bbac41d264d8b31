/*
 * Speeds up leaf removal after a tree loses its last log. When a configured log block is broken, a
 * breadth-first search checks whether other logs are still connected. If none are, a second search
 * collects the nearby leaves reachable through logs and leaves. A repeating Bukkit task removes
 * those leaves in shuffled waves, and each removed leaf can roll for a sapling, a stick and, on
 * oak, an apple. All tunables live in fields filled by updateConfig, which the constructor calls
 * and which can be re-run on reload; running tasks read those fields on every wave.
 */
package dlr.delarosaplay.rapidleaves;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class TreeBreakListener implements Listener {
    
    private final RapidLeaves plugin;
    private Set<Material> logTypes;
    private Set<Material> leafTypes;
    /**
     * These are ticks before the first decay wave and between waves. Both are passed to the
     * scheduler when a task starts, so a reload does not change tasks already running.
     */
    private int leafDecayDelay;
    private int leafDecayInterval;
    /**
     * This is the Euclidean distance limit, measured from the broken block, and it applies to both
     * the log search and the leaf search.
     */
    private int maxLeafSearchRadius;
    /**
     * This is the number of shuffled list entries handled per wave, including entries whose block
     * is no longer a leaf.
     */
    private int maxLeavesPerWave;
    private boolean enableLeafDrops;
    private boolean pluginEnabled;
    /**
     * The multipliers scale the base chances. For example, a sapling rate of 2.0 turns the 5% base
     * into 10%, and any product of 1 or more makes the drop certain.
     */
    private double saplingDropRate;
    private double stickDropRate;
    private double appleDropRate;
    private double specialDropRate;
    
    // Direcciones para buscar conectividad entre bloques
    private final BlockFace[] searchDirections = {
        BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH,
        BlockFace.EAST, BlockFace.WEST, BlockFace.NORTH_EAST, BlockFace.NORTH_WEST,
        BlockFace.SOUTH_EAST, BlockFace.SOUTH_WEST
    };
    
    /**
     * Loading the config here means both material sets exist before the first event arrives.
     */
    public TreeBreakListener(RapidLeaves plugin) {
        this.plugin = plugin;
        updateConfig();
    }
    
    /**
     * Every setting is rebuilt from the current config, and the default shown is used when a key
     * is absent.
     */
    public void updateConfig() {
        FileConfiguration config = plugin.getConfig();
        this.leafDecayDelay = config.getInt("leaf-decay-delay", 40);
        this.leafDecayInterval = config.getInt("leaf-decay-interval", 5);
        this.maxLeafSearchRadius = config.getInt("max-leaf-search-radius", 10);
        this.maxLeavesPerWave = config.getInt("max-leaves-per-wave", 20);
        this.enableLeafDrops = config.getBoolean("enable-leaf-drops", true);
        this.pluginEnabled = config.getBoolean("enabled", true);
        
        // Cargar multiplicadores de drops
        this.saplingDropRate = config.getDouble("drop-multipliers.sapling-drop-rate", 1.0);
        this.stickDropRate = config.getDouble("drop-multipliers.stick-drop-rate", 1.0);
        this.appleDropRate = config.getDouble("drop-multipliers.apple-drop-rate", 1.0);
        this.specialDropRate = config.getDouble("drop-multipliers.special-drop-rate", 1.0);
        
        // Cargar tipos de logs configurables
        this.logTypes = new HashSet<>();
        // Names must match Material constants exactly. Unknown ones are logged and skipped, and an
        // empty list leaves the set empty, so no break is ever handled.
        List<String> configLogTypes = config.getStringList("log-types");
        for (String logType : configLogTypes) {
            try {
                logTypes.add(Material.valueOf(logType));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Tipo de tronco no válido: " + logType);
            }
        }
        
        // Cargar tipos de hojas configurables
        this.leafTypes = new HashSet<>();
        // An empty leaf set means every search finds nothing and no decay is scheduled.
        List<String> configLeafTypes = config.getStringList("leaf-types");
        for (String leafType : configLeafTypes) {
            try {
                leafTypes.add(Material.valueOf(leafType));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Tipo de hoja no válido: " + leafType);
            }
        }
    }
    
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // A break already cancelled by another handler is ignored, so no decay starts for a log
        // that stays.
        if (!pluginEnabled || event.isCancelled()) return;
        
        Block brokenBlock = event.getBlock();
        
        if (!logTypes.contains(brokenBlock.getType())) {
            return;
        }
        
        // The event fires before the block is removed, so the broken log is still counted. A
        // result of 1 means no other log is reachable within the radius.
        Set<Location> treeLogs = findConnectedLogs(brokenBlock.getLocation());
        
        if (treeLogs.size() <= 1) {
            // Buscar hojas conectadas al tronco
            Set<Location> connectedLeaves = findConnectedLeaves(brokenBlock.getLocation());
            
            if (!connectedLeaves.isEmpty()) {
                scheduleLeafDecay(connectedLeaves);
            }
        }
    }
    
    /**
     * Encuentra todos los troncos conectados a la ubicación inicial
     */
    private Set<Location> findConnectedLogs(Location startLocation) {
        // This is a breadth-first flood fill over log blocks; non-log blocks are marked checked
        // but not expanded. The 100-log cap is tested before each poll, so the search stops once
        // 100 logs are found.
        Set<Location> foundLogs = new HashSet<>();
        Queue<Location> toCheck = new LinkedList<>();
        Set<Location> checked = new HashSet<>();
        
        toCheck.add(startLocation);
        
        while (!toCheck.isEmpty() && foundLogs.size() < 100) {
            Location current = toCheck.poll();
            
            // A location can be queued several times before it is first polled, so duplicates are
            // skipped here.
            if (checked.contains(current)) continue;
            checked.add(current);
            
            Block block = current.getBlock();
            
            if (logTypes.contains(block.getType())) {
                foundLogs.add(current);
                
                // Buscar en todas las direcciones
                for (BlockFace face : searchDirections) {
                    // The ten faces cover the six orthogonal neighbours plus the four horizontal
                    // diagonals, so logs touching only along a vertical diagonal are not linked.
                    Location adjacent = current.getBlock().getRelative(face).getLocation();
                    // Distance is measured from the start, not from the current log. With radius
                    // 10, a block at offset (6, 8, 0) is exactly 10 away and still queued, while
                    // (6, 8, 1) is not.
                    if (!checked.contains(adjacent) && 
                        startLocation.distance(adjacent) <= maxLeafSearchRadius) {
                        toCheck.add(adjacent);
                    }
                }
            }
        }
        
        return foundLogs;
    }
    
    /**
     * Encuentra todas las hojas conectadas a los troncos del árbol
     */
    private Set<Location> findConnectedLeaves(Location treeLocation) {
        // This works like the log search, but it collects leaves and expands through both logs and
        // leaves. Logs are traversed but never returned, and the loop stops once 500 leaves are
        // found.
        Set<Location> foundLeaves = new HashSet<>();
        Queue<Location> toCheck = new LinkedList<>();
        Set<Location> checked = new HashSet<>();
        
        toCheck.add(treeLocation);
        
        while (!toCheck.isEmpty() && foundLeaves.size() < 500) {
            Location current = toCheck.poll();
            
            if (checked.contains(current)) continue;
            checked.add(current);
            
            Block block = current.getBlock();
            
            // Agregar hojas encontradas
            if (leafTypes.contains(block.getType())) {
                foundLeaves.add(current);
            }
            
            // Continuar buscando en troncos y hojas
            if (logTypes.contains(block.getType()) || leafTypes.contains(block.getType())) {
                // Any other block type, including air, ends the path, so leaves separated by a gap
                // are not collected.
                for (BlockFace face : searchDirections) {
                    Location adjacent = current.getBlock().getRelative(face).getLocation();
                    if (!checked.contains(adjacent) && 
                        treeLocation.distance(adjacent) <= maxLeafSearchRadius) {
                        toCheck.add(adjacent);
                    }
                }
            }
        }
        
        return foundLeaves;
    }
    
    /**
     * Programa la eliminación progresiva de las hojas con drops personalizados
     */
    private void scheduleLeafDecay(Set<Location> leaves) {
        // Shuffling spreads each wave across the canopy instead of following the search order.
        List<Location> leavesList = new ArrayList<>(leaves);
        Collections.shuffle(leavesList);
        
        new BukkitRunnable() {
            // This is the position in the shuffled list; it is kept across runs so each wave
            // resumes where the previous one stopped.
            private int currentIndex = 0;
            
            @Override
            public void run() {
                int processed = 0;
                
                // With the defaults, 45 leaves at 20 per wave are handled at ticks 40, 45 and 50
                // after scheduling, in batches of 20, 20 and 5.
                while (currentIndex < leavesList.size() && processed < maxLeavesPerWave) {
                    Location leafLocation = leavesList.get(currentIndex);
                    Block leafBlock = leafLocation.getBlock();
                    
                    // The type is checked again because the block may have been broken or replaced
                    // since the search.
                    if (leafTypes.contains(leafBlock.getType())) {
                        // Generar drops personalizados
                        if (enableLeafDrops) {
                            // Drops are generated before the block becomes air, because
                            // generateCustomDrops reads the block's current type.
                            Collection<org.bukkit.inventory.ItemStack> drops = generateCustomDrops(leafBlock);
                            leafBlock.setType(Material.AIR);
                            
                            // Spawnear los drops
                            for (org.bukkit.inventory.ItemStack drop : drops) {
                                if (drop != null && drop.getAmount() > 0) {
                                    leafLocation.getWorld().dropItemNaturally(leafLocation, drop);
                                }
                            }
                        } else {
                            leafBlock.setType(Material.AIR);
                        }
                    }
                    
                    currentIndex++;
                    processed++;
                }
                
                // Once the list is exhausted, the timer is cancelled so it stops firing.
                if (currentIndex >= leavesList.size()) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, leafDecayDelay, leafDecayInterval);
    }
    
    /**
     * Genera drops personalizados para las hojas según el tipo
     */
    private Collection<org.bukkit.inventory.ItemStack> generateCustomDrops(Block leafBlock) {
        // Each drop is rolled independently, so one leaf can yield a sapling, a stick and an apple
        // together, or nothing at all.
        List<org.bukkit.inventory.ItemStack> drops = new ArrayList<>();
        Material leafType = leafBlock.getType();
        Random random = new Random();
        
        // Probabilidades base por tipo de hoja (estas se multiplicarán por los multiplicadores)
        double baseSaplingChance = getBaseSaplingChance(leafType);
        double baseStickChance = getBaseStickChance(leafType);
        
        // Aplicar multiplicadores a las probabilidades
        double finalSaplingChance = baseSaplingChance * saplingDropRate;
        double finalStickChance = baseStickChance * stickDropRate;
        
        // Generar sapling
        if (random.nextDouble() < finalSaplingChance) {
            Material saplingType = getSaplingType(leafType);
            // Leaf types with no sapling mapping still roll the chance but drop nothing.
            if (saplingType != null) {
                drops.add(new org.bukkit.inventory.ItemStack(saplingType, 1));
            }
        }
        
        // Generar stick
        if (random.nextDouble() < finalStickChance) {
            drops.add(new org.bukkit.inventory.ItemStack(Material.STICK, 1));
        }
        
        // Drops especiales
        generateSpecialDrops(leafType, drops, random);
        
        return drops;
    }
    
    /**
     * Obtiene la probabilidad base de sapling según el tipo de hoja
     */
    private double getBaseSaplingChance(Material leafType) {
        // Only jungle leaves differ, at half the usual chance. Every other type, including
        // unlisted ones, gets 0.05.
        return switch (leafType) {
            case OAK_LEAVES, BIRCH_LEAVES, SPRUCE_LEAVES, ACACIA_LEAVES, CHERRY_LEAVES -> 0.05; // 5%
            case JUNGLE_LEAVES -> 0.025; // 2.5%
            case DARK_OAK_LEAVES -> 0.05; // 5%
            case MANGROVE_LEAVES -> 0.05; // 5%
            case AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES -> 0.05; // 5%
            default -> 0.05; // 5% por defecto
        };
    }
    
    /**
     * Obtiene la probabilidad base de stick según el tipo de hoja
     */
    private double getBaseStickChance(Material leafType) {
        // Every branch yields 0.02, so the stick chance is the same for all leaf types.
        return switch (leafType) {
            case OAK_LEAVES, BIRCH_LEAVES, SPRUCE_LEAVES, ACACIA_LEAVES, CHERRY_LEAVES -> 0.02; // 2%
            case JUNGLE_LEAVES, DARK_OAK_LEAVES, MANGROVE_LEAVES -> 0.02; // 2%
            case AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES -> 0.02; // 2%
            default -> 0.02; // 2% por defecto
        };
    }
    
    /**
     * Obtiene el tipo de sapling correspondiente a las hojas
     */
    private Material getSaplingType(Material leafType) {
        // Mangrove and azalea leaves map to their propagule and azalea bushes. Anything unlisted
        // returns null, which the caller treats as no sapling.
        return switch (leafType) {
            case OAK_LEAVES -> Material.OAK_SAPLING;
            case BIRCH_LEAVES -> Material.BIRCH_SAPLING;
            case SPRUCE_LEAVES -> Material.SPRUCE_SAPLING;
            case ACACIA_LEAVES -> Material.ACACIA_SAPLING;
            case CHERRY_LEAVES -> Material.CHERRY_SAPLING;
            case JUNGLE_LEAVES -> Material.JUNGLE_SAPLING;
            case DARK_OAK_LEAVES -> Material.DARK_OAK_SAPLING;
            case MANGROVE_LEAVES -> Material.MANGROVE_PROPAGULE;
            case AZALEA_LEAVES -> Material.AZALEA;
            case FLOWERING_AZALEA_LEAVES -> Material.FLOWERING_AZALEA;
            default -> null;
        };
    }
    
    /**
     * Genera drops especiales para tipos específicos de hojas
     */
    private void generateSpecialDrops(Material leafType, List<org.bukkit.inventory.ItemStack> drops, Random random) {
        // Drops especiales como manzanas de roble (muy raro)
        if (leafType == Material.OAK_LEAVES) {
            // Only oak leaves roll for an apple; at the default multiplier that is 1 in 200 per
            // leaf.
            double appleChance = 0.005 * appleDropRate; // 0.5% base * multiplicador
            if (random.nextDouble() < appleChance) {
                drops.add(new org.bukkit.inventory.ItemStack(Material.APPLE, 1));
            }
        }
    }
}
