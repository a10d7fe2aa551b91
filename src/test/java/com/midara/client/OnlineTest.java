/*
 * Runs the program once against a live AnalysisServer serving a temporary folder, and drives it
 * through ordered tests that share the static server, table and program state. The first sign-in
 * fills the table the later tests use, and its reset of the server status decides how the sixth
 * test's sign-in is answered. The seventh test replaces the server on the same port. The unordered
 * filename test runs after all the ordered ones.
 */
package com.midara.client;

import static com.midara.client.TestSupport.*;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.midara.analysis.Service;
import com.midara.connection.Connection;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import server.AnalysisServer;

/**
 * The program signed in to REMOTE, served by the stand-in of stubs/.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineTest
{
	/**
	 * Folder the server serves; the Logs and Play buttons copy its files into the settings folder,
	 * and the seventh test hands it to the new server.
	 */
	static Path files;
	static AnalysisServer server;
	static Table table;

	@BeforeAll
	static void startWithTheStandIn() throws Exception
	{
		files = Files.createTempDirectory("files");
		Files.createDirectories(files.resolve("Output"));
		Files.writeString(files.resolve("Output/play.txt"), "round 1");
		Files.createDirectories(files.resolve("log"));
		Files.writeString(files.resolve("log/log.txt"), "started");
		server = new AnalysisServer(0, files);
		AnalysisServer.setStatus(100);
		// SELF gets a port nothing listens on, so only REMOTE can answer, and the view line
		// presets the email that signIn checks.
		start(closedPort(), server.port(), "Email=player@example.org");
	}

	static void signIn(String button) throws Exception
	{
		var email = find(JTextField.class, null);

		assertEquals("player@example.org", email.getText());
		find(JPasswordField.class, null).setText("secret");
		answer(button);
	}

	@Test
	@Order(1)
	void theSignInAtTheStartShowsItsStatusAndAnAdministratorTheServerLogs() throws Exception
	{
		signIn("OK");
		table = client().table;

		// Polled, since the Logs button appears only after the sign-in answer is handled.
		var logs = waitFor(() -> find(Console.get(), JButton.class, "Logs"));
		var display = find(Console.get(), JTextArea.class, null);
		waitFor(() -> display.getText().contains("Status : administrator"));
		assertTrue(Connection.online());
		assertTrue(server.commands.contains("Login"));
		assertTrue(find(Console.get(), JButton.class, "Visit").isEnabled(), "the hosts give a sign-up page");
		edt(() -> logs.doClick());
		// Clicking Logs copies log/log.txt from the served folder into the settings folder.
		waitFor(() -> Files.exists(settings.resolve("log/log.txt")));
		// From here on a sign-in is answered with status 0, which the sixth test relies on.
		AnalysisServer.setStatus(0);
	}

	@Test
	@Order(2)
	void theServersPlaysAndEquitiesReachTheTable() throws Exception
	{
		// End puts the six on the dealer, and Tab moves input on to the first seat, which gets ten
		// and six: the 16 vs 6 checked below.
		keys(VK_END, VK_6, VK_TAB, VK_T, VK_6);

		waitFor(() -> "STAND".equals(player(0).hints[0]));
		assertFalse(player(0).localHints[0]);
		var panel = find(client().decisionInfo, JTable.class, null);
		// Row 4 stays blank until the server's figures arrive, so its filling marks the answer.
		waitFor(() -> !"".equals(onEdt(() -> panel.getValueAt(4, 1))));
		assertEquals("16 vs 6", onEdt(() -> panel.getValueAt(3, 1)));

		clearTable();
		keys(VK_9, VK_7, VK_END, VK_A);
		waitFor(() -> table.getDealer().getInsuranceHint());
		clearTable();
	}

	@Test
	@Order(3)
	void aRequestWithNothingToHintKeepsTheProgramOnline() throws Exception
	{
		keys(VK_9, VK_END, VK_6);
		// The first seat holds a single card, so there is nothing to hint; the pause gives any
		// dropped connection time to show in the log.
		Thread.sleep(3000);

		assertTrue(Connection.online());
		assertFalse(log().contains("Disconnected"));
		keys(VK_TAB, VK_7);
		waitFor(() -> "STAND".equals(player(0).hints[0]));
		assertFalse(player(0).localHints[0]);
	}

	@Test
	@Order(4)
	void aLightningTableTakesTheServersMultipliers() throws Exception
	{
		feed("Harbour", "Lightning 2");
		var widget = find(JTextField.class, null).getTopLevelAncestor();
		var buttons = waitFor(() ->
		{
			var found = all((Container)widget, JComponent.class).stream().filter(c -> c.getClass().getSimpleName().equals("LightningButton")).toList();
			return found.size() == 13 ? found : null;
		});

		edt(() ->
		{
			var five = buttons.get(3);
			five.dispatchEvent(new MouseEvent(five, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
		// A stake answer sent before the click may blank the field for a moment; the later ones bring 5 back.
		var multiplier = find(JTextField.class, null);
		waitFor(() -> server.commands.contains("SetLightning") && "5".equals(multiplier.getText()));
		feed("Harbour", "Classic 1");
	}

	@Test
	@Order(5)
	void playHistoryIsSavedBesideTheLastCopy() throws Exception
	{
		var button = find(Console.get(), JButton.class, "Play");

		edt(() -> button.doClick());
		waitFor(() -> Files.exists(settings.resolve("Output/play.txt")));
		// With play.txt already present, the second copy is saved beside it as play-1.txt.
		edt(() -> button.doClick());
		waitFor(() -> log().contains("Saved " + settings.resolve("Output/play-1.txt")));
		assertEquals("round 1", Files.readString(settings.resolve("Output/play-1.txt")));
	}

	@Test
	@Order(6)
	void aPlayerSigningInFromTheConsoleGetsNoServerLogs() throws Exception
	{
		var signIn = find(Console.get(), JButton.class, "Sign");
		// invokeLater, since the click opens the modal sign-in dialog, which would block
		// invokeAndWait.
		SwingUtilities.invokeLater(signIn::doClick);
		waitFor(Login::active);
		SwingUtilities.invokeLater(() -> Console.get().setVisible(true));
		signIn("OK");
		waitFor(() -> Console.get().isVisible());
		// Closes the dialog that follows the sign-in, whose message is checked in the log below.
		answer("OK");

		waitFor(() -> find(Console.get(), JButton.class, "Logs") == null);
		assertTrue(log().contains("Subscription expired or account awaiting first payment"));
	}

	@Test
	@Order(7)
	void aServerThatGoesAwayIsLeftForLocalHintsAndUsedAgainWhenBack() throws Exception
	{
		var port = server.port();

		server.stop();
		keys(VK_END, VK_6, VK_TAB, VK_T, VK_6);
		// Entering a hand makes the program find the server gone and fall back to the local chart.
		waitFor(() -> log().contains("Disconnected. Using Basic Strategy, flat bets."));
		waitFor(() -> player(0).localHints[0] && "STAND".equals(player(0).hints[0]));

		// Splitting with limit -1 keeps trailing empty parts, so the length is one more than the
		// count of connect messages.
		var before = log().split("Connected to server REMOTE", -1).length;
		server = new AnalysisServer(port, files);
		waitFor(() -> log().split("Connected to server REMOTE", -1).length > before);
		waitFor(Connection::online);
	}

	@Test
	@Order(8)
	void cancellingTheSignInFallsBackToSelf() throws Exception
	{
		var signIn = find(Console.get(), JButton.class, "Sign");
		SwingUtilities.invokeLater(signIn::doClick);
		signIn("Cancel");

		waitFor(() -> "SELF".equals(Connection.getSource()));
	}

	@Test
	void aNumberedNameIsRaisedAndAnUnnumberableOneRefused()
	{
		assertEquals("log-1.txt", Service.nextFilename("log.txt"));
		assertEquals("log-2.txt", Service.nextFilename("log-1.txt"));
		assertEquals("-x-1.txt", Service.nextFilename("-x.txt"), "a hyphen at the start is no number");
		assertNull(Service.nextFilename("log"));
		// A hyphen followed by letters is no number to raise, so the result is null, as it is for
		// a name with no extension.
		assertNull(Service.nextFilename("my-file.txt"));
	}
}
