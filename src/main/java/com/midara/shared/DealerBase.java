/*
 * Holds the dealer's single hand beside the players and answers round-state questions about both.
 * add and removeLast ignore the hand index, since the dealer has one hand.
 */
package com.midara.shared;

import java.util.ArrayList;
import java.util.List;

public abstract class DealerBase
	implements Seat
{
	protected final List<PlayerBase> players;
	protected final List<Card> hand = new ArrayList<>();
	protected boolean sweeping;

	protected DealerBase(List<PlayerBase> players)
	{
		this.players = players;
	}

	public List<PlayerBase> getPlayers()
	{
		return players;
	}

	public int size()
	{
		return hand.size();
	}

	public List<Card> getHand()
	{
		return hand;
	}

	/**
	 * Insurance is offered on an ace up card while the first deal is on.
	 */
	public boolean canInsure()
	{
		// Example: the dealer shows an ace and every player has one unsplit hand of at most two
		// cards, so insurance is offered; a third card or a split ends the offer.
		return hand.size() == 1 && Card.rank(hand.get(0).getCode()) == 1
			&& players.stream().allMatch(player -> player.handCount() == 1 && player.size() <= 2);
	}

	public boolean clear()
	{
		return hand.isEmpty() && players.stream().allMatch(player -> player.size() == 0);
	}

	public boolean complete()
	{
		// Needs at least two cards; Card.score also sets the shared soft flag.
		return hand.size() > 1 && Card.score(hand) >= 17;
	}

	public boolean doStake()
	{
		return !sweeping;
	}

	public void add(int hand, Card card)
	{
		this.hand.add(card);
	}

	public Card removeLast(int hand)
	{
		return this.hand.isEmpty() ? null : this.hand.remove(this.hand.size() - 1);
	}
}
