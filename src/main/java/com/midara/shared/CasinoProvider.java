/*
 * Loads the Tables settings once, with no chosen section, and derives casino and table names from
 * section names of the form "casino/table". Both lists follow the file's section order, since
 * sections is a LinkedHashMap.
 */
package com.midara.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * The casinos and tables of the table data, each of whose sections is named "casino/table".
 */
public class CasinoProvider
	extends Provider
{
	private static CasinoProvider instance;

	private CasinoProvider()
	{
		super("Tables", null);

		set();
	}

	public static CasinoProvider get()
	{
		if (instance == null)
			instance = new CasinoProvider();

		return instance;
	}

	public List<String> getCasinos()
	{
		var casinos = new ArrayList<String>();

		// Sections without a slash, such as the unnamed top one, are skipped, and each casino is
		// added once, at its first table.
		for (var name : sections.keySet())
			if (name.contains("/") && !casinos.contains(name.substring(0, name.indexOf('/'))))
				casinos.add(name.substring(0, name.indexOf('/')));

		return casinos;
	}

	public List<String> getTables(String casino)
	{
		var tables = new ArrayList<String>();

		// The slash in the prefix keeps casino "Sum" from matching "Summit/Infinite".
		for (var name : sections.keySet())
			if (name.startsWith(casino + "/"))
				tables.add(name.substring(casino.length() + 1));

		return tables;
	}
}
