package com.midara.shared;

import com.midara.util.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a settings file of "key=value" lines, grouped under "[section]" lines. The file is looked
 * for in the settings folder first and then, as the shipped default, beside this class. A key is
 * looked up in the chosen section and then among the lines before the first section.
 */
public class Provider
{
	/**
	 * The system property that names the settings folder.
	 */
	public static final String FOLDER = "midara.settings";

	public boolean suppressWarnings;
	protected String section;
	protected final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

	private final String name;

	public Provider(String name, String section)
	{
		this.name = name;
		this.section = section;
	}

	public static Path folder()
	{
		// Without the property the folder is .midara in the user's home.
		return Path.of(System.getProperty(FOLDER, System.getProperty("user.home") + "/.midara"));
	}

	public void set()
	{
		sections.clear();

		var file = folder().resolve(name + ".txt");

		// A file in the settings folder replaces the shipped default wholly; the two are never
		// merged.
		try (var in = Files.exists(file) ? Files.newInputStream(file) : Provider.class.getResourceAsStream(name + ".txt"))
		{
			var pairs = new LinkedHashMap<String, String>();

			// The leading section always exists, even with no file, so lookups can fall back to
			// it.
			sections.put("", pairs);

			if (in == null)
				return;

			for (var line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R"))
			{
				line = line.strip();

				if (line.startsWith("[") && line.endsWith("]"))
					sections.put(line.substring(1, line.length() - 1), pairs = new LinkedHashMap<>());
				else if (!line.startsWith("#") && line.indexOf('=') > 0)
					pairs.put(line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip());
			}
		}
		catch (IOException e)
		{
			Logger.get().error(e);
		}
	}

	public String fetchNull(String key)
	{
		// With no section only the leading lines are searched.
		var value = section == null ? null : sections.getOrDefault(section, Map.of()).get(key);

		return value != null ? value : sections.getOrDefault("", Map.of()).get(key);
	}

	public String fetch(String key)
	{
		var value = fetchNull(key);

		if (value == null && !suppressWarnings)
			Logger.get().warn("No " + key + " in the " + name + " settings");

		return value;
	}

	public boolean fetchBoolean(String key)
	{
		return Boolean.parseBoolean(fetch(key));
	}

	public int fetchInt(String key)
	{
		var value = fetch(key);

		// A missing key gives 0; text that is not a number throws.
		return value == null ? 0 : Integer.parseInt(value);
	}

	public Map<String, String> fetchPairs()
	{
		// Only the section's own keys, without the leading lines.
		return sections.getOrDefault(section, Map.of());
	}

	/**
	 * Writes the pairs, those with a null value left out, as the settings folder's file.
	 */
	public void save(Map<String, String> pairs)
	{
		// Writes one flat list with no sections over the whole file; set() must run again before
		// the change is read.
		var text = new StringBuilder();

		pairs.forEach((key, value) ->
		{
			if (value != null)
				text.append(key).append('=').append(value).append('\n');
		});

		try
		{
			Files.createDirectories(folder());
			Files.writeString(folder().resolve(name + ".txt"), text);
		}
		catch (IOException e)
		{
			Logger.get().error(e);
		}
	}
}
