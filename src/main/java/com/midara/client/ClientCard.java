package com.midara.client;

import com.midara.shared.Card;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A card drawn as text: its rank ("A", "2" ... "T", "J", "Q", "K") and, when known, its suit sign.
 */
public class ClientCard
	extends Card
{
	/**
	 * Rank r is character r - 1 of RANKS. Suit 0 means unknown and draws no sign.
	 */
	static final String RANKS = "A23456789TJQK", SUITS = "\u2660\u2665\u2666\u2663";

	private static int charWidth, pitch;

	public ClientCard(int rank, int suit)
	{
		super(rank, suit);
	}

	public static void setSize(int charWidth, int pitch)
	{
		ClientCard.charWidth = charWidth;
		ClientCard.pitch = pitch;
	}

	/**
	 * Draws the card on the line of the given top.
	 */
	public static void paint(Graphics g, Card card, int x, int top)
	{
		var code = card.getCode();
		// The text baseline sits 4 pixels above the bottom of the line.
		var y = top + pitch - 4;

		g.setColor(Color.BLACK);
		g.drawString(RANKS.substring(rank(code) - 1, rank(code)), x, y);

		if (suit(code) > 0)
		{
			// Suits 2 and 3, hearts and diamonds, are red.
			g.setColor(suit(code) == 2 || suit(code) == 3 ? Color.RED : Color.BLACK);
			g.drawString(SUITS.substring(suit(code) - 1, suit(code)), x + charWidth, y);
		}
	}
}
