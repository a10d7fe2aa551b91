package com.midara.client;

import com.midara.analysis.CardsRemaining;
import com.midara.analysis.JointService;
import com.midara.connection.Connection;
import com.midara.shared.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * A table's hints: it asks the JointService for them as the cards change, and keeps the shoe.
 */
public class Strategy
{
	private final Dealer dealer;
	private final DecisionInfo decisionInfo;
	private final ParamsProvider params;
	private final JointService service;
	private CardsRemaining cardsRemaining;
	private boolean paused, shoeChangeScheduled, shoeChanging;

	public Strategy(Dealer dealer, DecisionInfo decisionInfo, EntryWidget widget, ParamsProvider params)
	{
		this.dealer = dealer;
		this.decisionInfo = decisionInfo;
		this.params = params;

		service = new JointService(decisionInfo, widget, dealer, this);
		cardsRemaining = new CardsRemaining(params.decks());
	}

	/**
	 * Stake hints while no round is on, otherwise the input seat's play hints. While paused nothing
	 * is asked, unless resume lifts the pause.
	 */
	public void setHints(boolean resume, boolean force)
	{
		if (resume)
			paused = false;

		if (paused)
			return;

		// The count is updated on every call that is not paused.
		decisionInfo.setStakeInfo(cardsRemaining.hiLo(), cardsRemaining.seen());

		var players = dealer.getPlayers();
		var complete = dealer.complete();

		if (dealer.clear() || complete)
		{
			// The dealer's cards are recorded before the stake hints are asked for.
			if (complete)
				service.recordDealerCards(dealer, cardsRemaining, cards(false), cards(true));

			service.getStakeHints(force, cardsRemaining, false);
			service.setStakeEquity(players, null);
		}
		else
		{
			// On the dealer every seat is hinted; on the sweep there is nothing to do.
			var input = FocusManager.inputSeat();
			var seat = players.indexOf(input);
			var hand = FocusManager.inputHand();

			if (seat < 0)
			{
				seat = input instanceof Sweep ? -1 : 0;
				hand = 0;
			}

			service.getAction(dealer, cardsRemaining, cards(false), cards(true), seat, seat, hand, seat, hand);
			// On the sweep no seat's equity is shown.
			service.setStakeEquity(players, seat < 0 ? null : players.get(seat));
		}
	}

	public void restake(boolean paramsChanged)
	{
		service.getStakeHints(paramsChanged, cardsRemaining, true);
	}

	public void pauseHints()
	{
		paused = true;
	}

	public void resumeHints()
	{
		paused = false;
	}

	/**
	 * Records the round on the table as swept, and starts the next deal, in a new shoe when one was
	 * scheduled.
	 */
	public void sweep()
	{
		sweep(cards(false), cards(true));
	}

	void sweep(List<Card> dealt, List<Card> burnt)
	{
		// Burnt cards go after the dealt ones; both leave the shoe.
		var round = new ArrayList<>(dealt);

		round.addAll(burnt);
		cardsRemaining.deal(round);
		service.sweep(dealer, cardsRemaining, dealt, burnt);

		// Online the service has taken the round out of the shoe.
		if (!Connection.online())
			cardsRemaining.sweep();

		// A scheduled change takes effect on this sweep and is then unscheduled. shoeChanging
		// stays true until the next sweep.
		shoeChanging = shoeChangeScheduled;
		shoeChangeScheduled = false;

		if (shoeChanging)
			cardsRemaining = new CardsRemaining(params.decks());

		service.newDeal(shoeChanging);
	}

	void resweep()
	{
		service.resweep();
	}

	void revertStaking()
	{
		service.revertStaking();
		// Reverts the round given in the last sweep. After a shoe change the fresh shoe holds no
		// round, and nothing is put back.
		cardsRemaining.revert();
	}

	public void switchShoeChange()
	{
		shoeChangeScheduled = !shoeChangeScheduled;
		dealer.getTable().repaint();
	}

	public boolean shoeChangeScheduled()
	{
		return shoeChangeScheduled;
	}

	public boolean shoeChanging()
	{
		return shoeChanging;
	}

	public void bankrollChanged()
	{
		service.bankrollChanged();
	}

	public void onClose()
	{
		service.onClose();
	}

	public void getMultipliers()
	{
		service.getMultipliers();
	}

	public void setLightning()
	{
		service.setLightning(cardsRemaining, cards(false));
	}

	/**
	 * The cards on the table: the dealer's and those of the seats that play, or those of the
	 * burning seats.
	 */
	private List<Card> cards(boolean burnt)
	{
		// The burnt list never holds the dealer's cards.
		var cards = new ArrayList<Card>(burnt ? List.of() : dealer.getHand());

		for (var player : dealer.getPlayers())
			if (player.burning() == burnt)
				for (var h = 0; h < player.handCount(); h++)
					cards.addAll(player.getHand(h));

		return cards;
	}
}
