package com.midara.client;

import com.midara.shared.Card;
import com.midara.shared.PlayerBase;
import com.midara.shared.Seat;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the cards typed or clicked go: the input seat and, on a split seat, its hand.
 */
public class FocusManager
{
	/**
	 * The rectangle being dragged with the mouse, or null.
	 */
	public static Rectangle selectionArea;

	private static final String SUITS = "SHDC";
	/**
	 * The mousePressed loop iterates over a snapshot, so seats added or removed meanwhile do not
	 * disturb it.
	 */
	private static final List<Seat> seats = new CopyOnWriteArrayList<>();

	private static Table table;
	private static Sweep sweep;
	private static Seat input;
	/**
	 * held is -1 while no key is held.
	 */
	private static int hand, held = -1;
	private static Point anchor;

	public static void set(Table table, Sweep sweep)
	{
		FocusManager.table = table;
		FocusManager.sweep = sweep;
	}

	public static void add(Seat seat)
	{
		seats.add(seat);
	}

	public static void remove(List<PlayerBase> players)
	{
		seats.removeAll(players);
	}

	/**
	 * Input goes back to the first seat dealt to.
	 */
	public static void reset()
	{
		hand = 0;
		input = table.players.isEmpty() ? table.getDealer() : table.players.get(0);
	}

	public static void restart()
	{
		seats.clear();
		input = null;
		held = -1;
		selectionArea = null;
	}

	public static void lostFocus()
	{
		held = -1;
	}

	public static Seat inputSeat()
	{
		return input;
	}

	static int inputHand()
	{
		return hand;
	}

	/**
	 * The input seat, or the first seat while the input is not on a seat that stakes.
	 */
	public static int stakeSeat(Dealer dealer, List<PlayerBase> players)
	{
		var seat = players.indexOf(input);

		// A burning seat does not stake, so the first seat is used instead.
		return seat < 0 || players.get(seat).burning() ? 0 : seat;
	}

	/**
	 * @return whether the key changed anything
	 */
	public static boolean keyPressed(int keyCode)
	{
		// A key held down repeats its press, which counts once; the entry widget's clicks are no
		// key events and always count.
		if (EventQueue.getCurrentEvent() instanceof KeyEvent)
		{
			// Only the first press of a held key counts; keyReleased or lostFocus re-arms it.
			if (keyCode == held)
				return false;

			held = keyCode;
		}

		if (input == null)
			return false;

		// Letter and digit key codes equal their uppercase characters, so "A", "2" ... "K" map to
		// ranks 1 to 13. 0 means the key is not a rank.
		var rank = ClientCard.RANKS.indexOf(keyCode) + 1;
		var suit = SUITS.indexOf(keyCode) + 1;

		if (rank > 0)
			input.add(hand, new ClientCard(rank, 0));
		else if (suit > 0 && ParamsProvider.get().showSuits() && Console.useSuits())
		{
			// A suit key re-suits the hand's last card and keeps its rank. On an empty hand it
			// does nothing.
			var last = input.removeLast(hand);

			if (last == null)
				return false;

			input.add(hand, new ClientCard(Card.rank(last.getCode()), suit));
		}
		else if (keyCode == KeyEvent.VK_TAB)
			next();
		else if (keyCode == KeyEvent.VK_END)
		{
			input = table.getDealer();
			hand = 0;
		}
		else if (keyCode != KeyEvent.VK_BACK_SPACE && keyCode != KeyEvent.VK_DELETE || input.removeLast(hand) == null)
			return false;

		update();

		return true;
	}

	public static void keyReleased(int keyCode)
	{
		if (keyCode == held)
			held = -1;
	}

	public static void mousePressed(Table table, int x, int y)
	{
		anchor = new Point(x, y);

		// Seat bounds are in table coordinates, so the offset is taken off the point. The first
		// seat that holds the point wins.
		for (var seat : seats)
			if (seat.getBounds().contains(x - table.getOffsetX(), y - table.getOffsetY()))
			{
				input = seat;
				hand = 0;
				update();

				return;
			}
	}

	public static void mouseDragged(Table table, int x, int y)
	{
		if (anchor != null)
			selectionArea = new Rectangle(Math.min(x, anchor.x), Math.min(y, anchor.y), Math.abs(x - anchor.x), Math.abs(y - anchor.y));
	}

	public static void mouseReleased(Table table, int x, int y)
	{
		selectionArea = null;
		anchor = null;
	}

	/**
	 * Tab: the next hand of the seat, then the next seat, then the dealer, then the first seat.
	 */
	private static void next()
	{
		var players = table.players;
		var seat = players.indexOf(input);

		if (seat >= 0 && hand + 1 < players.get(seat).handCount())
			hand++;
		else
		{
			hand = 0;
			// Off the seats (the dealer or the sweep), seat is -1, so Tab goes to seat 0.
			input = seat >= 0 && seat + 1 == players.size() ? table.getDealer() : players.get(seat + 1);
		}
	}

	private static void update()
	{
		// Cards typed into the sweep leave the round on the table alone. Hints are redone for them
		// only when sweepUpdated says so.
		if (input != sweep)
		{
			table.getDealer().clearSweepDeclined();
			table.onDealt();
		}

		if (input != sweep || table.sweepUpdated())
			table.setHints(false, false);

		table.repaint();
	}
}
