package Invv.antyXray;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * On movement, at most once per move-throttle-ms per player, reveals ores within reveal-radius and
 * sends stone for every other masked block in the box.
 */
public class PlayerMoveListener implements Listener {

    private final AntiXrayPlugin plugin;

    public PlayerMoveListener(AntiXrayPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onMove(PlayerMoveEvent ev) {
        Player p = ev.getPlayer();
        UUID id = p.getUniqueId();
        long now = System.currentTimeMillis();
        Long last = plugin.lastUpdate.get(id);

        // With a 250 ms throttle and the last pass at t=1000, moves at 1100 and 1249 are ignored
        // and a move at 1250 runs.
        if (last != null && (now - last) < plugin.moveThrottleMs) return;
        plugin.lastUpdate.put(id, now);

        final Location loc = p.getLocation();

        // Temporary set tracking if previously revealed blocks still within range
        Set<String> seenThisTick = new HashSet<>();

        for (int dx = -plugin.maskRadius; dx <= plugin.maskRadius; dx++) {
            for (int dz = -plugin.maskRadius; dz <= plugin.maskRadius; dz++) {
                // The vertical range is fixed at ±8 blocks regardless of mask-radius.
                for (int dy = -8; dy <= 8; dy++) {
                    Location check = loc.clone().add(dx, dy, dz);
                    Block b = check.getBlock();
                    Material mat = b.getType();

                    if (!plugin.isMasked(mat)) continue;

                    // Euclidean distance, so the reveal area is a sphere inside the square scan
                    // box.
                    if (check.distance(loc) <= plugin.revealRadius) {
                        // reveal real block data
                        p.sendBlockChange(check, b.getBlockData());
                        plugin.revealedBlocks.computeIfAbsent(id, k -> new HashSet<>()).add(plugin.coordKey(check));
                        seenThisTick.add(plugin.coordKey(check));
                    } else {
                        // hide to stone clientside; a block revealed before is no longer tracked, so
                        // its real data is not resent below
                        p.sendBlockChange(check, Material.STONE.createBlockData());
                        Set<String> revealed = plugin.revealedBlocks.get(id);
                        if (revealed != null) revealed.remove(plugin.coordKey(check));
                    }
                }
            }
        }

        Set<String> prev = plugin.revealedBlocks.get(id);
        // Tracked blocks neither revealed nor hidden in this pass get their real data and are dropped,
        // so the set holds only blocks currently in reveal range.
        if (prev != null) {
            for (String key : new HashSet<>(prev)) {
                if (!seenThisTick.contains(key)) {
                    String[] parts = key.split(":");
                    // An unknown world leaves w null and throws, and a malformed key fails to
                    // parse. In either case the key is removed.
                    try {
                        World w = Bukkit.getWorld(UUID.fromString(parts[0]));
                        int x = Integer.parseInt(parts[1]);
                        int y = Integer.parseInt(parts[2]);
                        int z = Integer.parseInt(parts[3]);
                        p.sendBlockChange(new Location(w, x, y, z), w.getBlockAt(x, y, z).getBlockData());
                        prev.remove(key);
                    } catch (Exception ignored) {
                        // cleanup bad entries
                        prev.remove(key);
                    }
                }
            }
        }
    }
}
