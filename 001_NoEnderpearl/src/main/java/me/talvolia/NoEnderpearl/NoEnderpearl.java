/*
 * Plugin entry point that builds the ConfigHandler on enable before creating the teleport
 * listener, since the listener reads plugin.config on every teleport. The /noenderpearl command
 * offers a reload of the configuration and a per-world conversion that adds "/noend" to the
 * blocked-commands flag of every region whose id starts with "noend". Any command that fails a
 * check falls through to the usage text.
 */
package me.talvolia.NoEnderpearl;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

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
	 * Public so the listener can read settings on each teleport event.
	 */
	public ConfigHandler config;
	
	/**
	 * The listener registers itself in its constructor; this field only keeps the reference.
	 */
	private NoEndearpearlPlayerTeleportListener neptl;
	
	public void onDisable() {
		PluginDescriptionFile descFile = this.getDescription();
		System.out.println("[NoEnderpearl] NoEnderpearl vers. " + descFile.getVersion() + " by exampledev deactivated");
	}
	
	public void onEnable() {				
		config = new ConfigHandler(this);
		registerEvent();
		
		PluginDescriptionFile descFile = this.getDescription();
		System.out.println("[NoEnderpearl] NoEnderpearl vers. " + descFile.getVersion() + " by exampledev activated");
	}	

	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		// Requires the admin permission and exactly one argument; anything else ends in the usage
		// text.
		if(cmd.getName().equalsIgnoreCase("noenderpearl") && sender.hasPermission("noenderpearl.admin") && args.length == 1) {
			if (args[0].equalsIgnoreCase("reload")) {
				config.reloadConfig();
				sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] Config reloaded successfully");
				return true;
			
			} else {
				// Any argument other than reload is taken as a world name; an unknown world or a
				// world with no regions falls through to the usage text.
				World world = this.getServer().getWorld(args[0]);
				if (world != null && getWorldGuard().getRegionManager(world) != null && getWorldGuard().getRegionManager(world).getRegions() != null) {
					Collection<ProtectedRegion> rgs = getWorldGuard().getRegionManager(world).getRegions().values();
					ProtectedRegion[] regions = rgs.toArray(new ProtectedRegion[rgs.size()]);
				
					if (regions.length != 0) {				
						for (ProtectedRegion region : regions) {
							// Old-style regions are marked by their id; convert them to the blocked-commands flag
							if (region.getId().startsWith("noend")) {
								Set<String> flag;
								// An existing flag set is reused so the region's other blocked
								// commands are kept.
								if (region.getFlag(DefaultFlag.BLOCKED_CMDS) != null) {
									flag = region.getFlag(DefaultFlag.BLOCKED_CMDS);		
								} else {
									flag = new HashSet<String>();
								}
								// Regions that already carry "/noend" are skipped without saving,
								// so a second run changes nothing.
								if (!flag.contains("/noend")) {
									flag.add("/noend");	
									region.setFlag(DefaultFlag.BLOCKED_CMDS, flag);	
									// The world is saved after each changed region. A failed save
									// reports an error and ends the command.
									try {
										getWorldGuard().getRegionManager(world).save();
									} catch (ProtectionDatabaseException e) {	
										sender.sendMessage(ChatColor.RED + "An Error occured while trying to save changes. Please try again later.");
										return true;
									}
								}
							}
						}
						// Success is reported even when no region id started with "noend".
						sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] Successfully converted all regions in World " + world.getName() );
						return true;
					}
				}
			}
		}	
		
		sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] Wrong command usage!");					
		sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] /noend reload - reloads the configuration.");
		sender.sendMessage(ChatColor.GREEN + "[NoEnderpearl] /noend [world] - convets all regions from the old to the new system.");		
		// Returning true stops Bukkit from also printing the plugin.yml usage text.
		return true;
	}
	
	private void registerEvent() {
		neptl = new NoEndearpearlPlayerTeleportListener(this);		
	}
	
	/**
	 * The lookup runs on every call and returns null when WorldGuard is absent or of another type.
	 */
	private WorldGuardPlugin getWorldGuard() {
		Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
		if (plugin != null && plugin instanceof WorldGuardPlugin) {
			return (WorldGuardPlugin) plugin;			
		}
		return null;
	}		
}
