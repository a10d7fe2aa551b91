package com.midara.connection;

import com.midara.analysis.Service;
import com.midara.client.Console;
import com.midara.shared.Card;
import com.midara.shared.DealerBase;
import com.midara.shared.Provider;
import com.midara.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * The link to the analysis server of the chosen source, whose "host:port" the hosts settings give
 * (SELF under the key Self, the others under [Sources]). One request or answer a line, its fields
 * split by tabs: a record goes as its components, a list as its items split by commas, a card as
 * its code, a dealer as its hand and then each player's hands, players split by '/' and hands by
 * ';'. A reader thread hands each answer on, and tries a server that went away again every two
 * seconds; a new connection, or an answer after a disconnect, makes the connection online.
 */
public class Connection
{
	private static final String SELF = "SELF";

	private static Sender sender;
	private static Provider hosts;
	private static PrintWriter out;
	/**
	 * Volatile: the reader thread replaces and clears it while other threads read it.
	 */
	private static volatile Socket socket;
	private static volatile String source = SELF;
	private static volatile boolean announced, disconnected, signedIn;

	public static void setService(Sender sender)
	{
		Connection.sender = sender;
	}

	public static Provider hostProvider()
	{
		if (hosts == null)
		{
			hosts = new Provider("Hosts", "Sources");
			hosts.suppressWarnings = true;
			hosts.set();
		}

		return hosts;
	}

	public static void setSource(String source)
	{
		// Cleared before the close, so the old reader sees its socket is no longer current and
		// neither reconnects nor reports a disconnect.
		var old = socket;

		socket = null;

		if (old != null)
			try
			{
				old.close();
			}
			catch (IOException e)
			{
				Logger.get().error(e);
			}

		Connection.source = source;
		// An external source counts as online only once a Status answer arrives on the new
		// connection.
		signedIn = false;

		if (!connect())
			Logger.get().warn("No server for " + source + " is running: working offline");

		Console.onSourceChanged();
		announce();
	}

	public static String getSource()
	{
		return source;
	}

	public static boolean external()
	{
		return !SELF.equals(source);
	}

	public static boolean available()
	{
		var s = socket;

		return s != null && !s.isClosed();
	}

	public static boolean online()
	{
		return available() && !disconnected && (!external() || signedIn);
	}

	/**
	 * Encodes outside the lock; the write is locked so lines from several threads never
	 * interleave. With no socket the line is dropped.
	 */
	public static void send(String command, Object... params)
	{
		var line = new StringJoiner("\t").add(command);

		for (var param : params)
			line.add(encode(param));

		synchronized (Connection.class)
		{
			if (available())
				out.println(line);
		}
	}

	/**
	 * Sends from another thread, so the caller does not wait on the connection.
	 */
	public static void sendAsync(String command)
	{
		// send waits on the class lock, which connect holds for up to its two-second timeout.
		new Thread(() -> send(command)).start();
	}

	public static void notifyDisconnect()
	{
		disconnected = true;

		if (sender != null)
			sender.onDisconnect();
	}

	public static void setTable(String casino, String table, int seats)
	{
		send("SetTable", casino, table, seats);
	}

	private static synchronized boolean connect()
	{
		// A missing address, or one without a colon, throws below, which counts as no server.
		var address = external() ? hostProvider().fetchPairs().get(source) : hostProvider().fetch("Self");

		try
		{
			var s = new Socket();
			// The last colon splits off the port.
			var colon = address.lastIndexOf(':');

			s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 2000);
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
			// Reset before the socket is published, so the next announce reports this connection.
			announced = disconnected = false;
			socket = s;

			var reader = new Thread(() -> read(s));

			// Daemon, so a reader blocked on the server never keeps the program running.
			reader.setDaemon(true);
			reader.start();

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static void read(Socket s)
	{
		try (var in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)))
		{
			for (String line; (line = in.readLine()) != null;)
				try
				{
					// The -1 keeps trailing empty fields, so a blank last field can still be
					// indexed. A bad line is logged and reading goes on.
					answer(line.split("\t", -1));
				}
				catch (Exception e)
				{
					Logger.get().error(e);
				}
		}
		catch (IOException e)
		{
			// the server closed the connection, or setSource did
		}

		// Only the current socket's reader reconnects; one replaced by setSource just ends.
		if (s != socket)
			return;

		socket = null;
		Console.onConnected(false);
		notifyDisconnect();

