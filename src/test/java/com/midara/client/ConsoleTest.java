/*
 * Drives the console's check boxes and buttons against one offline client and its entry widget,
 * found by window title. The tests run in no fixed order and share that state, so the toggle tests
 * leave each box as they found it, and every dialog the console or widget opens is closed with
 * answer.
 */
package com.midara.client;

import static com.midara.client.TestSupport.*;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.midara.client.gui.ImagePanel;
import com.midara.client.gui.LEDButton;
import com.midara.client.gui.NumericTextField;
import com.midara.shared.Card;
import com.midara.util.Logger;
import com.midara.util.LoggerImpl;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConsoleTest
{
	static Client client;
	static Frame widget;

	@BeforeAll
	static void startOffline() throws Exception
	{
		start(closedPort(), closedPort());
		client = client();
		// The widget is its own frame; waitFor yields it once the supplier finds it.
		widget = waitFor(() -> List.of(Frame.getFrames()).stream().filter(frame -> frame.getTitle().contains("Entry Widget")).findFirst().orElse(null));
	}

	static void tick(String box) throws Exception
	{
		edt(() -> find(Console.get(), JCheckBox.class, box).doClick());
	}

	@Test
	void keepOnTopHoldsBothWindowsAboveOthersButUnderADialog() throws Exception
	{
		tick("Keep on top");
		assertTrue(client.isAlwaysOnTop());
		assertTrue(widget.isAlwaysOnTop());

		// An open dialog takes the client off always-on-top so the dialog is not hidden beneath
		// it; closing restores the setting.
		edt(() -> client.setDialogOpen(true));
		assertFalse(client.isAlwaysOnTop());
		edt(() -> client.setDialogOpen(false));
		assertTrue(client.isAlwaysOnTop());

		tick("Keep on top");
		assertFalse(client.isAlwaysOnTop());
		assertFalse(widget.isAlwaysOnTop());
	}

	@Test
	void showWidgetHidesAndShowsItAndClosingItAsksFirst() throws Exception
	{
		tick("Show Widget");
		assertFalse(widget.isVisible());
		tick("Show Widget");
		assertTrue(widget.isVisible());

		// Queued, since closing the widget asks first and answer confirms with OK.
		SwingUtilities.invokeLater(() -> widget.dispatchEvent(new WindowEvent(widget, WindowEvent.WINDOW_CLOSING)));
		answer("OK");
		waitFor(() -> !widget.isVisible());
		assertFalse(find(Console.get(), JCheckBox.class, "Show Widget").isSelected());
		tick("Show Widget");
	}

	@Test
	void useSuitsSwitchesTheWidgetAndTheKeysToSuits() throws Exception
	{
		var panel = find(widget, ImagePanel.class, null);

		tick("Use Suits");
		// The panel's width shows the mode: 420 with suits, 405 without.
		assertEquals(420, panel.getPreferredSize().width);
		clearTable();
		// With suits, A then H enters an ace of suit 2, hearts in Card's order.
		assertTrue(keys(VK_A, VK_H));
		assertEquals(2, Card.suit(player(0).getHand(0).get(0).getCode()));

		tick("Use Suits");
		assertEquals(405, panel.getPreferredSize().width);
		// Without suits, H is not taken as a key, so keys returns false.
		assertFalse(keys(VK_H));
	}

	static Color led(LEDButton button) throws Exception
	{
		var image = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);

		edt(() ->
		{
			button.setSize(100, 30);
			button.paint(image.getGraphics());
		});

		// The pixel 10 from the right edge at mid height, whose colour tells whether the LED is
		// red.
		return new Color(image.getRGB(100 - 10, 15));
	}

	@Test
	void aWarningLightsTheConsoleButtonUntilTheConsoleIsShown() throws Exception
	{
		var button = find(client, LEDButton.class, null);
		var logger = (LoggerImpl)Logger.get();

		// Showing and closing the console first puts out any light left by earlier warnings, such
		// as the offline start's.
		click("Console");
		answer("OK");
		waitFor(() -> !Console.get().isVisible());
		assertNotEquals(Color.RED, led(button));

		// LoggerImpl.log lights the LED for any prefixed level; showing the console puts it out.
		logger.warn("first warning");
		assertEquals(Color.RED, led(button));
		assertTrue(log().contains("WARNING: first warning"));
		click("Console");
		waitFor(() -> Console.get().isShowing() && !led(button).equals(Color.RED));
		answer("OK");

		// A channel warning is logged only while the channel is new and sets the LED steady, so it
		// stays red when the console is shown, until clear(1) drops the channel.
		logger.warn("widget hidden", 1);
		logger.warn("widget hidden", 1);
		// Splitting on the text gives one more piece than it has occurrences.
		assertEquals(1, log().split("widget hidden", -1).length - 1, "a channel warns once");
		click("Console");
		waitFor(() -> Console.get().isShowing());
		assertEquals(Color.RED, led(button), "until its channel is cleared");
		answer("OK");
		logger.clear(1);
		click("Console");
		waitFor(() -> Console.get().isShowing() && !led(button).equals(Color.RED));
		answer("OK");
	}

	@Test
	void theBankrollAppliedIsTheOneUsedAndABlankOneIsTheDefault() throws Exception
	{
		click("Console");
		var bankroll = find(NumericTextField.class, null);
		edt(() -> bankroll.setText("2500"));
		answer("OK");
		waitFor(() -> Console.getBankroll() == 2500);

		// With the field blank, getBankroll gives the 1000 default at once, with no OK pressed.
		edt(() -> bankroll.setText(""));
		assertEquals(1000, Console.getBankroll());
	}
}
