package com.midara.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.midara.shared.PlayerBase;
import com.midara.shared.Provider;
import com.midara.util.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Starts the program as main does, with a settings folder of its own, and works its windows.
 */
class TestSupport
{
	/**
	 * Holds all the program logs, so later checks look at the run so far, not at one test.
	 */
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	static Path settings;

	/**
	 * Starts the program with SELF and REMOTE at these loopback ports, and these saved view lines.
	 */
	static void start(int self, int remote, String... view) throws Exception
	{
		// Each start gets a folder of its own, set before main so the program reads it.
		settings = Files.createTempDirectory("settings");
		System.setProperty(Provider.FOLDER, settings.toString());
		Files.writeString(settings.resolve("Hosts.txt"), "Self=localhost:" + self + "\nSignUp=https://signup.example/\n[Sources]\nREMOTE=localhost:" + remote + "\n");
		Files.writeString(settings.resolve("View.txt"), "WidgetShowing=true\nTurnsToMiss=-1\n" + String.join("\n", view));
		// Registered before main so the first connection lines are caught too.
		Logger.get().register(new PrintStream(log, true));
		Client.main(new String[0]);
	}

	static Client client() throws Exception
	{
		return waitFor(() ->
		{
			// a frame still being built reads as visible, but shows only once setVisible has run
			for (var frame : Frame.getFrames())
				if (frame instanceof Client client && client.isShowing())
					return client;

			return null;
		});
	}

	static List<PlayerBase> players() throws Exception
	{
		return client().table.players;
	}

	static Player player(int seat) throws Exception
	{
		// Every seat of these tables is taken to be a Player.
		return (Player)players().get(seat);
	}

	/**
	 * A loopback port that nothing listens on.
	 */
	static int closedPort() throws Exception
	{
		// The socket is closed on return, so the port is free but nothing listens on it.
		try (var socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * Waits up to ten seconds for a value that is neither null nor false.
	 */
	static <T> T waitFor(Callable<T> value) throws Exception
	{
		// 100 tries 100 ms apart make the ten seconds; the value is read on the calling thread.
		for (var i = 0; i < 100; i++)
		{
			var result = value.call();

			if (result != null && !Boolean.FALSE.equals(result))
				return result;

			Thread.sleep(100);
		}

		// fail always throws; the return only satisfies the compiler.
		return fail("waited in vain");
	}

	static <T> T onEdt(Callable<T> call) throws Exception
	{
		// Carries the result out of the lambda.
		var result = new Object[1];

		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				result[0] = call.call();
			}
			catch (Exception e)
			{
				// Runnable cannot throw checked exceptions, so they are wrapped; invokeAndWait
				// hands them on in an InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});

		@SuppressWarnings("unchecked")
		var value = (T)result[0];

		return value;
	}

	static void edt(Runnable run) throws Exception
	{
		// Blocks until the code has run; invokeAndWait must not be called on the event thread
		// itself.
		SwingUtilities.invokeAndWait(run);
	}

	/**
	 * Clears the table, as a sweep does, and puts the input back on the first seat.
	 */
	static void clearTable() throws Exception
	{
		var table = client().table;

		edt(() ->
		{
			table.getDealer().sweep();
			// Puts the input back on the first seat, as the tests' key sequences assume.
			FocusManager.reset();
		});
	}

	/**
	 * Clears the table, so no "Sweep?" is asked, and opens the casino's table.
	 */
	static void feed(String casino, String table) throws Exception
	{
		clearTable();
		// setFeed must report true, or the test fails here.
		assertTrue(onEdt(() -> client().table.setFeed(casino, table)));
	}

	/**
	 * Presses each key as the table's key listener does, and reports whether each changed anything.
	 */
	static boolean keys(int... codes) throws Exception
	{
		return onEdt(() ->
		{
			// With no codes the result is true.
			var changed = true;

			for (var code : codes)
				changed &= FocusManager.keyPressed(code);

			return changed;
		});
	}

	static String log()
	{
		return log.toString();
	}

	/**
	 * The first component of the type, whose text holds the given text, in a showing window.
	 */
	static <T extends Component> T find(Class<T> type, String text) throws Exception
	{
		return waitFor(() ->
		{
			// Windows not yet showing are passed over, and waitFor tries again.
			for (var window : Window.getWindows())
				if (window.isShowing())
				{
					var found = find(window, type, text);

					if (found != null)
						return found;
				}

			return null;
		});
	}

	static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for (var component : container.getComponents())
		{
			// The text filters only buttons, with HTML tags stripped; other components match by
			// type alone, as does every one when text is null.
			if (type.isInstance(component) && (text == null || !(component instanceof AbstractButton button) || button.getText().replaceAll("<[^>]*>", "").contains(text)))
				return type.cast(component);

			if (component instanceof Container child)
			{
				var found = find(child, type, text);

				if (found != null)
					return found;
			}
		}

		return null;
	}

	/**
	 * Every component in the container, at any depth, of the type.
	 */
	static <T> List<T> all(Container container, Class<T> type)
	{
		var found = new ArrayList<T>();

		for (var component : container.getComponents())
		{
			if (type.isInstance(component))
				found.add(type.cast(component));

			if (component instanceof Container child)
				found.addAll(all(child, type));
		}

		return found;
	}

	/**
	 * Clicks the button later on the event thread, since it may open a modal dialog.
	 */
	static void click(String text) throws Exception
	{
		var button = find(AbstractButton.class, text);

		// Later, since a modal dialog would block this thread until it closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Clicks the button of a dialog and waits until the dialog has closed.
	 */
	static void answer(String text) throws Exception
	{
		var button = find(AbstractButton.class, text);
		var dialog = SwingUtilities.getWindowAncestor(button);

		// A click before the dialog has handled its being shown would be reset.
		Thread.sleep(200);
		SwingUtilities.invokeLater(button::doClick);
		waitFor(() -> !dialog.isShowing());
	}

	/**
	 * A server that records each request line and answers only what a test tells it to.
	 */
	static class FakeServer
	{
		/**
		 * Backlog 50, bound to loopback only.
		 */
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		/**
		 * The reader thread adds while the test thread reads and clears.
		 */
		final List<String[]> requests = new CopyOnWriteArrayList<>();
		/**
		 * Written by the reader thread on each connection and read by the test thread.
		 */
		private volatile PrintWriter out;

		FakeServer() throws IOException
		{
			var thread = new Thread(() ->
			{
				try
				{
					while (true)
					{
						// One client at a time: a new connection replaces out for answers.
						var client = socket.accept();
						var in = new BufferedReader(new InputStreamReader(client.getInputStream()));

						out = new PrintWriter(client.getOutputStream(), true);
						for (String line; (line = in.readLine()) != null;)
							requests.add(line.split("\t", -1));
					}
				}
				catch (IOException e)
				{
					// closed
				}
			});

			// A daemon, so the blocked accept does not keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * Only after a client has connected, or out is still null.
		 */
		void answer(String line)
		{
			out.println(line);
		}

		/**
		 * The latest request of the command.
		 */
		String[] last(String command) throws Exception
		{
			return waitFor(() ->
			{
				// From the end, so the latest request of the command wins.
				for (var i = requests.size() - 1; i >= 0; i--)
					if (requests.get(i)[0].equals(command))
						return requests.get(i);

				return null;
			});
		}
	}
}
