/*
 * Reads the plugin's config file, writes any missing default values back to disk, and caches the
 * parsed settings: the worlds where pearls are blocked, a refund switch and two chat messages. The
 * constructor and reloadConfig both fetch the current FileConfiguration from the plugin before
 * calling loadConfig, so the cached fields reflect the most recent load.
 */
package me.talvolia.NoEnderpearl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigHandler {
	private NoEnderpearl plugin;
	private FileConfiguration config;
	
	private List<String> blockedWorlds;
	private boolean refund;	
	private String msgRegion;
	private String msgWorld;
	
	private static final String pathBlockedWorlds = "Config.Blocked.Worlds";
	private static final String pathRefund = "Config.Refund.Pearls";
	private static final String pathMsgRegion = "Config.Messages.Region";
	private static final String pathMsgWorld = "Config.Messages.World";
	
	public ConfigHandler(NoEnderpearl plugin) {
		this.plugin = plugin;
		this.config = plugin.getConfig();
		loadConfig();
	}
	
	/**
	 * The file is reread from disk first, so defaults are added again and edits made while the
	 * server runs take effect.
	 */
	public void reloadConfig() {
		plugin.reloadConfig();
		this.config = plugin.getConfig();
		loadConfig();
	}
	
	private void loadConfig() {		
		config.addDefault(pathBlockedWorlds, "none");
		config.addDefault(pathRefund, true);
		config.addDefault(pathMsgRegion, "&4Ender Pearls are not permitted in this area!");
		config.addDefault(pathMsgWorld, "&4Ender Pearls are not permitted in this world!");
		config.options().copyDefaults(true);
		plugin.saveConfig();	
		
		// The value is one comma-separated string with all whitespace removed before splitting,
		// e.g. "world, world_nether" becomes ["world", "world_nether"]; the default "none" yields
		// ["none"].
		String worlds = config.getString(pathBlockedWorlds);
		String worldsWithoutSpaces = worlds.replaceAll("\\s", "");
		blockedWorlds = new ArrayList<String>(Arrays.asList(worldsWithoutSpaces.split(",")));
		refund = config.getBoolean(pathRefund);
		// '&' color codes become Minecraft's section sign
		msgRegion = config.getString(pathMsgRegion).replace('&', '\u00a7');	
		msgWorld = config.getString(pathMsgWorld).replace('&', '\u00a7');	
	}
	
	/**
	 * Matching is exact and case-sensitive against the cached list.
	 */
	public boolean isBlocked(String world) {
		if (blockedWorlds.contains(world)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean getRefund() {
		return refund;
	}
	
	public String getMsgRegion() {
		return msgRegion;
	}
	
	public String getMsgWorld() {
		return msgWorld;
	}	
}
