package com.sk89q.worldguard.protection.flags;

import java.util.Set;

/** Stand-in for WorldGuard's region flags, each named as in regions.yml and typed by its value. */
public class DefaultFlag<T> {
	public static final DefaultFlag<Set<String>> BLOCKED_CMDS = new DefaultFlag<Set<String>>("blocked-cmds");

	private final String name;

	private DefaultFlag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
