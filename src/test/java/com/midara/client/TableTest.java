/*
 * Runs the program offline and checks how card entry changes the table. Keys, held keys, the entry
 * widget's clicks and mouse selection all go through FocusManager, whose input seat moves with Tab
 * and End, and the table paints the result. Further tests cover splitting, sweeping with and
 * without the confirmation dialog, Card scoring, forced stands and the painting offset in a
 * narrowed window.
 */
package com.midara.client;

import static com.midara.client.TestSupport.*;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.midara.client.gui.ImagePanel;
import com.midara.shared.Card;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TableTest
{
	static Table table;

	@BeforeAll
	static void startOffline() throws Exception
	{
		start(closedPort(), closedPort());
		table = client().table;
	}

	@BeforeEach
	void clearTheTable() throws Exception
	{
		clearTable();
	}

	static List<Integer> ranks(List<Card> cards)
	{
		return cards.stream().map(card -> Card.rank(card.getCode())).toList();
	}

	@Test
	void keysEnterCardsOnTheInputSeatAndTheTablePaintsThem() throws Exception
	{
		// Nine on the first seat, seven on the second, then End moves input to the dealer for the
		// six; keys is true because each key changed the table.
		assertTrue(keys(VK_9, VK_TAB, VK_7, VK_TAB, VK_END, VK_6));

		assertEquals(List.of(9), ranks(player(0).getHand(0)));
		assertEquals(List.of(7), ranks(player(1).getHand(0)));
		assertEquals(List.of(6), ranks(table.getDealer().getHand()));

		var image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> table.paint(image.getGraphics()));
		var bounds = player(0).getBounds();
		var inked = 0;
		// Counts the pixels with a blue value under 100 in the band one to two pitches below the
		// seat's top; more than ten of them show the nine was painted.
		for (var x = bounds.x; x < bounds.x + bounds.width; x++)
			for (var y = bounds.y + Table.pitch; y < bounds.y + 2 * Table.pitch; y++)
				inked += (image.getRGB(x, y) & 0xff) < 100 ? 1 : 0;
		assertTrue(inked > 10, "the 9 is drawn");
	}

	@Test
	void backspaceRemovesTheLastCardAndIgnoresAnEmptyHand() throws Exception
	{
		// On an empty hand backspace changes nothing, so keys returns false.
		assertFalse(keys(VK_BACK_SPACE));
		keys(VK_5, VK_4, VK_DELETE);
		assertEquals(List.of(5), ranks(player(0).getHand(0)));
		assertFalse(keys(VK_S), "no suits while they are not used");
	}

	@Test
	void aKeyHeldDownEntersOneCard() throws Exception
	{
		onEdt(() -> table.requestFocusInWindow());
		waitFor(() -> table.isFocusOwner());
		var queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// Two presses with no release between count as one held key; the press after the release
		// is a second card, giving two eights.
		for (var id : new int[] { KEY_PRESSED, KEY_PRESSED, KEY_RELEASED, KEY_PRESSED })
			queue.postEvent(new KeyEvent(table, id, System.currentTimeMillis(), 0, VK_8, '8'));
		// An empty call on the event thread returns only after the posted events queued before it
		// have been handled.
		onEdt(() -> null);
		assertEquals(List.of(8, 8), ranks(player(0).getHand(0)));
	}

	@Test
	void entryWidgetClicksEnterTheSameCards() throws Exception
	{
		Frame widget = waitFor(() -> List.of(Frame.getFrames()).stream().filter(frame -> frame.getTitle().contains("Entry Widget")).findFirst().orElse(null));
		var panel = find(widget, ImagePanel.class, null);
		// the unsuited layout: the ranks 2 to A from the right, Tab and End on the strip below
		for (var point : new int[][] { { 176, 20 }, { 50, 70 }, { 230, 20 }, { 50, 70 }, { 300, 70 }, { 257, 20 } })
			edt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, point[0], point[1], 1, false)));

		assertEquals(List.of(9), ranks(player(0).getHand(0)));
		assertEquals(List.of(7), ranks(player(1).getHand(0)));
		assertEquals(List.of(6), ranks(table.getDealer().getHand()));
	}

	@Test
	void aClickPicksTheSeatAndADragDrawsTheSelection() throws Exception
	{
		var bounds = player(2).getBounds();

		edt(() ->
		{
			// A press at (5, 5) inside the third seat picks it; dragging to (30, 40) spans 25
			// pixels across.
			FocusManager.mousePressed(table, bounds.x + 5, bounds.y + 5);
			FocusManager.mouseDragged(table, bounds.x + 30, bounds.y + 40);
		});
		assertSame(player(2), FocusManager.inputSeat());
		assertEquals(25, FocusManager.selectionArea.width);
		edt(() -> FocusManager.mouseReleased(table, 0, 0));
		assertNull(FocusManager.selectionArea);
	}

	@Test
	void aTableWiderThanItsPanelButNotTheWindowKeepsItsOffset() throws Exception
	{
		var client = client();
		var size = client.getSize();
		var seatsRight = player(0).getBounds().x + player(0).getWidth();
		var image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);

		try
		{
			// the panel 10 pixels narrower than the seats, the window still wider
			edt(() ->
			{
				// The window loses the panel's width and gains seatsRight - 10, so a panel that
				// takes up the change ends at seatsRight - 10.
				client.setSize(size.width - table.getWidth() + seatsRight - 10, size.height);
				client.validate();
			});
			edt(() ->
			{
				// The paint after setOffset must keep the -20 offset while the panel is narrower
				// than the seats.
				table.paint(image.getGraphics());
				table.setOffset(-20, 0);
				table.paint(image.getGraphics());
			});
			assertEquals(-20, table.getOffsetX());
		}
		finally
		{
			edt(() ->
			{
				// Restores the offset and the window size, so later tests see the first layout.
				table.setOffset(-table.getOffsetX(), 0);
				client.setSize(size);
				client.validate();
			});
		}
	}

	@Test
	void splitMakesTwoHandsOfAPair() throws Exception
	{
		keys(VK_8, VK_8);
		click("Split");

		waitFor(() -> player(0).handCount() == 2);
		assertEquals(List.of(8), ranks(player(0).getHand(1)));
	}

	@Test
	void splitTakesOnlyPairsAndStopsAtTheTablesMaximum() throws Exception
	{
		keys(VK_9, VK_8);
		// A nine and an eight are no pair, so nothing splits.
		edt(() -> table.split());
		assertEquals(1, player(0).handCount());

		keys(VK_BACK_SPACE, VK_9);
		// Four splits, each followed by another nine for the new hand to pair, try to go past the
		// table's maximum.
		for (var split = 0; split < 4; split++)
		{
			edt(() -> table.split());
			keys(VK_9);
		}
		assertEquals(ParamsProvider.get().maxHands(), player(0).handCount());
	}

	@Test
	void sweepMovesTheRoundToTheSweepAndStartsAgain() throws Exception
	{
		keys(VK_T, VK_7, VK_END, VK_T, VK_8);
		click("Sweep");

		waitFor(() -> table.getDealer().clear());
		assertEquals(List.of(10, 8, 10, 7), ranks(table.sweep.getCards()));
		assertSame(player(0), FocusManager.inputSeat());
	}

	@Test
	void anUnfinishedRoundIsSweptOnlyWhenTheUserAgrees() throws Exception
	{
		keys(VK_9);
		click("Sweep");
		answer("No");
		Thread.sleep(300);
		assertFalse(onEdt(() -> table.sweep(true)), "a refusal stands");
		assertEquals(1, player(0).size());

		keys(VK_7);
		click("Sweep");
		// With two cards the round is still unfinished, so the dialog is shown again, and Yes
		// sweeps.
		answer("Yes");
		waitFor(() -> table.getDealer().clear());
	}

	@Test
	void cardScoresCountAnAceAsElevenWhileItFits()
	{
		var ace = new Card(1, 0);
		var six = new Card(6, 0);
		var king = new Card(13, 0);

		// The ace counts 11 while the total stays at most 21, so ace and six make a soft 17; with
		// the king added it counts 1, for a hard 17.
		assertEquals(17, Card.score(List.of(ace, six)));
		assertTrue(Card.soft());
		assertEquals(17, Card.score(List.of(ace, six, king)));
		assertFalse(Card.soft());
		assertEquals(12, Card.score(List.of(ace, ace)));
		assertEquals(11, ace.score());
		assertEquals(10, Card.lowValue(king.getCode()));
	}

	@Test
	void aHandOfTwentyOneOrMoreStands() throws Exception
	{
		// Ace and king make 21 on the first seat, two nines 18 on the second, and nine, nine and
		// five 23 on the third.
		keys(VK_A, VK_K, VK_TAB, VK_9, VK_9, VK_TAB, VK_9, VK_9, VK_5);

		assertTrue(player(0).forcedStand(0));
		assertFalse(player(1).forcedStand(0));
		assertTrue(player(2).forcedStand(0));
	}
}
