/*
 * Acts as the offline Service. For play, it derives a basic-strategy hint from the player's hand
 * and the dealer upcard. For staking, it clears the side-bet display and resets every stake
 * through JointService.clearStakes. The operations that would only talk to a server are empty.
 * getStakeHints casts its sender, so the caller must be a JointService.
 */
package com.midara.analysis;

import com.midara.client.Dealer;
import com.midara.client.DecisionInfo;
import com.midara.client.Player;
import com.midara.connection.ActionParams;
import com.midara.connection.CommonParams;
import com.midara.connection.ResweepParams;
import com.midara.connection.Sender;
import com.midara.shared.Card;
import com.midara.shared.DealerBase;
import com.midara.shared.PlayerBase;

import java.util.List;

public class LocalService extends Service {
    
    private DecisionInfo decisionInfo;
    
    public LocalService(final DecisionInfo decisionInfo) {
        this.decisionInfo = decisionInfo;
    }

    @Override
    public void recordAndGet(final CommonParams commonParams, final ActionParams actionParams,
            final Sender sender) {
        final DealerBase dealer = commonParams.dealer();
        final int seat = actionParams.seat(), hand = actionParams.hand();
        // Offline play never advises insurance.
        if (dealer.canInsure() && decisionInfo != null)
            ((Dealer) dealer).setInsuranceHint(false);
        final List<PlayerBase> players = dealer.getPlayers();
        final PlayerBase player = players.get(seat);
        final Card dealerCard = dealer.size() == 0 ? null : dealer.getHand().get(0);
        final List<Card> cards = player.getHand(hand);
        // The decision panel is updated only for the hand being displayed, and it is cleared
        // unless there is an upcard and at least two cards.
        if (actionParams.outputSeat() == seat && actionParams.outputHand() == hand)
            if (dealerCard != null && cards.size() > 1)
                decisionInfo.setDecisionInfo(cards, dealerCard);
            else
                decisionInfo.clearDecisionInfo(false);
        // A hint is given only at or after hintSeat, for a hand that is not forced to stand, has
        // at least two cards and faces a valid upcard.
        if (seat >= actionParams.hintSeat() && !player.forcedStand(hand) &&
                dealer.size() > 0 && dealerCard.valid(false) && player.size(hand) > 1) {
            final int[] codes = toCardCodes(player.getHand(hand));
            boolean canSplit = false, canDouble = false;
            final int handCount = player.handCount();
            // Doubling needs two cards unless late doubles are on, and after a split it also needs
            // doubleAfterSplit.
            if (commonParams.lateDoubles() || codes.length == 2)
                canDouble = commonParams.doubleAfterSplit() || handCount == 1;
            if (codes.length == 2)
                canSplit = handCount < commonParams.maxHands() &&
                        (commonParams.splitLikeTens() ? Card.rank(codes[0]) == Card.rank(codes[1]) :
                        Card.lowValue(codes[0]) == Card.lowValue(codes[1]));
            // A splittable pair is looked up by the low value of one card, and any other hand by
            // its score.
            final int score = canSplit ? Card.lowValue(codes[0]) : Card.score(cards);
            // Thread.interrupted clears the interrupt flag as it tests it, so a cancelled
            // computation drops its hint.
            if (!Thread.interrupted())
                ((Player) player).setHint(hand, BasicStrategy.get(score,
                    Card.lowValue(dealerCard.getCode()), Card.soft(), canSplit, canDouble,
                    commonParams.surrender()), true);
        }
    }
    
    @Override
    public void recordDealerCards(final CommonParams commonParams, final Sender sender) {}
    
    @Override
    public void getStakeHints(final CommonParams params, final Sender sender) {
        // Clears the side bets before resetting stakes, so no side-bet flag survives into the flat
        // stakes.
        decisionInfo.setSideBetInfo(null, null, false);
        final DealerBase dealer = params.dealer();
        ((Dealer) dealer).setSideBetHint(null, false);
        ((JointService) sender).clearStakes(dealer.getPlayers());
        if (dealer.canInsure() && decisionInfo != null)
            ((Dealer) dealer).setInsuranceHint(false);
    }
    
    @Override
    public void revertStaking() {}
    
    @Override
    public void sweep(final CommonParams params, final Sender sender) {}
    @Override
    public void resweep(final ResweepParams params) {}
    @Override
    public void setLightning(final CommonParams params, final Sender sender) {}
    @Override
    public void getMultipliers(final Sender sender) {}
    
    @Override
    public void onClose() {}
}
