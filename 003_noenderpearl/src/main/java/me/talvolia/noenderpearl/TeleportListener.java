/*
 * Cancels ender pearl teleports for players without noenderpearl.teleport and may give the pearl
 * back. The checks run in order: the configured blocked-world list, then a "noend" entry in the
 * world's __global__ region, then the WorldGuard regions at the origin and at the destination. The
 * first check that matches cancels the event, sends its message and returns. The refund setting
 * decides whether addEnderpearl puts a pearl back.
 */
package me.talvolia.noenderpearl;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;

public class TeleportListener implements Listener {
	
	private static final Permission TELEPORT = new Permission("noenderpearl.teleport");
	
	private NoEnderpearl plugin;
	/**
	 * Fetched once, when the listener is constructed.
	 */
	private WorldGuardPlugin wg;
	
	public TeleportListener(NoEnderpearl plugin) {
		this.plugin = plugin;
		this.wg = NoEnderpearl.getWorldGuard();
	}
	
	@EventHandler
	public void onPlayerTeleportEvent(PlayerTeleportEvent event) {
		Player p = event.getPlayer();
		Location from = event.getFrom();
        Location to = event.getTo();
        PlayerTeleportEvent.TeleportCause cause = event.getCause();
        if (!p.hasPermission(TELEPORT) && cause != null && cause == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
			
			/*
			 * Check if World "world" is blocked in Configuration
			 */
			World world = p.getWorld();
			// Uses the player's current world, so the list is checked against the world the pearl
			// is thrown in.
			if (plugin.config.isBlocked(world.getName())) {
				cancleEvent(p, event);
				p.sendMessage(ChatColor.DARK_RED + plugin.config.getMsgWorld());
				return;
			}
			
			/*
			 * Check if global World region from the /noend command of "world" is set
			 */
			if (wg.getRegionManager(world)!=null && wg.getRegionManager(world).getRegion("__global__")!=null && wg.getRegionManager(world).getRegion("__global__").getFlag(DefaultFlag.BLOCKED_CMDS)!=null && wg.getRegionManager(world).getRegion("__global__").getFlag(DefaultFlag.BLOCKED_CMDS).toString().contains("noend")) {
				// Reached when the __global__ region's blocked-commands set, rendered as a string,
				// contains "noend" anywhere; the world message is sent.
				cancleEvent(p, event);
				p.sendMessage(ChatColor.DARK_RED + plugin.config.getMsgWorld());
				return;
			}
			/*
			 * Check for overlapping regions with disabled Ender Pearl use, where the world has region protection
			 */
			if (wg.getRegionManager(world) == null) {
				// Worlds without a WorldGuard region manager are never blocked by regions.
				return;
			}
			// Both ends are checked; the origin is tested first, and either one sends the region
			// message.
			ApplicableRegionSet fromRegions = wg.getRegionManager(world).getApplicableRegions(from);
			ApplicableRegionSet toRegions = wg.getRegionManager(world).getApplicableRegions(to);
			if (isBlocked(fromRegions)) {
				cancleEvent(p, event);
				p.sendMessage(ChatColor.DARK_RED + plugin.config.getMsgRegion());
				return;
			} else if (isBlocked(toRegions)) {
				cancleEvent(p, event);
				p.sendMessage(ChatColor.DARK_RED + plugin.config.getMsgRegion());
				return;
			}
		}
	}
	
	/**
	 * Cancels first, then attempts the refund.
	 */
	private void cancleEvent(Player p, PlayerTeleportEvent event) {
		event.setCancelled(true);
		addEnderpearl(p);
	}
	
	private void addEnderpearl(Player p) {
		if (plugin.config.getRefund()) {
			ItemStack pearls = p.getItemInHand();
			// A pearl stack in hand below 16, the pearl stack limit, gains one; for example, 15
			// becomes 16.
			if (pearls != null && pearls.getType() == Material.ENDER_PEARL && pearls.getAmount() < 16) {
				pearls.setAmount(pearls.getAmount()+1);
			} else {
				// Otherwise the first inventory pearl stack below 16 gains one, and the method
				// returns.
				ItemStack inv[] = p.getInventory().getContents();
				for (int i=0; i<inv.length; i++) {
					if (inv[i] != null && inv[i].getType() == Material.ENDER_PEARL && inv[i].getAmount()<16) {
						inv[i].setAmount(inv[i].getAmount()+1);
						return;
					}
				}				
				// With no stack to grow, the pearl goes into an empty hand or is added to the
				// inventory.
				if (p.getItemInHand() == null) {
					p.setItemInHand(new ItemStack(Material.ENDER_PEARL, 1));
				} else {
					p.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, 1));
				}
			}
		}
	}
	
	/**
	 * Copies the regions and sorts them by ProtectedRegion's natural ordering. Regions without a
	 * blocked-commands flag are skipped. The first region that has one decides the result: true if
	 * it holds "/noend", or if a later region of equal priority holds it; otherwise false.
	 * Example: a first flagged region {"/home"} at priority 10 and a later {"/noend"} at priority
	 * 10 gives true; at priority 5, false.
	 */
	private boolean isBlocked(ApplicableRegionSet regionSet) {
		ArrayList<ProtectedRegion> rgs = new ArrayList<ProtectedRegion>();
	    Iterator<ProtectedRegion> iterator = regionSet.iterator();
	    while (iterator.hasNext()) {
	    	rgs.add(iterator.next());
	    }
	    Collections.sort(rgs);
	    for (int i=0;i<rgs.size();i++){
	    	Set<String> flag = rgs.get(i).getFlag(DefaultFlag.BLOCKED_CMDS);
	    	if (flag != null) {
	    		if (flag.contains("/noend")) {
	    			return true;
	    		} else {
	    			for (int j=i+1;j<rgs.size();j++) {
	    				Set<String> flag2 = rgs.get(j).getFlag(DefaultFlag.BLOCKED_CMDS);
	    				if (rgs.get(i).getPriority()==rgs.get(j).getPriority() && flag2!=null && flag2.contains("/noend")) {
	    					return true;
	    				}
	    			}
	    			return false;
	    		}
	    	}
	    }
	    return false;
	}
}
