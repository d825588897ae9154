package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in for WorldGuard's region manager: one world's regions, kept in a regions.yml file. */
public class RegionManager {
	private final File file;
	private final Map<String, Map<String, Object>> yaml;
	private final Map<String, ProtectedRegion> regions = new LinkedHashMap<String, ProtectedRegion>();

	@SuppressWarnings("unchecked")
	public RegionManager(File file) {
		this.file = file;
		yaml = (Map<String, Map<String, Object>>) FileConfiguration.readYaml(file).getOrDefault("regions", new LinkedHashMap<String, Object>());
		yaml.forEach((id, region) -> regions.put(id, new ProtectedRegion(id, region)));
	}

	public ProtectedRegion getRegion(String id) {
		// Looks the id up exactly as given, whereas WorldGuard's own manager matches region ids
		// without regard to case.
		return regions.get(id);
	}

	public Map<String, ProtectedRegion> getRegions() {
		return regions;
	}

	/** The regions whose box holds the location's block, bounds included. */
	public ApplicableRegionSet getApplicableRegions(Location location) {
		ApplicableRegionSet set = new ApplicableRegionSet();
		for (ProtectedRegion region : regions.values()) {
			if (region.contains(location)) {
				set.add(region);
			}
		}
		return set;
	}

	/** Writes every region back to the file. */
	public void save() throws StorageException {
		try {
			FileConfiguration.writeYaml(file, Map.of("regions", yaml));
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}
}
