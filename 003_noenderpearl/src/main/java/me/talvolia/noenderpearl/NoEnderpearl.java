/*
 * Serves as the plugin entry point. onEnable builds the ConfigHandler and then registers
 * TeleportListener, which reads the public config field whenever a teleport event arrives. The
 * noenderpearl command either reloads the settings or converts WorldGuard regions in one world:
 * each region whose id starts with "noend" gets "/noend" added to its blocked-commands flag. That
 * flag entry is the marker TeleportListener looks for. Any other input prints usage text.
 */
package me.talvolia.noenderpearl;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class NoEnderpearl extends JavaPlugin {
	
	/**
	 * Public so the listener can read settings through plugin.config; assigned in onEnable.
	 */
	public ConfigHandler config;
	
	@Override
	public void onDisable() {
		PluginDescriptionFile desc = getDescription();
		getLogger().log(Level.INFO, "{0} vers. {1} by exampledev deactivated", new Object[] {desc.getName(), desc.getVersion()} );
	}
	
	@Override
    public void onEnable() {
		// Created before the listener is registered so plugin.config is already set when teleport
		// events arrive.
		config = new ConfigHandler(this);
        registerEvent();
        PluginDescriptionFile desc = getDescription();
		getLogger().log(Level.INFO, "{0} vers. {1} by exampledev activated", new Object[] {desc.getName(), desc.getVersion()} );
    }
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		// Acts only for senders holding noenderpearl.admin with exactly one argument; anything
		// else falls through to the usage text.
		if (cmd.getName().equalsIgnoreCase("noenderpearl") && sender.hasPermission("noenderpearl.admin") && args.length == 1) {
			if (args[0].equalsIgnoreCase("reload")) {
				config.reloadConfig();
				sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] Config reloaded successfully");
				return true;
			}
			
			// Any argument other than reload is taken as a world name; an unknown name gives null
			// and ends in the usage text.
			World world = getServer().getWorld(args[0]);
			if (world != null && getWorldGuard().getRegionManager(world) != null && getWorldGuard().getRegionManager(world).getRegions() != null) {
				Collection<ProtectedRegion> rgs = getWorldGuard().getRegionManager(world).getRegions().values();
				// Loops over an array copy of the region collection.
				for (ProtectedRegion region : rgs.toArray(new ProtectedRegion[rgs.size()])) {
					// Matches ids such as "noend_spawn"; other regions are left untouched.
					if (region.getId().startsWith("noend")) {
						Set<String> flag;
						if (region.getFlag(DefaultFlag.BLOCKED_CMDS) != null) {
							flag = region.getFlag(DefaultFlag.BLOCKED_CMDS);
						} else {
							flag = new HashSet<String>();
						}
						// Adds and saves only when the marker is absent, so running the conversion
						// again on a world changes nothing.
						if (!flag.contains("/noend")) {
							flag.add("/noend");
							region.setFlag(DefaultFlag.BLOCKED_CMDS, flag);
							try {
								// Saves after each changed region; on a StorageException the loop
								// stops, and regions saved earlier keep their new flag.
								getWorldGuard().getRegionManager(world).save();
							} catch (StorageException e) {
								sender.sendMessage(ChatColor.RED + "An Error occured while trying to save changes. Please try again later.");
								return true;
							}
						}
					}
				}
				sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] Successfully converted all regions in World " + world.getName());
				return true;
			}
		}
		sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] Wrong command usage!");
		sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] /noend reload - reloads the configuration.");
		sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] /noend [world] - convets all regions from the old to the new system.");
		// Returning true here stops Bukkit from printing its own usage message.
		return true;
	}
	  
	private void registerEvent() {
		Bukkit.getPluginManager().registerEvents(new TeleportListener(this), this);
	}
	
	/**
	 * Returns null when no plugin named WorldGuard is loaded or when that plugin is not a
	 * WorldGuardPlugin.
	 */
	public static WorldGuardPlugin getWorldGuard() {
	    Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
	    if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
	        return null;
	    }
	    return (WorldGuardPlugin) plugin;
	}
}
