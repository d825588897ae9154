/*
 * Loads and caches the plugin's settings: the worlds where ender pearls are blocked, whether a
 * cancelled pearl is refunded, and the two denial messages. The constructor and reloadConfig both
 * take the current configuration from the plugin and then run loadConfig, so the getters always
 * return values from the latest load.
 */
package me.talvolia.noenderpearl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigHandler {
	
	private NoEnderpearl plugin;
	private FileConfiguration config;
	private List<String> blockedWorlds;
	private boolean refund;
	private String msgRegion, msgWorld;

	private static final String pathBlockedWorlds = "Config.Blocked.Worlds",
								pathRefund = "Config.Refund.Pearls",
								pathMsgRegion = "Config.Messages.Region",
								pathMsgWorld = "Config.Messages.World";
	
	
	public ConfigHandler(NoEnderpearl plugin) {
		this.plugin = plugin;
		this.config = plugin.getConfig();
		loadConfig();
	}
	
	public void reloadConfig() {
		plugin.reloadConfig();
		config = plugin.getConfig();
		loadConfig();
	}
	
	@SuppressWarnings("deprecation")
	private void loadConfig() {
		// Defaults are registered, copied in and saved, so any missing key is written back to the
		// config file before it is read.
		config.addDefault(pathBlockedWorlds, "none");
		config.addDefault(pathRefund, true);
		config.addDefault(pathMsgRegion, "&4Ender Pearls are not permitted in this area!");
		config.addDefault(pathMsgWorld, "&4Ender Pearls are not permitted in this world!");
		config.options().copyDefaults(true);
		plugin.saveConfig();
		
		String worlds = config.getString(pathBlockedWorlds);
		worlds = worlds.replaceAll("\\s","");
		// Whitespace is stripped before splitting on commas, so "world, world_nether" becomes
		// ["world", "world_nether"]; the default "none" yields ["none"].
		blockedWorlds = new ArrayList<String>(Arrays.asList(worlds.split(",")));
		refund = config.getBoolean(pathRefund);
		// Ampersand codes become Minecraft section-sign colour codes.
		msgRegion = config.getString(pathMsgRegion).replace('&', '§');
		msgWorld = config.getString(pathMsgWorld).replace('&', '§');
	}
	
	/**
	 * Exact, case-sensitive match against the parsed world names.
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
