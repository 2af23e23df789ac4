// Stand-in for the Minecraft server: a player who keeps and prints the blocks and messages sent to it.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
    /** What this client sees at each position it was sent, keyed by x, y, z. */
    public final Map<List<Integer>, Material> seen = new HashMap<>();
    public final List<String> messages = new ArrayList<>();
    public Location location;
    public boolean online = true;
    private final String name;
    private final UUID id;
    private final Set<String> permissions;

    public StandInPlayer(String name, Location location, Set<String> permissions) {
        this.name = name;
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.permissions = permissions;
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public boolean isOnline() { return online; }

    /**
     * Only the strings listed in the join line count, unlike Bukkit, where operators and
     * permission defaults also grant permissions.
     */
    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    @Override
    public void sendMessage(String message) {
        // Colour codes are stripped here, which Bukkit does not do.
        String text = StandInServer.stripColors(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    @Override
    public void sendBlockChange(Location l, BlockData data) {
        seen.put(List.of(l.getBlockX(), l.getBlockY(), l.getBlockZ()), data.getMaterial());
        System.out.println("[" + name + "] sees " + data.getMaterial() + " at " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ());
    }
}
