package org.bukkit.event.block;

/** Stand-in for the ways a player can click. */
public enum Action {
	RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
