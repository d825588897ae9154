package org.bukkit;

import org.bukkit.plugin.PluginManager;

/** Stand-in for Bukkit's static access to the running server: the stand-in Server last created. */
public class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}
}
