// Stand-in for the Bukkit API: the block types the plugin names.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, COBBLESTONE, ANDESITE, DIORITE, GRANITE, TUFF, DEEPSLATE, ANCIENT_DEBRIS,
    COAL_ORE, IRON_ORE, GOLD_ORE, DIAMOND_ORE, EMERALD_ORE, COPPER_ORE, REDSTONE_ORE, LAPIS_ORE,
    DEEPSLATE_COAL_ORE, DEEPSLATE_IRON_ORE, DEEPSLATE_GOLD_ORE, DEEPSLATE_DIAMOND_ORE, DEEPSLATE_EMERALD_ORE,
    DEEPSLATE_COPPER_ORE, DEEPSLATE_REDSTONE_ORE, DEEPSLATE_LAPIS_ORE;

    public BlockData createBlockData() { return () -> this; }
}
