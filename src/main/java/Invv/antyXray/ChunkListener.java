/*
 * Listens for chunk load events; the handler body is empty, so loading a chunk changes no masking
 * state.
 */
package Invv.antyXray;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public class ChunkListener implements Listener {
    @SuppressWarnings("unused")
    private final AntiXrayPlugin plugin;
    public ChunkListener(AntiXrayPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent e) {
    }
}
