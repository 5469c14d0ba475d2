// Stand-in for the Bukkit API: the materials that the shipped config, the README and the tests name.
package org.bukkit;

public enum Material {
    STONE, LEGACY_STONE, DIRT, COAL, DIAMOND, EMERALD, PLAYER_HEAD
}
