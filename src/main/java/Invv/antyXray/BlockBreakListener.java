/*
 * Reacts to every block break. When the broken block is a masked ore, it sends the real block to
 * the breaker, records the position as revealed, and appends a timestamp to that player's sliding
 * window. Reaching detectThreshold breaks within detectWindowMs triggers a staff alert.
 */
package Invv.antyXray;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreakListener implements Listener {
    private final AntiXrayPlugin plugin;
    public BlockBreakListener(AntiXrayPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onBreak(BlockBreakEvent ev) {
        Block b = ev.getBlock();
        Player p = ev.getPlayer();
        // The type is read while the event is being handled, so the ore is still present and its
        // real data can be sent.
        Material mat = b.getType();

        // When breaking a masked block, send the real block data to the player
        if (plugin.isMasked(mat)) {
            p.sendBlockChange(b.getLocation(), b.getBlockData());
            plugin.revealedBlocks.computeIfAbsent(p.getUniqueId(), k -> new HashSet<>()).add(plugin.coordKey(b.getLocation()));
        }

        // record ore breaks
        if (plugin.isMasked(mat)) {
            UUID id = p.getUniqueId();
            long now = System.currentTimeMillis();
            LinkedList<Long> list = plugin.breakTimestamps.computeIfAbsent(id, k -> new LinkedList<>());
            list.addLast(now);
            // remove older than detect window
            long cutoff = now - plugin.detectWindowMs;
            while (!list.isEmpty() && list.getFirst() < cutoff) list.removeFirst();

            // Example with a threshold of 30 and a 60000 ms window: the 30th ore break within 60
            // seconds alerts, and every further break that keeps the count at 30 or more alerts
            // again.
            if (list.size() >= plugin.detectThreshold) {
                String msg = String.format("Player %s (%s) broke %d ores within %d seconds!",
                        p.getName(), id, list.size(), plugin.detectWindowMs / 1000);
                plugin.alertStaff(msg);
            }
        }
    }
}
