package org.bukkit.entity;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

/** Stand-in for a player: a world, permissions, and an inventory whose first slot is the hand. */
public class Player extends CommandSender {
	private final World world;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(World world, List<String> permissions) {
		super(permissions);
		this.world = world;
	}

	public boolean hasPermission(Permission permission) {
		return hasPermission(permission.getName());
	}

	public World getWorld() {
		return world;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** null when the hand is empty */
	public ItemStack getItemInHand() {
		return inventory.getContents()[0];
	}

	public void setItemInHand(ItemStack item) {
		inventory.getContents()[0] = item;
	}
}
