// Stand-in for the Bukkit API: a connected player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();
    Location getLocation();
    void sendBlockChange(Location location, BlockData data);
    boolean isOnline();
}
