package org.bukkit;

/** Stand-in for Bukkit's chat colours: each is written as the section sign and its code. */
public enum ChatColor {
	GREEN('a'), RED('c'), DARK_RED('4');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
