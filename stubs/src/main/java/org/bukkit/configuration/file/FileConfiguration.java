package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/** Stand-in for Bukkit's YAML configuration: nested sections reached by dotted paths, with defaults. */
public class FileConfiguration {
	private final Map<String, Object> root;
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();

	public FileConfiguration(Map<String, Object> root) {
		this.root = root;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	/** This stand-in's only option is copyDefaults, so it is its own options. */
	public FileConfiguration options() {
		return this;
	}

	/** With true, every default whose path is missing is set, so that a save writes it. */
	public FileConfiguration copyDefaults(boolean copy) {
		if (copy) {
			defaults.forEach((path, value) -> {
				if (get(path) == null) {
					set(path, value);
				}
			});
		}
		return this;
	}

	public String getString(String path) {
		Object value = get(path);
		return Objects.toString(value != null ? value : defaults.get(path), null);
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return Boolean.TRUE.equals(value instanceof Boolean ? value : defaults.get(path));
	}

	private Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private void set(String path, Object value) {
		Map<String, Object> node = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		node.put(keys[keys.length - 1], value);
	}

	public void save(File file) throws IOException {
		writeYaml(file, root);
	}

	/** The file's YAML mapping; an empty one when the file is missing or empty. */
	public static Map<String, Object> readYaml(File file) {
		try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
			Map<String, Object> yaml = new Yaml().load(in);
			return yaml != null ? yaml : new LinkedHashMap<String, Object>();
		} catch (FileNotFoundException e) {
			return new LinkedHashMap<String, Object>();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes in block style, sets as lists, making the folders. */
	public static void writeYaml(File file, Object yaml) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Representer representer = new Representer(options) {
			{
				multiRepresenters.put(Set.class, set -> representSequence(Tag.SEQ, (Set<?>) set, DumperOptions.FlowStyle.BLOCK));
			}
		};
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(representer, options).dump(yaml, out);
		}
	}
}
