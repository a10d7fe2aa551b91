package com.midara.connection;

import com.midara.analysis.CardsRemaining;
import com.midara.shared.Card;
import com.midara.shared.DealerBase;

import java.util.List;

/**
 * What every request sends: the table as it stands, the shoe, the staking state and the table's
 * rules. The last component is kept for later use and is always null.
 */
public record CommonParams(DealerBase dealer, int dealNo, int bankroll, CardsRemaining cardsRemaining,
	List<Card> cardsDealt, List<Card> cardsBurnt, boolean doubleAfterSplit, boolean surrender,
	boolean hitSplitAces, boolean splitLikeTens, boolean splitDealFirst, boolean splitPlayLeft,
	boolean push22, int doubleTo, boolean freeDoubles, boolean freeSplits, boolean hardDoubles,
	boolean lateDoubles, boolean winTied21, boolean bonus21, int charlie, boolean playerStand17,
	boolean peek, boolean peek10, boolean hitSoft17, boolean holeCard, boolean completeDealerHand,
	int maxHands, boolean resplitAces, int lightningCurrent, int lightningStake, int lightningNext,
	boolean nilBet, double cumulative, boolean ruined, Object reserved)
{
}
