/*
 * Each test places the plug-in's config.yml or WorldGuard's per-world files in a temporary folder,
 * starts a Server there, then drives it with console lines and compares the printed lines or the
 * YAML written back. Pearl lines report whether the throw or its teleport was cancelled and how
 * many pearls are left in the hand and in the other slots, so the counts show whether a blocked
 * pearl was refunded. Files go in place before start, because the running plug-in keeps the config
 * it read and each world's region manager keeps what it first loaded.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** The jobs of 001_NoEnderpearl and 003_noenderpearl, each plug-in started in the stand-in server; both modules run it. */
public class NoEnderpearlTest {
	/**
	 * The plug-in's data folder is plugins/<name>, and WorldGuard reads worlds/<world>/regions.yml
	 * under its own.
	 */
	private static final String CONFIG = "plugins/NoEnderpearl/config.yml", REGIONS = "plugins/WorldGuard/worlds/world/regions.yml";
	/**
	 * A WorldGuard world config with regions.enable false makes getRegionManager return null for
	 * world_nether, so that world has no region protection.
	 */
	private static final String NETHER_WITHOUT_REGIONS = "plugins/WorldGuard/worlds/world_nether/config.yml";
	/**
	 * The messages exactly as the player receives them, colour codes included.
	 */
	private static final String REGION_MESSAGE = "§4§4Ender Pearls are not permitted in this area!", WORLD_MESSAGE = "§4§4Ender Pearls are not permitted in this world!";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	/**
	 * Makes the parent folders first, so files can be placed before any plug-in has created its
	 * data folder.
	 */
	private void write(String path, String text) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	private String read(String path) throws Exception {
		return Files.readString(new File(folder.getRoot(), path).toPath());
	}

	private void start() throws Exception {
		server = new Server(folder.getRoot());
		server.start();
	}

	/**
	 * For example, 'world_nether 0 64 0 9 64 9 3 0' starts with 3 in hand and none elsewhere, and
	 * an allowed throw ends with 'ender pearls in hand: 2'.
	 */
	private void assertPearl(String line, String... printed) throws Exception {
		assertEquals(List.of(printed), server.run("pearl " + line));
	}

	@Test
	public void enableWritesTheMissingDefaultsAndKeepsTheSetKeys() throws Exception {
		// Only Refund.Pearls is set, to false; after enable the file must also hold Blocked.Worlds
		// and both Messages, with false kept, and Map equality ignores key order.
		write(CONFIG, "Config:\n  Refund:\n    Pearls: false\n");
		start();
		assertEquals(Map.of("Config", Map.of("Blocked", Map.of("Worlds", "none"), "Refund", Map.of("Pearls", false), "Messages",
				Map.of("Region", "&4Ender Pearls are not permitted in this area!", "World", "&4Ender Pearls are not permitted in this world!"))),
				new Yaml().load(read(CONFIG)));
	}

	@Test
	public void reloadBlocksEachWorldNowListed() throws Exception {
		start();
		// The file is edited after start, so the next throw still teleports until noend reload
		// makes the plug-in read it again.
		write(CONFIG, read(CONFIG).replace("Worlds: none", "Worlds: world_nether, world_the_end"));
		assertPearl("world_nether 0 64 0 9 64 9 3 0", "teleported", "ender pearls in hand: 2, elsewhere: 0");
		assertEquals(List.of("§a[NoEnderpearl] Config reloaded successfully"), server.run("noend reload"));
		// A blocked throw ends with 3 in hand because one was taken for the throw and the refund
		// gave it back.
		assertPearl("world_nether 0 64 0 9 64 9 3 0", WORLD_MESSAGE, "teleport cancelled", "ender pearls in hand: 3, elsewhere: 0");
		assertPearl("world_the_end 0 64 0 9 64 9 3 0", WORLD_MESSAGE, "teleport cancelled", "ender pearls in hand: 3, elsewhere: 0");
	}

	@Test
	public void convertAddsNoendToTheBlockedCommandsOfNoendRegions() throws Exception {
		// noend_arena already blocks /tp, noend_spawn has no flags, and arena has no noend prefix.
		write(REGIONS, "regions:\n  noend_arena:\n    flags: {blocked-cmds: [/tp]}\n  noend_spawn: {priority: 2}\n  arena: {priority: 1}\n");
		start();
		assertEquals(List.of("§a[NoEnderpearl] Successfully converted all regions in World world"), server.run("noend world"));
		// Blocked commands come back as lists, /noend after /tp, because ProtectedRegion keeps
		// them as ordered sets and writeYaml writes sets as sequences; arena gains an empty flags
		// map because the ProtectedRegion constructor adds one and save writes the whole YAML.
		assertEquals(Map.of("regions", Map.of("noend_arena", Map.of("flags", Map.of("blocked-cmds", List.of("/tp", "/noend"))),
				"noend_spawn", Map.of("priority", 2, "flags", Map.of("blocked-cmds", List.of("/noend"))), "arena", Map.of("priority", 1, "flags", Map.of()))),
				new Yaml().load(read(REGIONS)));
	}

	@Test
	public void wrongUseGetsTheUsageLines() throws Exception {
		write(REGIONS, "regions:\n  noend_arena: {}\n");
		write(NETHER_WITHOUT_REGIONS, "regions:\n  enable: false\n");
		start();
		List<String> usage = List.of("§a[NoEnderpearl] Wrong command usage!", "§a[NoEnderpearl] /noend reload - reloads the configuration.",
				"§a[NoEnderpearl] /noend [world] - convets all regions from the old to the new system.");
		// No world, too many arguments, a world the server lacks, and a world without region
		// protection all give the same three usage lines.
		for (String line : new String[] {"noend", "noend world reload", "noenderpearl nowhere", "noend world_nether"}) {
			assertEquals(line, usage, server.run(line));
		}
		// Called directly because Server.run always sends as the console, which holds every
		// permission; this sender holds only noenderpearl.teleport and gets the usage lines even
		// for a valid world.
		CommandSender player = new CommandSender(List.of("noenderpearl.teleport"));
		((JavaPlugin) Bukkit.getPluginManager().getPlugin("NoEnderpearl")).onCommand(player, new Command("noenderpearl"), "noend", new String[] {"world"});
		assertEquals(usage, player.messages);
	}

