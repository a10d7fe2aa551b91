package com.midara.shared;

import java.util.List;

/**
 * A card as an int code: the rank (1 ace to 13 king) in the low four bits and the suit (0 while
 * unknown, then 1 to 4 for spades, hearts, diamonds and clubs) above them.
 */
public class Card
{
	private final int code;

	/**
	 * Set by each score(List) call and shared by all, so soft() must be read straight after it.
	 */
	private static boolean soft;

	public Card(int rank, int suit)
	{
		// The rank must fit in four bits or it spills into the suit: Card(13, 3) gives 3 << 4 | 13
		// = 61.
		code = suit << 4 | rank;
	}

	public int getCode()
	{
		return code;
	}

	public static int rank(int code)
	{
		return code & 15;
	}

	public static int suit(int code)
	{
		return code >> 4;
	}

	/**
	 * Ace 1, ten to king 10.
	 */
	public static int lowValue(int code)
	{
		return Math.min(rank(code), 10);
	}

	/**
	 * The best blackjack total; soft() then tells whether it counted an ace as 11.
	 */
	public static int score(List<Card> cards)
	{
		int total = 0;
		boolean ace = false;

		for (var card : cards)
		{
			total += lowValue(card.code);
			ace |= rank(card.code) == 1;
		}

		// At most one ace counts 11, only while that stays within 21: A,6 is soft 17; A,6,9 is
		// hard 16.
		soft = ace && total <= 11;

		return soft ? total + 10 : total;
	}

	public static boolean soft()
	{
		return soft;
	}

	/**
	 * The card's value as "16 vs 10" shows it: an ace counts 11.
	 */
	public int score()
	{
		return rank(code) == 1 ? 11 : lowValue(code);
	}

	public boolean valid(boolean suitRequired)
	{
		return rank(code) > 0 && (!suitRequired || suit(code) > 0);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Card card && card.code == code;
	}

	@Override
	public int hashCode()
	{
		return code;
	}
}
