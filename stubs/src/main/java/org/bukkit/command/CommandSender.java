package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Bukkit's command sender: it keeps the messages it is sent, so that the server or a test can read them. */
public class CommandSender {
	public final List<String> messages = new ArrayList<String>();
	private final List<String> permissions;

	/** @param permissions what the sender was given; null for the console, which has every permission */
	public CommandSender(List<String> permissions) {
		this.permissions = permissions;
	}

	public boolean hasPermission(String name) {
		return permissions == null || permissions.contains(name);
	}

	public void sendMessage(String message) {
		messages.add(message);
	}
}
