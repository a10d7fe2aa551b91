package com.midara.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * A seat's hands: one until a split.
 */
public abstract class PlayerBase
	implements Seat
{
	/**
	 * Starts with one empty hand, and sweep restores it, so hand 0 always exists.
	 */
	protected final List<List<Card>> hands = new ArrayList<>(List.of(new ArrayList<>()));

	/**
	 * Rounds the seat may miss before it must bet to keep its place: -1 never, 0 always.
	 */
	protected int nilBetLimit = -1;

	private final Stake stake = new Stake();
	private int missed;

	public boolean burning()
	{
		return stake.burning();
	}

	public int handCount()
	{
		return hands.size();
	}

	public int size()
	{
		int size = 0;

		for (var hand : hands)
			size += hand.size();

		return size;
	}

	public int size(int hand)
	{
		return hands.get(hand).size();
	}

	public List<Card> getHand(int hand)
	{
		return hands.get(hand);
	}

	/**
	 * A hand of 21 or more takes no more cards.
	 */
	public boolean forcedStand(int hand)
	{
		// Also sets Card.soft() for this hand.
		return Card.score(getHand(hand)) >= 21;
	}

	public Stake getStake()
	{
		return stake;
	}

	public boolean nilBet()
	{
		// With a limit of 0 this holds from the start, since missed is never negative.
		return nilBetLimit >= 0 && missed >= nilBetLimit;
	}

	public void add(int hand, Card card)
	{
		hands.get(hand).add(card);
	}

	public Card removeLast(int hand)
	{
		var cards = hands.get(hand);

		return cards.isEmpty() ? null : cards.remove(cards.size() - 1);
	}

	/**
	 * Ends the round: a seat that held no cards in it has missed a turn.
	 */
	public void sweep()
	{
		// Counts rounds missed in a row; a round with cards resets it.
		missed = size() == 0 ? missed + 1 : 0;

		hands.clear();
		hands.add(new ArrayList<>());
	}
}
