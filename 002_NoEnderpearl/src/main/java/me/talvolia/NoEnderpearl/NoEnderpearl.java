/*
 * Plugin entry point that, when enabled, builds its player-interact listener before printing a
 * version line to standard output, and prints a similar version line when disabled.
 */
package me.talvolia.NoEnderpearl;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class NoEnderpearl extends JavaPlugin{
	
	private NoEndearpearlPlayerInteractListener nepil;

	@Override
	public void onDisable() {
		PluginDescriptionFile descFile = this.getDescription();
		System.out.println("[NoEnderpearl] vers. " + descFile.getVersion() + " by pluginmaker Deakitviert");
		
	}

	@Override
	public void onEnable() {
		
		registerEvent();
		
		PluginDescriptionFile descFile = this.getDescription();
		System.out.println("[NoEnderpearl] vers. " + descFile.getVersion() + " by pluginmaker Aktiviert");
		
	}

	private void registerEvent() {
		// Passes this plugin to the listener's constructor and keeps the resulting instance in
		// nepil.
		nepil = new NoEndearpearlPlayerInteractListener(this);
		
	}
	
	
	
}
