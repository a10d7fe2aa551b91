/*
 * The tests run in declared order and share one client started against ports with nothing
 * listening. The first checks the offline start, the second changes the table the first saw, and
 * the third starts an analysis server on the saved port, reconnects to it and closes the client.
 */
package com.midara.client;

import static com.midara.client.TestSupport.*;
import static java.awt.event.KeyEvent.VK_9;
import static org.junit.jupiter.api.Assertions.*;

import com.midara.connection.Connection;
import com.midara.shared.Provider;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import server.AnalysisServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest
{
	/**
	 * The first port given to start, where the third test later opens the server that SELF
	 * connects to.
	 */
	static int self;

	@BeforeAll
	static void startWithNoServer() throws Exception
	{
		self = closedPort();
		start(self, closedPort());
	}

	@Test
	@Order(1)
	void startsOfflineWithTheFirstTableAndTheWidget() throws Exception
	{
		var client = client();

		assertEquals("Harbour", onEdt(() -> client.table.getCasino()));
		assertEquals(7, players().size());
		assertEquals("Classic 1", find(client, Controls.class, null).getTable().getSelectedItem());
		for (var button : new String[] { "Split", "Sweep", "Postilion", "Console" })
			assertNotNull(find(AbstractButton.class, button), button);
		assertTrue(find(client, DecisionInfo.class, null).isShowing());
		assertTrue(waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.getTitle().contains("Entry Widget") && f.isVisible())));
		// Connection.setSource logs this warning when its first connect fails.
		assertTrue(log().contains("No server for SELF is running"));
		assertEquals("1", player(0).stakeHint);
	}

	@Test
	@Order(2)
	void choosingATableLoadsItsRulesAndAsksBeforeLeavingCards() throws Exception
	{
		var client = client();
		var casino = find(client, Controls.class, null).getCasino();

		edt(() -> casino.setSelectedItem("Summit"));
		assertTrue(log().contains("Casino : Summit  Table : Infinite"));
		assertEquals(6, players().size());
		assertFalse(onEdt(() -> client.selectorControls()[0].isEnabled()), "no shoe change on a continuous shuffle");

		var table = find(client, Controls.class, null).getTable();
		edt(() -> table.setSelectedItem("Free Bet"));
		// Pressing 9 puts a card on the table, so changing the casino must ask first; answering No
		// keeps the table and that card, hence the size of 1 at the end.
		keys(VK_9);
		// Queued rather than run through edt, because the change opens a modal question that
		// answer replies to from this thread.
		SwingUtilities.invokeLater(() -> casino.setSelectedItem("Harbour"));
		answer("No");
		waitFor(() -> "Summit".equals(casino.getSelectedItem()) && "Free Bet".equals(table.getSelectedItem()));
		assertEquals("Free Bet", onEdt(() -> client.table.getTable()), "back on the table left, not the casino's first");
		// Seven seats again, as Free Bet has, not Infinite's six.
		assertEquals(7, players().size());
		assertEquals(1, players().get(0).size());
	}

	@Test
	@Order(3)
	void closeSendsOnCloseAndSavesTheView() throws Exception
	{
		// A live server on the self port lets setSource connect and the connection come online.
		var server = new AnalysisServer(self, Files.createTempDirectory("files"));
		var client = client();

		Connection.setSource("SELF");
		waitFor(Connection::online);
		// Turns System.exit during close into a SecurityException so the test JVM keeps running;
		// every other permission is allowed.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission permission)
			{
			}

			public void checkExit(int status)
			{
				throw new SecurityException("exit");
			}
		});
		try
		{
			SwingUtilities.invokeLater(() -> client.dispatchEvent(new WindowEvent(client, WindowEvent.WINDOW_CLOSING)));
			// Yes lets the close go on to write View.txt and tell the server.
			answer("Yes");
			waitFor(() -> Files.exists(TestSupport.settings.resolve("View.txt")) && Files.readString(TestSupport.settings.resolve("View.txt")).contains("Casino="));
		}
		finally
		{
			System.setSecurityManager(null);
		}
		// Waited for, as the command may reach the server after the file is written.
		waitFor(() -> server.commands.contains("OnClose"));
		ViewProvider.reset();
		assertEquals(client.table.getCasino(), ViewProvider.get().casino());
		assertEquals(client.table.getTable(), ViewProvider.get().table());
		assertEquals(client.getWidth(), ViewProvider.get().clientWidth());
		assertEquals(Console.getBankroll(), ViewProvider.get().bankroll());
		server.stop();
	}
}
