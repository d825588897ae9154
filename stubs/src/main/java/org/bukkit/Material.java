package org.bukkit;

/** Stand-in for Bukkit's item types: ender pearls, and stone as any other item. */
public enum Material {
	ENDER_PEARL, STONE
}
