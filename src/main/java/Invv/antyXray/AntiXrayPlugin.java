/*
 * Hides ore blocks from individual clients by sending per-player fake block changes, while
 * tracking which positions each player sees as real or fake and how many ores each player breaks.
 * onEnable loads config into public fields and registers the listeners and the command, which read
 * and change the shared maps. It also starts two repeating tasks: one trims break timestamps, and
 * one re-randomizes the fake view around every online player. Positions are stored as strings of
 * world UUID and block coordinates joined by colons, built by coordKey and parsed back by
 * revertAllForPlayer. Disabling the plugin, like a player quitting, resends real block data for
 * tracked positions.
 */
package Invv.antyXray;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class AntiXrayPlugin extends JavaPlugin {

    // Ore materials hidden from clients
    public Set<Material> maskedMaterials = EnumSet.of(
            Material.COAL_ORE, Material.IRON_ORE, Material.GOLD_ORE, Material.DIAMOND_ORE,
            Material.EMERALD_ORE, Material.COPPER_ORE, Material.REDSTONE_ORE, Material.LAPIS_ORE,
            Material.DEEPSLATE_COAL_ORE, Material.DEEPSLATE_IRON_ORE, Material.DEEPSLATE_GOLD_ORE,
            Material.DEEPSLATE_DIAMOND_ORE, Material.DEEPSLATE_EMERALD_ORE, Material.DEEPSLATE_COPPER_ORE,
            Material.DEEPSLATE_REDSTONE_ORE, Material.DEEPSLATE_LAPIS_ORE, Material.ANCIENT_DEBRIS
    );

    // Runtime state and tracking
    public Map<UUID, Long> lastUpdate = new ConcurrentHashMap<>();
    /**
     * Per-player coordKey set of positions whose real block data was sent to that player; filled
     * on reveal and emptied by revertAllForPlayer.
     */
    public Map<UUID, Set<String>> revealedBlocks = new ConcurrentHashMap<>();
    /**
     * Per-player coordKey set of positions currently overridden client-side with fake or ghost
     * data, used to restore them on disable or quit.
     */
    public Map<UUID, Set<String>> fakedBlocks = new ConcurrentHashMap<>();
    /**
     * Millisecond times of masked-block breaks per player, oldest first; appended at the tail and
     * trimmed from the head against detectWindowMs, so the size approximates the breaks inside the
     * window.
     */
    public Map<UUID, LinkedList<Long>> breakTimestamps = new ConcurrentHashMap<>();
    public BukkitTask cleanupTask;

    // Config values
    public int revealRadius;
    /**
     * Horizontal half-width of the scanned box; with the fixed vertical span of -8 to 8, a radius
     * of 16 scans 33 * 33 * 17 = 18,513 positions per pass.
     */
    public int maskRadius;
    public long moveThrottleMs;
    public int detectThreshold;
    public long detectWindowMs;
    public long maskUpdateTicks;
    /**
     * Stored as a fraction, so the default of 5.0 percent becomes 0.05 and is compared against
     * rand.nextDouble().
     */
    public double ghostChance;
    public long ghostShowTicks;

    private final Random rand = new Random();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Must run before the timers below, which read maskUpdateTicks and detectWindowMs.
        reloadConfigValues();

        // Register listeners
        getServer().getPluginManager().registerEvents(new PlayerMoveListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockBreakListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerJoinLeaveListener(this), this);
        getServer().getPluginManager().registerEvents(new ChunkListener(this), this);

        // Command executor
        getCommand("antixray").setExecutor(new AntixrayCommand(this));

        // Periodic task: cleanup old timestamps every 30 seconds
        cleanupTask = getServer().getScheduler().runTaskTimer(this, () -> {
            // Runs on the main thread, like the break listener and the stats command that share these
            // lists, every 600 ticks (30 s at 20 ticks per second) and drops timestamps older than
            // detect-window-ms, the same rule the break listener applies.
            long cutoff = System.currentTimeMillis() - detectWindowMs;
            for (Map.Entry<UUID, LinkedList<Long>> e : breakTimestamps.entrySet()) {
                LinkedList<Long> list = e.getValue();
                while (!list.isEmpty() && list.getFirst() < cutoff) list.removeFirst();
            }
        }, 20L * 30L, 20L * 30L);

        // Periodic re-randomization for players near ores (keeps visual noise fresh)
        getServer().getScheduler().runTaskTimer(this, () -> {
            // The period is the maskUpdateTicks value at enable time; a later reload updates the
            // field but not this timer's schedule.
            for (Player p : getServer().getOnlinePlayers()) {
                randomizeHiddenBlocksForPlayer(p);
            }
        }, maskUpdateTicks, maskUpdateTicks);

        getLogger().info("✅ AntiXrayPlus (Invv) successfully enabled!");
    }

    @Override
    public void onDisable() {
        if (cleanupTask != null) cleanupTask.cancel();
        for (Player p : getServer().getOnlinePlayers()) {
            // Sends real blocks back to each online player so the fakes do not stay on their
            // clients after the plugin stops.
            revertAllForPlayer(p);
        }
        getLogger().info("❌ AntiXrayPlus disabled.");
    }

    /**
     * Copies config values into the fields, using the defaults when keys are missing; to see file
     * edits, call it after reloadConfig, as the reload command does.
     */
    public void reloadConfigValues() {
        FileConfiguration cfg = getConfig();
        maskRadius = cfg.getInt("mask-radius", 16);
        revealRadius = cfg.getInt("reveal-radius", 5);
        moveThrottleMs = cfg.getLong("move-throttle-ms", 250);
        detectThreshold = cfg.getInt("detect.threshold", 30);
        detectWindowMs = cfg.getLong("detect.window-ms", 60_000);
        maskUpdateTicks = cfg.getLong("mask-update-ticks", 200); // 10s
        ghostChance = cfg.getDouble("ghost-chance-percent", 5.0) / 100.0; // default 5%
        ghostShowTicks = cfg.getLong("ghost-show-ticks", 40); // default 2s
    }

    // ---------- utility functions ----------
    public boolean isMasked(Material m) { return maskedMaterials.contains(m); }

    /**
     * Example: block 10, -5, 300 gives "<world-uuid>:10:-5:300". UUID text contains hyphens but no
     * colons, so splitting on ':' yields exactly four parts.
     */
    public String coordKey(Location loc) {
        return loc.getWorld().getUID() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }

    private void addFakedBlock(Player p, Location loc) {
        // Concurrent set, so the scheduled ghost task and the scans can add and remove keys
        // without replacing the set.
        fakedBlocks.computeIfAbsent(p.getUniqueId(), k -> Collections.newSetFromMap(new ConcurrentHashMap<>()))
                .add(coordKey(loc));
    }

    private void removeFakedBlock(Player p, Location loc) {
        Set<String> set = fakedBlocks.get(p.getUniqueId());
        if (set != null) set.remove(coordKey(loc));
    }

    /**
     * Sends the current server-side block at each tracked position, then empties both sets but
     * keeps the map entries. It iterates a copy of each set. Keys with the wrong part count,
     * unknown worlds and parse failures are skipped without error.
     */
    public void revertAllForPlayer(Player p) {
        UUID id = p.getUniqueId();
        // revert revealed real blocks
        Set<String> revealed = revealedBlocks.get(id);
        if (revealed != null) {
            for (String key : new HashSet<>(revealed)) {
                String[] parts = key.split(":");
                if (parts.length != 4) continue;
                try {
                    World w = Bukkit.getWorld(UUID.fromString(parts[0]));
                    int x = Integer.parseInt(parts[1]);
                    int y = Integer.parseInt(parts[2]);
                    int z = Integer.parseInt(parts[3]);
                    if (w == null) continue;
                    p.sendBlockChange(new Location(w, x, y, z), w.getBlockAt(x, y, z).getBlockData());
                } catch (Exception ignored) {}
            }
            revealed.clear();
        }

        // revert faked overlays (replace with real block data)
        Set<String> faked = fakedBlocks.get(id);
        if (faked != null) {
            for (String key : new HashSet<>(faked)) {
                String[] parts = key.split(":");
                if (parts.length != 4) continue;
                try {
                    World w = Bukkit.getWorld(UUID.fromString(parts[0]));
                    int x = Integer.parseInt(parts[1]);
                    int y = Integer.parseInt(parts[2]);
                    int z = Integer.parseInt(parts[3]);
                    if (w == null) continue;
                    p.sendBlockChange(new Location(w, x, y, z), w.getBlockAt(x, y, z).getBlockData());
                } catch (Exception ignored) {}
            }
            faked.clear();
        }
    }

    /**
     * Logs the message at once, then defers the chat broadcast to a main-thread task via runTask;
     * only players holding antixray.alert receive it.
     */
    public void alertStaff(String message) {
        String prefix = ChatColor.RED + "[AntiXray] " + ChatColor.GRAY;
        getLogger().warning(message);
        Bukkit.getScheduler().runTask(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("antixray.alert")) p.sendMessage(prefix + message);
            }
        });
    }

    // ----- Main randomization method (public) -----
    public void randomizeHiddenBlocksForPlayer(Player p) {
        // Scans a box around the player. Masked blocks within revealRadius get real data and move
        // from the faked set to the revealed set. Farther ones get either a random stone-like
        // block or, with chance ghostChance, a short real display followed by cobblestone.
        Location loc = p.getLocation();

        // choose fake set from some stone-like blocks for more natural noise
        Material[] fakeMaterials = {
                Material.STONE, Material.ANDESITE, Material.DIORITE, Material.GRANITE,
                Material.TUFF, Material.DEEPSLATE
        };

        for (int dx = -maskRadius; dx <= maskRadius; dx++) {
            for (int dz = -maskRadius; dz <= maskRadius; dz++) {
                for (int dy = -8; dy <= 8; dy++) {
                    Location check = loc.clone().add(dx, dy, dz);
                    // Skips positions in unloaded chunks.
                    if (!check.getChunk().isLoaded()) continue;
                    Block b = check.getBlock();
                    Material mat = b.getType();
                    if (!isMasked(mat)) continue;

                    // If player is close -> reveal the real block
                    double distance = check.distance(loc);
                    // Example with revealRadius 5: an ore at dx 3, dy 0, dz 4 is exactly 5.0 away
                    // and is revealed, while one at dx 4, dz 4 (about 5.66) is masked.
                    if (distance <= revealRadius) {
                        p.sendBlockChange(check, b.getBlockData());
                        revealedBlocks.computeIfAbsent(p.getUniqueId(), k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(coordKey(check));
                        removeFakedBlock(p, check);
                        continue;
                    }

                    // Otherwise we sometimes show "ghost" patterns
                    // With probability ghostChance, the real ore is shown for ghostShowTicks and
                    // then replaced by cobblestone, unless the player has come within
                    // reveal-radius by then.
                    if (rand.nextDouble() < ghostChance) {
                        // briefly display real block (visible ghost)
                        p.sendBlockChange(check, mat.createBlockData());
                        // Recorded as faked before the delayed task runs, so revertAllForPlayer
                        // restores it even if the player quits during the ghost window.
                        addFakedBlock(p, check);

                        // schedule hide (replace with fake) after ghostShowTicks
                        Bukkit.getScheduler().runTaskLater(this, () -> {
                            // Aborts if the player went offline or changed world; the captured
                            // check and b still point at the original position.
                            if (!p.isOnline() || !check.getWorld().equals(p.getLocation().getWorld())) return;
                            // if player still not close -> hide; if they came close or the ore is gone, send
                            // the real block
                            if (!isMasked(b.getType()) || p.getLocation().distance(check) <= revealRadius) {
                                p.sendBlockChange(check, b.getBlockData());
                                revealedBlocks.computeIfAbsent(p.getUniqueId(), k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(coordKey(check));
                                removeFakedBlock(p, check);
                            } else {
                                // replace with fake block material (stone-like)
                                p.sendBlockChange(check, Material.COBBLESTONE.createBlockData());
                                addFakedBlock(p, check);
                            }
                        }, ghostShowTicks);
                    } else {
                        // choose a different fake block at random
                        Material fake = fakeMaterials[rand.nextInt(fakeMaterials.length)];
                        // A fresh random pick on every pass, so the same ore can show as a
                        // different stone type each period.
                        p.sendBlockChange(check, fake.createBlockData());
                        addFakedBlock(p, check);
                    }
                }
            }
        }
    }
}
