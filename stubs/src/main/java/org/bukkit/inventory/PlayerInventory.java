package org.bukkit.inventory;

import java.util.Arrays;

/** Stand-in for a player's inventory: 36 slots, the first of them held in the hand. */
public class PlayerInventory {
	private final ItemStack[] contents = new ItemStack[36];

	/** The live stacks, null for an empty slot. */
	public ItemStack[] getContents() {
		return contents;
	}

	/** Puts each item into the first empty slot; with none left, the item is lost. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int slot = Arrays.asList(contents).indexOf(null);
			if (slot >= 0) {
				contents[slot] = item;
			}
		}
	}
}
