/*
 * Runs the program offline, with SELF and REMOTE on ports nothing listens on, so hints come from
 * the local basic strategy chart and local staking. The table is shared through static fields and
 * cleared before each test; cell reads column 1 of the decision panel on the event thread. Two
 * tests call the chart and the shoe count directly, without the window.
 */
package com.midara.client;

import static com.midara.analysis.BasicStrategy.*;
import static com.midara.client.TestSupport.*;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.midara.analysis.CardsRemaining;
import com.midara.client.gui.NumericTextField;
import com.midara.shared.Card;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StrategyTest
{
	static Table table;
	static JTable panel;

	@BeforeAll
	static void startOffline() throws Exception
	{
		start(closedPort(), closedPort());
		table = client().table;
		panel = find(client().decisionInfo, JTable.class, null);
	}

	@BeforeEach
	void clearTheTable() throws Exception
	{
		clearTable();
	}

	static Object cell(int row) throws Exception
	{
		return onEdt(() -> panel.getValueAt(row, 1));
	}

	static void sweep() throws Exception
	{
		// The sweep must report that the round was swept.
		assertTrue(onEdt(() -> table.sweep(false)));
	}

	@Test
	void eachSeatShowsItsBasicStrategyPlayAndThePanelItsScores() throws Exception
	{
		// Dealer six, then ten and six, eight and eight, and six and five on the first three
		// seats.
		keys(VK_END, VK_6, VK_TAB, VK_T, VK_6, VK_TAB, VK_8, VK_8, VK_TAB, VK_6, VK_5);

		assertEquals(STAND, player(0).hints[0]);
		assertEquals(SPLIT, player(1).hints[0]);
		assertEquals(DOUBLE, player(2).hints[0]);
		assertTrue(player(2).localHints[0]);
		assertEquals("11 vs 6", cell(3));

		keys(VK_3);
		assertEquals(STAND, player(2).hints[0], "hints follow each card");
	}

	@Test
	void theChartSplitsDoublesAndSurrendersAsTheRulesAllow()
	{
		// The first argument is a pair's card rank or the hand's total, the second the dealer's
		// card with an ace as 1; the flags mark a pair, a soft hand, doubling allowed and
		// surrender allowed, as the calls differing in one flag show.
		assertEquals(SPLIT, get(9, 8, false, true, true, false));
		assertEquals(STAND, get(9, 7, false, true, true, false));
		assertEquals(SPLIT, get(4, 5, false, true, true, false));
		assertEquals(HIT, get(4, 4, false, true, true, false));
		assertEquals(DOUBLE, get(5, 6, false, true, true, false), "fives play as ten");
		assertEquals(HIT, get(1, 1, false, false, true, false), "unsplit aces are soft 12");

		assertEquals(DOUBLE, get(18, 3, true, false, true, false));
		assertEquals(STAND, get(18, 2, true, false, true, false));
		assertEquals(STAND, get(18, 4, true, false, false, false));
		assertEquals(HIT, get(18, 9, true, false, true, false));
		assertEquals(HIT, get(13, 4, true, false, true, false));
		assertEquals(DOUBLE, get(13, 5, true, false, true, false));

		assertEquals(HIT, get(11, 1, false, false, true, false));
		assertEquals(DOUBLE, get(9, 3, false, false, true, false));
		assertEquals(HIT, get(10, 6, false, false, false, false));
		assertEquals(STAND, get(12, 4, false, false, true, false));
		assertEquals(HIT, get(12, 3, false, false, true, false));

		assertEquals(SURRENDER, get(16, 1, false, false, true, true));
		assertEquals(HIT, get(16, 1, false, false, true, false));
		assertEquals(SURRENDER, get(15, 10, false, false, true, true));
		assertEquals(HIT, get(16, 8, false, false, true, true));
	}

	@Test
	void everySeatStakesOneOfflineAndAMissedSeatMustBet() throws Exception
	{
		// Offline, the first seat is hinted a stake of 1.
		assertEquals("1", player(0).stakeHint);

		click("Console");
		// The console's second numeric field, kept and set again after the console is reopened.
		var turns = all(Console.get(), NumericTextField.class).get(1);
		edt(() -> turns.setText("0"));
		answer("OK");
		waitFor(() -> "[1]".equals(player(0).stakeHint));

		click("Console");
		edt(() -> turns.setText(""));
		answer("OK");
		waitFor(() -> "1".equals(player(0).stakeHint));
		assertEquals(-1, Console.getTurnsToMiss(), "blank: never bet to stay in");
	}

	@Test
	void aSweptRoundLeavesTheShoeAndAnEditOfTheSweepIsRecordedAgain() throws Exception
	{
		// Two and three on the first seat; dealer four, ten and five.
		keys(VK_2, VK_3, VK_END, VK_4, VK_T, VK_5);
		sweep();

		// Row 2 counts the five cards swept out of the shoe.
		assertEquals("5", cell(2));
		assertEquals(String.format("%1.4f", 3 * 52 / 411.0), cell(0));

		var image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() ->
		{
			table.paint(image.getGraphics());
			var sweepArea = table.sweep.getBounds();
			// Pressing inside the sweep area makes it take the next key, so the six joins the
			// swept round.
			FocusManager.mousePressed(table, sweepArea.x + 5, sweepArea.y + 5);
		});
		keys(VK_6);
		// Six cards now, so the count was recomputed from the edited sweep.
		assertEquals("6", cell(2));
		assertEquals(String.format("%1.4f", 4 * 52 / 410.0), cell(0));
	}

	@Test
	void aScheduledShoeChangeStartsANewShoeAtTheSweep() throws Exception
	{
		keys(VK_2, VK_3, VK_END, VK_T, VK_9);
		// Postilion schedules a shoe change, which takes effect only at the next sweep.
		click("Postilion");
		waitFor(() -> table.strategy.shoeChangeScheduled());
		sweep();

		assertTrue(table.strategy.shoeChanging());
		assertEquals("0", cell(2));
		assertEquals("0.0000", cell(0));
	}

	@Test
	void aBurningSeatGetsNoStakeAndNoHint() throws Exception
	{
		// On this table the seat at index 4 burns, and gets neither a stake hint nor a play hint.
		feed("Summit", "Burn 5");
		var burning = player(4);

		assertTrue(burning.burning());
		assertNull(burning.stakeHint);
		assertEquals("1", player(3).stakeHint);

		// Dealer six, then ten and six on the first seat and on the burning one, reached by four
		// Tabs.
		keys(VK_END, VK_6, VK_TAB, VK_T, VK_6, VK_TAB, VK_TAB, VK_TAB, VK_TAB, VK_T, VK_6);
		assertNull(burning.hints[0]);
		assertEquals(STAND, player(0).hints[0]);
		feed("Harbour", "Classic 1");
	}

	@Test
	void theShoeCountsHiLoAndCopiesCompareByTheirCards()
	{
		// A shoe built with 1, and a copy that keeps its state from before the deal.
		var shoe = new CardsRemaining(1);
		var copy = shoe.copy();

		shoe.deal(List.of(new Card(2, 0), new Card(1, 0), new Card(5, 0), new Card(8, 0)));
		assertEquals(shoe, copy, "dealing alone leaves the shoe");
		shoe.sweep();
		assertNotEquals(shoe, copy);
		assertEquals(4, shoe.seen());
		assertEquals(52.0 / 48, shoe.hiLo(), 1e-9);
		assertEquals(shoe, shoe.copy());
		// revert undoes the sweep, and equal shoes give equal hash codes.
		shoe.revert();
		assertEquals(copy, shoe);
		assertEquals(copy.hashCode(), shoe.hashCode());
	}
}
