// Stand-in for the Minecraft server: one world; unset positions are AIR, and a chunk loads when a block is first set in it.
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.world.ChunkLoadEvent;

public class StandInWorld implements World {
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Set<List<Integer>> loadedChunks = new HashSet<>();
    private final StandInServer server;

    public StandInWorld(StandInServer server) { this.server = server; }

    @Override
    public UUID getUID() { return uid; }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new Block() {
            @Override
            public Material getType() { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

            @Override
            public BlockData getBlockData() { return getType().createBlockData(); }

            @Override
            public Location getLocation() { return new Location(StandInWorld.this, x, y, z); }
        };
    }

    @Override
    public Chunk getChunkAt(Location location) {
        // Reports the chunk without loading it, unlike Bukkit, where getChunkAt loads it.
        List<Integer> key = List.of(location.getBlockX() >> 4, location.getBlockZ() >> 4);
        return () -> loadedChunks.contains(key);
    }

    /** Places a block and sends it to every online player. */
    public void set(int x, int y, int z, Material material) {
        blocks.put(List.of(x, y, z), material);
        // Fires a ChunkLoadEvent that names no chunk, unlike Bukkit's.
        if (loadedChunks.add(List.of(x >> 4, z >> 4))) server.callEvent(new ChunkLoadEvent());
        for (StandInPlayer p : server.players.values()) p.sendBlockChange(new Location(this, x, y, z), material.createBlockData());
    }
}
