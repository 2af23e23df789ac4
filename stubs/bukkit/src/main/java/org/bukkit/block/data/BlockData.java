// Stand-in for the Bukkit API: the data of a block, as sent to a client.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
