package org.bukkit.permissions;

/** Stand-in for a named permission. */
public class Permission {
	private final String name;

	public Permission(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
