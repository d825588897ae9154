/*
 * Starts a Server on a temporary folder with this module's plug-in and checks that a right click
 * holding an ender pearl is cancelled while one holding stone is not.
 */
package me.talvolia.NoEnderpearl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NoEndearpearlPlayerInteractListenerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aRightClickWithAPearlIsCancelledAndOneWithAnotherItemIsNot() throws Exception {
		Server server = new Server(folder.getRoot());
		server.start();
		// The throw is cancelled before Server.pearl takes a pearl from the hand, so all 3 remain.
		assertEquals(List.of("throw cancelled", "ender pearls in hand: 3, elsewhere: 0"), server.run("pearl world 0 64 0 10 64 10 3 0"));
		PlayerInteractEvent stone = new PlayerInteractEvent(new Player(server.getWorld("world"), List.of()), Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.STONE, 1));
		// Bukkit reaches the Server created above, since a new Server replaces Bukkit's.
		Bukkit.getPluginManager().callEvent(stone);
		assertFalse(stone.isCancelled());
	}
}
