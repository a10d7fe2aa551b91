package com.midara.client;

import com.midara.shared.Card;
import com.midara.shared.PlayerBase;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A player's seat: its stake hint on the top line, then each hand's cards with the hand's play
 * hint under them. Seat 0 is rightmost.
 */
public class Player
	extends PlayerBase
{
	/**
	 * The baselines of the dealer's insurance or side-bet hint and of the shoe notice, above the
	 * seats.
	 */
	public static final int insuranceTextLevel = 32, notificationTextLevel = 12;

	/**
	 * One hint slot per possible hand, sized by maxHands, so a hand index must stay below
	 * maxHands.
	 */
	final String[] hints;
	final boolean[] localHints;
	String stakeHint;

	private final List<PlayerBase> players;
	private final int index, maxHands;
	private final Dealer dealer;
	private final Table table;
	private boolean betIndicator, flatStake;

	public Player(List<PlayerBase> players, Sweep sweep, int index, Dealer dealer, Table table, int maxHands)
	{
		this.players = players;
		this.index = index;
		this.dealer = dealer;
		this.table = table;
		this.maxHands = maxHands;

		hints = new String[maxHands];
		localHints = new boolean[maxHands];

		FocusManager.add(this);
	}

	public void setHint(int hand, String hint, boolean local)
	{
		hints[hand] = hint;
		localHints[hand] = local;
		table.repaint();
	}

	/**
	 * A seat that must bet to keep its place shows its stake, at least 1, in brackets.
	 */
	public void setStakeHint(int stake, boolean betIndicator, boolean flat, boolean show)
	{
		// A nil bet shows at least 1: a stake of 0 reads "[1]".
		stakeHint = !show ? null : nilBet() ? "[" + Math.max(stake, 1) + "]" : Integer.toString(stake);
		this.betIndicator = betIndicator;
		flatStake = flat;
		table.repaint();
	}

	public void setNilBetLimit(int turns)
	{
		nilBetLimit = turns;
	}

	/**
	 * Splits the first hand that is a pair, while the table allows another hand.
	 */
	public void split()
	{
		// Stops once the seat reaches maxHands, and splits at most one pair per call.
		for (var h = 0; h < handCount() && handCount() < maxHands; h++)
		{
			var hand = getHand(h);

			// Pairs go by low value, so a ten and a king split alike.
			if (hand.size() == 2 && Card.lowValue(hand.get(0).getCode()) == Card.lowValue(hand.get(1).getCode()))
			{
				// The second card becomes a new hand just after the pair. Every hint is cleared
				// because the hand indices after it shift.
				hands.add(h + 1, new ArrayList<>(List.of(hand.remove(1))));
				Arrays.fill(hints, null);
				table.setHints(false, false);
				table.repaint();

				return;
			}
		}
	}

	@Override
	public void add(int hand, Card card)
	{
		super.add(hand, card);
		// The hint is cleared after the card goes in, because the hand has changed.
		hints[hand] = null;
	}

	@Override
	public Card removeLast(int hand)
	{
		hints[hand] = null;

		return super.removeLast(hand);
	}

	@Override
	public void sweep()
	{
		super.sweep();
		Arrays.fill(hints, null);
	}

	public Rectangle getBounds()
	{
		// One line for the stake, then for each hand its cards and one line for its hint and
		// caret.
		var lines = 1;

		for (var h = 0; h < handCount(); h++)
			lines += size(h) + 1;

		// Seat 0 is rightmost. Example: with 3 seats, seat 0 starts two seat widths to the right
		// of the dealer's width.
		return new Rectangle(dealer.getWidthRequired() + (players.size() - 1 - index) * getWidthRequired(), Table.playerTop, getWidth(), lines * Table.pitch + 4);
	}

	public int getWidth()
	{
		return Table.playerWidth;
	}

	public int getWidthRequired()
	{
		return Table.playerWidth + Table.playerGap;
	}

	public void paint(Graphics g, int offsetX, int offsetY)
	{
		var bounds = getBounds();
		var text = burning() ? "BURN" : stakeHint;

		g.setColor(Color.LIGHT_GRAY);
		g.drawRoundRect(bounds.x + offsetX, bounds.y + offsetY, bounds.width, bounds.height, 6, 6);

		if (text != null)
		{
			// Grey for a burning seat or a flat stake, dark green with the bet indicator.
			g.setColor(burning() || flatStake ? Color.GRAY : betIndicator ? Color.GREEN.darker() : Color.BLACK);
			// "+" marks a side bet.
			g.drawString(text + (getStake().sideBet() ? "+" : ""), bounds.x + offsetX + 4, bounds.y + offsetY + Table.pitch - 2);
		}
	}

	public void paintCards(Graphics g, int offsetX, int offsetY, boolean caret)
	{
		var bounds = getBounds();
		// The cards start one line under the stake hint.
		var top = bounds.y + offsetY + Table.pitch + 2;

		for (var h = 0; h < handCount(); h++)
		{
			top = paintHand(g, getHand(h), bounds.x + offsetX + 4, top, caret && FocusManager.inputSeat() == this && FocusManager.inputHand() == h);

			if (hints[h] != null)
			{
				g.setColor(localHints[h] ? Color.DARK_GRAY : Color.BLUE);
				g.drawString(hints[h], bounds.x + offsetX + 4, top + Table.pitch - 4);
			}

			// The line after a hand's cards holds its hint and caret.
			top += Table.pitch;
		}
	}

	/**
	 * Draws the cards one a line, and the caret on the line after them.
	 *
	 * @return the top of the line after the cards
	 */
	static int paintHand(Graphics g, List<Card> cards, int x, int top, boolean caret)
	{
		for (var card : cards)
		{
			ClientCard.paint(g, card, x, top);
			top += Table.pitch;
		}

		if (caret)
		{
			g.setColor(Color.BLACK);
			// The caret underlines the free line after the cards, two characters wide.
			g.fillRect(x, top + Table.pitch - 2, 2 * Table.charWidth, 2);
		}

		return top;
	}
}
