package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.protection.flags.DefaultFlag;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

/**
 * Stand-in for a WorldGuard region, kept in its regions.yml form: an optional box from min to
 * max, a priority and flags. Sorting puts the highest priority first, ties by id.
 */
public class ProtectedRegion implements Comparable<ProtectedRegion> {
	private final String id;
	private final Map<String, Object> yaml;
	private final Map<String, Object> flags;

	@SuppressWarnings("unchecked")
	public ProtectedRegion(String id, Map<String, Object> yaml) {
		this.id = id;
		this.yaml = yaml;
		flags = (Map<String, Object>) yaml.computeIfAbsent("flags", key -> new LinkedHashMap<String, Object>());
		flags.replaceAll((name, value) -> value instanceof List ? new LinkedHashSet<Object>((List<?>) value) : value);
	}

	public String getId() {
		return id;
	}

	public int getPriority() {
		return ((Number) yaml.getOrDefault("priority", 0)).intValue();
	}

	@SuppressWarnings("unchecked")
	public <V> V getFlag(DefaultFlag<V> flag) {
		return (V) flags.get(flag.getName());
	}

	public <V> void setFlag(DefaultFlag<V> flag, V value) {
		flags.put(flag.getName(), value);
	}

	/** Whether the box holds the location's block; a region without min and max holds none. */
	public boolean contains(Location location) {
		Map<?, ?> min = (Map<?, ?>) yaml.get("min"), max = (Map<?, ?>) yaml.get("max");
		int[] block = {location.getBlockX(), location.getBlockY(), location.getBlockZ()};
		String[] axes = {"x", "y", "z"};
		for (int i = 0; i < 3; i++) {
			if (min == null || max == null || block[i] < ((Number) min.get(axes[i])).intValue() || block[i] > ((Number) max.get(axes[i])).intValue()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int compareTo(ProtectedRegion other) {
		int byPriority = Integer.compare(other.getPriority(), getPriority());
		return byPriority != 0 ? byPriority : id.compareTo(other.id);
	}
}
