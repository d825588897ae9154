package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.protection.managers.RegionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the WorldGuard plug-in: each world's regions, read from worlds/<world>/regions.yml in its data folder. */
public class WorldGuardPlugin extends JavaPlugin {
	private final Map<World, RegionManager> managers = new HashMap<World, RegionManager>();

	/** Null when worlds/<world>/config.yml sets regions.enable to false: region protection is off in that world. */
	public RegionManager getRegionManager(World world) {
		FileConfiguration config = new FileConfiguration(FileConfiguration.readYaml(new File(getDataFolder(), "worlds/" + world.getName() + "/config.yml")));
		config.addDefault("regions.enable", true);
		if (!config.getBoolean("regions.enable")) {
			return null;
		}
		return managers.computeIfAbsent(world, w -> new RegionManager(new File(getDataFolder(), "worlds/" + w.getName() + "/regions.yml")));
	}
}
