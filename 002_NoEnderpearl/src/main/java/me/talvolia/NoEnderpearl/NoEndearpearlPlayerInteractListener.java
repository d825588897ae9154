package me.talvolia.NoEnderpearl;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Cancels right clicks made with an ender pearl in hand, so the pearl is not thrown.
 */
public class NoEndearpearlPlayerInteractListener implements Listener {
	
	public NoEndearpearlPlayerInteractListener(NoEnderpearl plugin) {
		// Construction alone registers the listener with the server.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler
	public void onPlayerInteractEvent(PlayerInteractEvent event) {
		Action action = event.getAction();
		if ((action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) && event.getItem() != null && event.getItem().getType() == Material.ENDER_PEARL) {
			event.setCancelled(true);
		}
	}
}
