package org.bukkit;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Minecraft server: it runs in a folder with the worlds world, world_nether and
 * world_the_end, enables the WorldGuard stand-in and then the plug-in whose plugin.yml is on the
 * class path, and takes console lines: the plug-in's commands, and pearl throws by a player.
 */
public class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final WorldGuardPlugin worldGuard = new WorldGuardPlugin();
	private JavaPlugin plugin;

	public Server(File folder) {
		this.folder = folder;
		for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
			worlds.put(name, new World(name));
		}
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** null for a world the server does not have */
	public World getWorld(String name) {
		return worlds.get(name);
	}

	public void start() throws Exception {
		enable(worldGuard, new PluginDescriptionFile(Map.of("name", "WorldGuard", "version", "stand-in")));
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().load(in));
			plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
			enable(plugin, description);
		}
	}

	private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		pluginManager.enablePlugin(plugin);
	}

	public void stop() {
		plugin.onDisable();
		worldGuard.onDisable();
	}

	/** Runs one console line and returns the lines it prints. */
	public List<String> run(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		String label = words[0].replaceFirst("^/", "");
		if (label.equals("pearl")) {
			return pearl(words);
		}
		for (Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
			if (command.getKey().equalsIgnoreCase(label) || ((List<?>) command.getValue().getOrDefault("aliases", List.of())).contains(label)) {
				CommandSender console = new CommandSender(null);
				plugin.onCommand(console, new Command(command.getKey()), label, Arrays.copyOfRange(words, 1, words.length));
				return console.messages;
			}
		}
		return List.of("Unknown command: " + label);
	}

	/**
	 * pearl WORLD X1 Y1 Z1 X2 Y2 Z2 HELD INV [PERMISSION...]: Steve, holding HELD pearls and INV
	 * more elsewhere, throws one from the first point, and it lands at the second.
	 */
	private List<String> pearl(String[] words) throws Exception {
		World world = getWorld(words[1]);
		Player steve = new Player(world, Arrays.asList(words).subList(10, words.length));
		steve.setItemInHand(new ItemStack(Material.ENDER_PEARL, Integer.parseInt(words[8])));
		if (Integer.parseInt(words[9]) > 0) {
			steve.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, Integer.parseInt(words[9])));
		}
		PlayerInteractEvent interact = new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, steve.getItemInHand());
		pluginManager.callEvent(interact);
		String result = "throw cancelled";
		if (!interact.isCancelled()) {
			ItemStack held = steve.getItemInHand();
			held.setAmount(held.getAmount() - 1);
			if (held.getAmount() == 0) {
				steve.setItemInHand(null);
			}
			PlayerTeleportEvent teleport = new PlayerTeleportEvent(steve, location(world, words, 2), location(world, words, 5), TeleportCause.ENDER_PEARL);
			pluginManager.callEvent(teleport);
			result = teleport.isCancelled() ? "teleport cancelled" : "teleported";
		}
		int[] pearls = new int[2];
		ItemStack[] contents = steve.getInventory().getContents();
		for (int slot = 0; slot < contents.length; slot++) {
			if (contents[slot] != null && contents[slot].getType() == Material.ENDER_PEARL) {
				pearls[slot == 0 ? 0 : 1] += contents[slot].getAmount();
			}
		}
		steve.messages.add(result);
		steve.messages.add("ender pearls in hand: " + pearls[0] + ", elsewhere: " + pearls[1]);
		return steve.messages;
	}

	private static Location location(World world, String[] words, int first) {
		return new Location(world, Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]), Double.parseDouble(words[first + 2]));
	}

	/** Starts the server in the current folder and reads console lines until stop or the end of input. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		Server server = new Server(new File("."));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.run(line).forEach(System.out::println);
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
		}
		server.stop();
	}
}