	@Test
	public void pearlsAreStoppedByTheWorldGlobalRegionAndTheDecidingRegions() throws Exception {
		// Bounds are inclusive on each axis, so noend_spawn covers x and z from 0 to 10;
		// noend_market and shop share one box with shop a priority higher, and a_tie and b_tie
		// share another at priority 2.
		write(REGIONS, "regions:\n"
				+ "  noend_spawn: {min: {x: 0, y: 0, z: 0}, max: {x: 10, y: 255, z: 10}, flags: {blocked-cmds: [/noend]}}\n"
				+ "  noend_market: {min: {x: 20, y: 0, z: 0}, max: {x: 30, y: 255, z: 10}, flags: {blocked-cmds: [/noend]}}\n"
				+ "  shop: {min: {x: 20, y: 0, z: 0}, max: {x: 30, y: 255, z: 10}, priority: 1, flags: {blocked-cmds: [/tp]}}\n"
				+ "  a_tie: {min: {x: 40, y: 0, z: 0}, max: {x: 50, y: 255, z: 10}, priority: 2, flags: {blocked-cmds: [/tp]}}\n"
				+ "  b_tie: {min: {x: 40, y: 0, z: 0}, max: {x: 50, y: 255, z: 10}, priority: 2, flags: {blocked-cmds: [/noend]}}\n");
		// __global__ has no min or max, so getApplicableRegions never returns it, yet the end is
		// expected to block pearls with the world message.
		write("plugins/WorldGuard/worlds/world_the_end/regions.yml", "regions:\n  __global__: {flags: {blocked-cmds: [/noend]}}\n");
		write(NETHER_WITHOUT_REGIONS, "regions:\n  enable: false\n");
		start();
		// Starts at noend_spawn's corner at 10,10 and lands outside it.
		assertPearl("world 10 64 10 100 64 100 3 0", REGION_MESSAGE, "teleport cancelled", "ender pearls in hand: 3, elsewhere: 0");
		// Landing inside noend_spawn is blocked too, so the destination is checked as well as the
		// start.
		assertPearl("world 100 64 100 0 64 0 3 0", REGION_MESSAGE, "teleport cancelled", "ender pearls in hand: 3, elsewhere: 0");
		// Both tied regions have priority 2 and only b_tie blocks /noend; compareTo puts a_tie
		// first, yet the throw is stopped.
		assertPearl("world 45 64 5 100 64 100 3 0", REGION_MESSAGE, "teleport cancelled", "ender pearls in hand: 3, elsewhere: 0");
		// Inside both noend_market and shop, the priority 1 shop, which blocks only /tp, decides,
		// so the throw goes through.
		assertPearl("world 25 64 5 100 64 100 3 0", "teleported", "ender pearls in hand: 2, elsewhere: 0");
		// Block 11 is past noend_spawn's max of 10 on x and z.
		assertPearl("world 11 64 11 100 64 100 3 0", "teleported", "ender pearls in hand: 2, elsewhere: 0");
		// The extra word gives the player a permission, which lets the throw through inside
		// noend_spawn.
		assertPearl("world 5 64 5 100 64 100 3 0 noenderpearl.teleport", "teleported", "ender pearls in hand: 2, elsewhere: 0");
		assertPearl("world_the_end 0 64 0 9 64 9 3 0", WORLD_MESSAGE, "teleport cancelled", "ender pearls in hand: 3, elsewhere: 0");
		assertPearl("world_nether 0 64 0 9 64 9 3 0", "teleported", "ender pearls in hand: 2, elsewhere: 0");
	}

	@Test
	public void aCancelledPearlIsRefundedToTheHandTheFirstStackUnderSixteenOrAnEmptyHand() throws Exception {
		// Refund is left unset, so the default that enable writes applies; the later replace of
		// 'Pearls: true' relies on that default being in the file.
		write(CONFIG, "Config:\n  Blocked:\n    Worlds: world\n");
		start();
		// The one held pearl is thrown and the hand emptied; the refund goes onto the stack of 5
		// in slot 1, giving 0 in hand and 6 elsewhere.
		assertPearl("world 0 64 0 9 64 9 1 5", WORLD_MESSAGE, "teleport cancelled", "ender pearls in hand: 0, elsewhere: 6");
		// With the other stack already at 16, the pearl goes back into the empty hand instead.
		assertPearl("world 0 64 0 9 64 9 1 16", WORLD_MESSAGE, "teleport cancelled", "ender pearls in hand: 1, elsewhere: 16");
		// 17 held leaves 16 in hand after the throw; the returned pearl does not join them but
		// appears elsewhere as 1.
		assertPearl("world 0 64 0 9 64 9 17 0", WORLD_MESSAGE, "teleport cancelled", "ender pearls in hand: 16, elsewhere: 1");
		write(CONFIG, read(CONFIG).replace("Pearls: true", "Pearls: false"));
		server.run("noend reload");
		// With refunds off the thrown pearl is lost: 3 becomes 2 even though the teleport is
		// cancelled.
		assertPearl("world 0 64 0 9 64 9 3 0", WORLD_MESSAGE, "teleport cancelled", "ender pearls in hand: 2, elsewhere: 0");
	}
}
