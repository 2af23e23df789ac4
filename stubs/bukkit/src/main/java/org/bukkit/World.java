// Stand-in for the Bukkit API: a world of blocks.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Block;

public interface World {
    UUID getUID();
    Block getBlockAt(int x, int y, int z);
    Chunk getChunkAt(Location location);
}
