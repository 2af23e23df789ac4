// Stand-in for the Bukkit API: a chunk is loaded.
package org.bukkit.event.world;

public class ChunkLoadEvent {
}
