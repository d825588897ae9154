/*
 * Cancels ender pearl teleports for players without the noenderpearl.teleport permission, checking
 * in order: the world on the config list, the WorldGuard global region's blocked-commands flag
 * mentioning "noend", then the regions at the origin and at the destination. The first check that
 * matches cancels the teleport, sends one message and may refund a pearl. The constructor
 * registers the listener with the plugin manager and looks up WorldGuard once, reusing that
 * reference for every event. Config values are read through plugin.config on each event, so a
 * reload applies at once.
 */
package me.talvolia.NoEnderpearl;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;

public class NoEndearpearlPlayerTeleportListener implements Listener {	
	private NoEnderpearl plugin;
	private WorldGuardPlugin wg;
	/**
	 * Players holding this permission skip every check below.
	 */
	private Permission perm = new Permission("noenderpearl.teleport");
	
	public NoEndearpearlPlayerTeleportListener(NoEnderpearl plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.wg = loadWorldGuard();
	}
	
	@EventHandler
	public void onPlayerTeleportEvent(PlayerTeleportEvent event) {
		Player p = event.getPlayer();
		Location from = event.getFrom();
		Location to = event.getTo();
		TeleportCause cause = event.getCause();
		
		if (!p.hasPermission(perm)) {
			if (cause != null && cause == TeleportCause.ENDER_PEARL) {
				World world = p.getWorld();
				if (plugin.config.isBlocked(world.getName())) {
					cancleEvent(p, event);				
					p.sendMessage(ChatColor.DARK_RED + plugin.config.getMsgWorld());
				
				} else if (wg.getRegionManager(world) != null && wg.getRegionManager(world).getRegion("__global__") != null && 
						wg.getRegionManager(world).getRegion("__global__").getFlag(DefaultFlag.BLOCKED_CMDS) != null &&
						wg.getRegionManager(world).getRegion("__global__").getFlag(DefaultFlag.BLOCKED_CMDS).toString().contains("noend")) {
					// The global flag is matched through its string form, so any entry containing
					// "noend" counts, and the world message is used rather than the region one.
					cancleEvent(p, event);
					p.sendMessage(ChatColor.DARK_RED + plugin.config.getMsgWorld());
					
				} else if (wg.getRegionManager(world) != null) {
					// Both ends are checked, so throwing a pearl out of a blocked region is
					// refused as well as throwing one into it; only one message is sent.
					ApplicableRegionSet fromRegions = wg.getRegionManager(world).getApplicableRegions(from);
					ApplicableRegionSet toRegions = wg.getRegionManager(world).getApplicableRegions(to);
					
					if (isBlocked(fromRegions)) {
						cancleEvent(p, event);
						p.sendMessage(ChatColor.DARK_RED + plugin.config.getMsgRegion());
						
					} else if (isBlocked(toRegions)) {
						cancleEvent(p, event);	
						p.sendMessage(ChatColor.DARK_RED + plugin.config.getMsgRegion());
					}
				}
			}
		}
	}
	
	private WorldGuardPlugin loadWorldGuard() {
		Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
		if (plugin != null && plugin instanceof WorldGuardPlugin) {
			return (WorldGuardPlugin) plugin;			
		}
		return null;
	}
	
	/**
	 * Cancelling always goes together with the optional refund, so every blocked throw returns the
	 * pearl when refunds are on.
	 */
	private void cancleEvent(Player p, PlayerTeleportEvent event) {
		event.setCancelled(true);
		addEnderpearl(p);		
	}
	
	/**
	 * Refund order: the held pearl stack if it has fewer than 16, else the first inventory pearl
	 * stack under 16, else a new single pearl. For example, with 16 pearls in hand and 3 in
	 * another slot, that slot becomes 4.
	 */
	private void addEnderpearl(Player p) {
		if(plugin.config.getRefund()) {
			ItemStack pearls = p.getItemInHand();
			if(pearls != null && pearls.getType() == Material.ENDER_PEARL && pearls.getAmount() < 16) {
				pearls.setAmount(pearls.getAmount() + 1);
				
			} else {
				ItemStack[] inv = p.getInventory().getContents();
				for (int i=0; i < inv.length; i++) {					
					if (inv[i] != null && inv[i].getType() == Material.ENDER_PEARL && inv[i].getAmount() < 16) {
						inv[i].setAmount(inv[i].getAmount() + 1);
						// Returning here keeps the refund to exactly one pearl.
						return;
					}
				}				
				// With no stack to top up, the new pearl goes into the hand if nothing is held,
				// otherwise through addItem.
				if (p.getItemInHand() == null) {
					p.setItemInHand(new ItemStack(Material.ENDER_PEARL, 1));
				} else {
					p.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, 1));
				}
			}
		}
	}	
	
	// The first region (after sorting) carrying a blocked-commands flag decides,
	// together with any later regions of the same priority.
	private boolean isBlocked(ApplicableRegionSet regionSet) {
		ArrayList<ProtectedRegion> rgs = new ArrayList<ProtectedRegion>(); 
			for (Iterator<ProtectedRegion> iterator = regionSet.iterator(); iterator.hasNext();) {
				rgs.add(iterator.next());
			}
			
		// Sorting by ProtectedRegion's natural order fixes which flagged region is examined first.
		Collections.sort(rgs);	
		
		for (int i=0; i < rgs.size(); i++) {		

			Set<String> flag = rgs.get(i).getFlag(DefaultFlag.BLOCKED_CMDS);
			if (flag != null) {
				if(flag.contains("/noend")) {
					return true;			
				
				} else {
					// Only regions with the same priority as the first flagged one can still
					// block; e.g. first flagged region priority 10 without "/noend", another
					// priority-10 region with it, and the result is true, while a priority-5
					// region is ignored.
					for (int j=(i+1); j < rgs.size(); j++) {
						Set<String> flag2 = rgs.get(j).getFlag(DefaultFlag.BLOCKED_CMDS);
						if ((rgs.get(i).getPriority() == rgs.get(j).getPriority()) && flag2 != null && flag2.contains("/noend")) {
							return true;
						}
					}
					// Once a flagged region is found without a match, no later region of a
					// different priority is considered.
					return false;
				}		
			}
		}	
		return false;
	}
}
