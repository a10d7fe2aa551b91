/*
 * Holds the cards of the last swept round as a seat that typed input can reach, so the user can
 * still correct them. set copies the dealer's and the seats' cards into a working list and into a
 * snapshot. add and removeLast change only the working list. checkForChanges compares the two
 * lists and, when they differ, reverts and redoes the round's recording in Strategy. paint lays
 * the cards out in rows and stores the bounds that mouse clicks are tested against.
 */
package com.midara.client;

import com.midara.shared.Card;
import com.midara.shared.Seat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the last round swept, in rows along the bottom of the table, where they can still be
 * corrected.
 */
public class Sweep
	implements Seat
{
	private final List<Card> cards = new ArrayList<>();
	/**
	 * The snapshot from the last recording. It stays an empty list until set runs.
	 */
	private List<Card> swept = List.of();
	private int charWidth, height;
	private Rectangle bounds = new Rectangle();

	public void setSize(int charWidth, int height)
	{
		this.charWidth = charWidth;
		this.height = height;
	}

	/**
	 * Takes the round's cards: the dealer's, then each seat's.
	 */
	public void set(Dealer dealer)
	{
		cards.clear();
		cards.addAll(dealer.getHand());

		for (var player : dealer.getPlayers())
			for (var h = 0; h < player.handCount(); h++)
				cards.addAll(player.getHand(h));

		// A separate copy, so later edits to cards show up as a difference.
		swept = new ArrayList<>(cards);
	}

	public List<Card> getCards()
	{
		return cards;
	}

	public void resweep(Strategy strategy)
	{
		strategy.resweep();
	}

	/**
	 * Cards corrected since the sweep are recorded again: the sweep is reverted and made anew.
	 */
	public boolean checkForChanges(Strategy strategy)
	{
		if (cards.equals(swept))
			return false;

		swept = new ArrayList<>(cards);
		strategy.revertStaking();
		// The corrected cards are passed back as all dealt and none burnt, because the working
		// list no longer keeps them apart.
		strategy.sweep(new ArrayList<>(cards), List.of());

		return true;
	}

	/**
	 * The hand index is ignored, since the strip is a single list.
	 */
	public void add(int hand, Card card)
	{
		cards.add(card);
	}

	public Card removeLast(int hand)
	{
		return cards.isEmpty() ? null : cards.remove(cards.size() - 1);
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void paint(Graphics g, boolean caret, int width, int height, int offsetX, int offsetY)
	{
		// Each card takes three character widths after an eight-character label. Example: width
		// 400 and charWidth 8 give (400 - 64) / 24 = 14 cards a row, with at least one.
		var perRow = Math.max(1, (width - 8 * charWidth) / (3 * charWidth));
		// Adding perRow leaves room for the caret slot after the last card. For example, 14 cards
		// at 14 a row take two rows.
		var stripHeight = Math.max(this.height, ((cards.size() + perRow) / perRow) * Table.pitch + 4);
		var top = height - stripHeight;

		bounds = new Rectangle(-offsetX, top - offsetY, width, stripHeight);

		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(0, top, width, top);
		g.setColor(Color.GRAY);
		g.drawString("SWEEP", charWidth, top + Table.pitch - 2);

		for (var i = 0; i <= cards.size(); i++)
		{
			var x = 8 * charWidth + (i % perRow) * 3 * charWidth;
			var y = top + 2 + (i / perRow) * Table.pitch;

			if (i < cards.size())
				ClientCard.paint(g, cards.get(i), x, y);
			else if (caret && FocusManager.inputSeat() == this)
			{
				g.setColor(Color.BLACK);
				g.fillRect(x, y + Table.pitch - 2, 2 * charWidth, 2);
			}
		}
	}
}
