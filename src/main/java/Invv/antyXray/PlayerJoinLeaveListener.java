/*
 * Clears per-player state around connections. Joining drops the move throttle entry so the first
 * move is processed at once. Quitting restores real blocks and then removes the player's throttle,
 * revealed and break-history entries.
 */
package Invv.antyXray;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerJoinLeaveListener implements Listener {
    private final AntiXrayPlugin plugin;

    public PlayerJoinLeaveListener(AntiXrayPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent ev) {
        // reset the move throttle on join
        plugin.lastUpdate.remove(ev.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent ev) {
        // Must run before revealedBlocks.remove, because it reads that set to know which positions
        // to restore.
        plugin.revertAllForPlayer(ev.getPlayer());
        UUID id = ev.getPlayer().getUniqueId();
        plugin.lastUpdate.remove(id);
        plugin.revealedBlocks.remove(id);
        plugin.breakTimestamps.remove(id);
    }
}