		// Retries until a connect succeeds or the source changes.
		for (var was = source; was.equals(source) && socket == null;)
			try
			{
				Thread.sleep(2000);

				if (connect())
					announce();
			}
			catch (InterruptedException e)
			{
				return;
			}
	}

	/**
	 * Tells the sender, after a connect or a disconnect, that the connection is online.
	 */
	private static void announce()
	{
		// The flags are checked and set under the lock so only one caller announces; the sender is
		// called outside it.
		var sender = Connection.sender;

		synchronized (Connection.class)
		{
			if (sender == null || !disconnected && announced || !available() || external() && !signedIn)
				return;

			announced = true;
			disconnected = false;
		}

		sender.onConnect(source);
		Console.onConnected(true);
	}

	private static void answer(String[] f) throws IOException
	{
		// Status and File lines are handled even with no sender set.
		if (f[0].equals("Status"))
		{
			var status = new StatusResponse(Integer.parseInt(f[1]), Long.parseLong(f[2]));

			signedIn = true;
			// On the event thread, so that a status answering the console's own sign-in comes
			// after the console is built.
			SwingUtilities.invokeLater(() -> Console.setStatus(status));
		}
		else if (f[0].equals("File"))
			save(f[1], f[2], Base64.getDecoder().decode(f[3]));

		var sender = Connection.sender;

		if (sender == null)
			return;

		// Any answer counts as a sign of life: pending timeouts are cleared, and after a
		// disconnect the connection may be announced again.
		sender.clearTimeoutTasks();
		announce();

		switch (f[0])
		{
			case "Action" -> sender.setAction(new ActionResponse(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
			case "Decision" -> sender.setDecisionInfo(new DecisionResponse(Integer.parseInt(f[1]), Integer.parseInt(f[2]),
				Double.parseDouble(f[3]), Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6]), Double.parseDouble(f[7])));
			// An empty second field gives null hints, which keep the previous ones.
			case "Staking" -> sender.setStaking(new StakingResponse(list(f[1], Double::valueOf),
				f[2].isEmpty() ? null : list(f[2], Integer::valueOf), booleans(f[3]), list(f[4], String::valueOf),
				list(f[5], Integer::valueOf), Integer.parseInt(f[6]), Integer.parseInt(f[7])));
			case "Insurance" -> sender.setInsurance(new InsuranceResponse(Boolean.parseBoolean(f[1])));
			case "Returns" -> sender.setReturns(new ReturnsResponse(Double.parseDouble(f[1])));
			case "Lightning" -> sender.setLightning(new LightningResponse(ints(f[1]), ints(f[2])));
		}
	}

	/**
	 * Saves a fetched file into the same folder under the settings folder, numbering its name
	 * rather than overwriting.
	 */
	private static void save(String folder, String name, byte[] content) throws IOException
	{
		var directory = Provider.folder().resolve(folder);

		Files.createDirectories(directory);

		// nextFilename is asked again until a free name turns up; a null name saves nothing.
		while (name != null && Files.exists(directory.resolve(name)))
			name = Service.nextFilename(name);

		if (name != null)
		{
			Files.write(directory.resolve(name), content);
			Logger.get().info("Saved " + directory.resolve(name));
		}
	}

	/**
	 * Nested records flatten into the same tab-split line, components in declaration order; null
	 * becomes an empty field.
	 */
	private static String encode(Object value)
	{
		if (value instanceof Record record)
		{
			var fields = new StringJoiner("\t");

			for (var component : record.getClass().getRecordComponents())
				try
				{
					fields.add(encode(component.getAccessor().invoke(record)));
				}
				catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException(e);
				}

			return fields.toString();
		}

		// A dealer holding Card(1, 1), code 17, with one player holding nothing encodes as "17/".
		if (value instanceof DealerBase dealer)
		{
			var text = new StringBuilder(encode(dealer.getHand()));

			for (var player : dealer.getPlayers())
				for (var h = 0; h < player.handCount(); h++)
					text.append(h == 0 ? '/' : ';').append(encode(player.getHand(h)));

			return text.toString();
		}

		if (value instanceof List<?> list)
		{
			var items = new StringJoiner(",");

			for (var item : list)
				items.add(encode(item));

			return items.toString();
		}

		if (value instanceof Card card)
			return Integer.toString(card.getCode());

		return value == null ? "" : value.toString();
	}

	private static <T> List<T> list(String field, Function<String, T> item)
	{
		var list = new ArrayList<T>();

		// "".split(",") gives one empty item, so an empty field is taken as an empty list instead.
		if (!field.isEmpty())
			for (var text : field.split(","))
				list.add(item.apply(text));

		return list;
	}

	private static int[] ints(String field)
	{
		return list(field, Integer::valueOf).stream().mapToInt(Integer::intValue).toArray();
	}

	private static boolean[] booleans(String field)
	{
		var list = list(field, Boolean::valueOf);
		var booleans = new boolean[list.size()];

		for (var i = 0; i < booleans.length; i++)
			booleans[i] = list.get(i);

		return booleans;
	}
}
