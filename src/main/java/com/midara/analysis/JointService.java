/*
 * Routes blackjack advice requests (stake hints, play actions, dealer cards, sweeps and lightning
 * multipliers) to a remote service when the connection is online or available, and otherwise to a
 * local service. It also applies the remote service's responses to the players, dealer, decision
 * panel and entry widget. While online and not reconnecting, each request first clears pending
 * timeout tasks and then arms a two-second task; if that task fires, it notifies a disconnect and
 * replays the same parameters on the local service. Bankroll, ruin and side-bet state are
 * snapshotted by resweep and restored by revertStaking. A disconnect starts a periodic task that
 * asks the strategy for hints with the reconnecting flag raised.
 */
package com.midara.analysis;

import com.midara.client.Console;
import com.midara.client.Dealer;
import com.midara.client.DecisionInfo;
import com.midara.client.EntryWidget;
import com.midara.client.FocusManager;
import com.midara.client.ParamsProvider;
import com.midara.client.Player;
import com.midara.client.Strategy;
import com.midara.connection.ActionParams;
import com.midara.connection.ActionResponse;
import com.midara.connection.CommonParams;
import com.midara.connection.Connection;
import com.midara.connection.DecisionResponse;
import com.midara.connection.InsuranceResponse;
import com.midara.connection.LightningResponse;
import com.midara.connection.ResweepParams;
import com.midara.connection.ReturnsResponse;
import com.midara.connection.Sender;
import com.midara.connection.StakingResponse;
import com.midara.shared.Card;
import com.midara.shared.DealerBase;
import com.midara.shared.PlayerBase;
import com.midara.util.Logger;
import com.midara.util.LoggerImpl;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Extends Sender so that it can be passed to the services as the object that receives their
 * callbacks.
 */
public class JointService extends Sender {
    
    /**
     * local computes flat-bet and basic-strategy hints on this machine, and remote forwards
     * requests to the server.
     */
    private final Service local, remote;
    private final Strategy strategy;
    private final DecisionInfo decisionInfo;
    private final EntryWidget widget;
    private final Dealer dealer;
    /**
     * Runs both the request timeouts and the periodic reconnect task, and the constructor makes
     * cancelled futures leave the queue at once.
     */
    private final ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(6);
    /**
     * Keyed by the TASK_ constants, so it holds at most one pending future of each kind.
     */
    private final Map<Integer, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();
    private final ParamsProvider params = ParamsProvider.get();
    /**
     * Copy of the cards remaining for which the current stake hints were requested, compared by
     * getStakeHints to decide whether it can reuse them.
     */
    private CardsRemaining stakeHintCardsRemaining;
    private List<Integer> stakeHints;
    private List<Double> stakeEquities;
    private List<String> sideBetNames, revertSideBetNames;
    private List<Integer> sideBetStakes, revertSideBetStakes;
    /**
     * Per-seat flags from the last staking response; null means no usable hints are held, and
     * setStakeHint then applies nothing while online.
     */
    private boolean[] betIndicators;
    /**
     * dealNo counts deals since the last shoe change, and lastDealNo keeps the value captured by
     * resweep so that revertStaking can restore it.
     */
    private int dealNo = 1, lastDealNo = 0;
    /**
     * cumulative is recomputed as revertCumulative plus the reported profit, so revertCumulative
     * is the baseline fixed at the last resweep or bankroll change.
     */
    private double cumulative = Console.getBankroll(), revertCumulative = cumulative;
    private boolean disconnectNotified, reconnecting, ruined, revertRuined, easyNilBet, storedNilBet;
    private List<Card> savedDealt = new ArrayList<>(), savedBurnt = new ArrayList<>();
    
    /**
     * Prints at most two decimals, rounded up by the constructor's CEILING mode, so 1.231 prints
     * as "1.24" and 0.7 as "0.7".
     */
    private final static NumberFormat format2 = new DecimalFormat("0.##");
    /**
     * TIMEOUT_SECONDS is both the delay before falling back to local and the period and initial
     * delay of the reconnect task.
     */
    private final static int TASK_DISCONNECT = 0, TASK_STAKING = 1, TASK_ACTION = 2, TASK_DEALER = 3,
            TIMEOUT_SECONDS = 2;
    
    public JointService(final DecisionInfo decisionInfo, final EntryWidget widget,
            final Dealer dealer, final Strategy strategy) {
        // Registers this instance with Connection so that responses and connection callbacks reach
        // it.
        Connection.setService(this);
        this.decisionInfo = decisionInfo;
        this.widget = widget;
        this.dealer = dealer;
        this.strategy = strategy;
        local = new LocalService(decisionInfo);
        remote = new RemoteService();
        timer.setRemoveOnCancelPolicy(true);
        // The formatter is static, so this rounding mode applies to every instance.
        format2.setRoundingMode(RoundingMode.CEILING);
    }
    
    /**
     * Only the disconnect task is cancelled without interrupting it, so a reconnect attempt that
     * is already running finishes and its finally block still clears reconnecting. Request methods
     * call this on each new request, which also stops the reconnect loop.
     */
    public synchronized void clearTimeoutTasks() {
        for (final Map.Entry<Integer, ScheduledFuture<?>> task: tasks.entrySet())
            task.getValue().cancel(task.getKey() != TASK_DISCONNECT);
        tasks.clear();
    }
    
    // responding to server
    
    public void setAction(final ActionResponse response) {
        final int seat = response.seat(), hand = response.hand();
        // Casts to the client Player because setHint exists only there, so the seat must hold a
        // client player.
        final Player player = (Player) dealer.getPlayers().get(seat);
        player.setHint(hand, response.action(), false);
    }
    
    public void setDecisionInfo(final DecisionResponse response) {
        final int seat = response.seat(), hand = response.hand();
        final PlayerBase player = dealer.getPlayers().get(seat);
        Card dealerCard = null;
        // The dealer's first card serves as the upcard, and it stays null before the dealer has
        // any cards.
        if (dealer.size() > 0)
            dealerCard = dealer.getHand().get(0);
        // Equities go in first, then the hand and upcard they belong to.
        decisionInfo.setDecisionInfo(response.stakeEquity(), response.standEquity(),
                response.hitEquity(), response.doubleEquity(), response.splitEquity());
        decisionInfo.setDecisionInfo(player.getHand(hand), dealerCard);
        // Cash-out value is the stake plus the best equity. For example, a hint of 4 and a best
        // equity of -1.2 give 2.8 in total and 0.7 per unit. This relies on setStaking having
        // filled stakeHints first.
        if (params.cashOut()) {
            int stakeHint = stakeHints.get(response.seat());
            if (stakeHint == 0)
                stakeHint = 1; // avoid division by zero
            final double cashOut = (stakeHint + response.bestEquity());
            final double unitCashOut = cashOut / stakeHint;
            final List<String> decisions = new ArrayList<>();
            final StringBuilder header = new StringBuilder();
            header.append("CASH OUT");
            // The seat is shown 1-based, and only when there are several seats, so seat index 1
            // reads "CASH OUT SEAT 2 AT".
            if (stakeHints.size() > 1) {
                header.append(" SEAT ");
                header.append(response.seat() + 1);
            }
            header.append(" AT");
            decisions.add(header.toString());
            decisions.add(format2.format(unitCashOut) + " PER UNIT STAKED");
            // The total line is skipped at stake 1 because it would equal the per-unit line.
            if (stakeHint > 1)
                decisions.add(format2.format(cashOut) + " AT STAKE " + stakeHint);
            // The cash-out lines are displayed through the side-bet slot of the decision panel.
            decisionInfo.setSideBetInfo(decisions, null, false);
        }
    }
    
    public void setStaking(final StakingResponse response) {
        // Equities are stored on every response, and hints and indicators only when the response
        // carries hints.
        stakeEquities = response.equities();
        final List<PlayerBase> players = dealer.getPlayers();
        if (response.hints() != null) {
            stakeHints = response.hints();
            betIndicators = response.betIndicators();
            if (dealer.clear() || dealer.complete()) // don't overwrite burn stakes
                for (int i = 0; i < players.size() && !players.get(i).burning(); i++)
                    setStakeHint(players, i);
        }
        // Shows the equity of the seat that FocusManager picks for staking.
        decisionInfo.setStakeInfo(stakeEquities.get(FocusManager.stakeSeat(dealer, players)));
        sideBetNames = response.sideBetNames();
        sideBetStakes = response.sideBetStakes();
        // Side bets are refreshed from the new lists, and setSideBets may edit those lists in
        // place.
        setSideBets(dealer.getPlayers());
        if (widget.isLightning()) {
            widget.setLightningCurrent(response.lightningMultiplier(), response.earnedStake());
            strategy.setHints(false, false);
        }
    }
    
    public void setInsurance(final InsuranceResponse response) {
        dealer.setInsuranceHint(response.take());
    }
    
    public void setReturns(final ReturnsResponse response) {
        // The profit is measured from the baseline. For example, a baseline of 100 and a profit of
        // -100 give 0, which marks ruin. Ruin then stays set until bankrollChanged resets it or
        // revertStaking restores the saved flag.
        cumulative = revertCumulative + response.profit();
        if (cumulative <= 0.0)
            ruined = true;
    }
    
    public void bankrollChanged() {
        // Moves both the current and the baseline values, so a later revert cannot bring back the
        // old bankroll.
        cumulative = revertCumulative = Console.getBankroll();
        revertRuined = ruined = false;
    }
    
    public void setLightning(final LightningResponse response) {
        widget.setup(response.multipliers(), response.nextMultipliers());
    }
    
    // requests to server
    
    public void recordDealerCards(final DealerBase dealer, final CardsRemaining cardsRemaining, 
            final List<Card> cardsDealt, final List<Card> cardsBurnt) {
        // The assignment inside the argument list records the nil-bet flag that was sent, and
        // sweep later resends that same value.
        final CommonParams commonParams = new CommonParams(dealer,
                dealNo, Console.getBankroll(), cardsRemaining, cardsDealt, cardsBurnt,
                params.doubleAfterSplit(), params.surrender(), params.hitSplitAces(),
                params.splitLikeTens(), params.splitDealFirst(), params.splitPlayLeft(),
                params.push22(), params.doubleTo(), params.freeDoubles(), params.freeSplits(),
                params.hardDoubles(), params.lateDoubles(), params.winTied21(), params.bonus21(),
                params.charlie(), params.playerStand17(), params.peek(), params.peek10(),
                params.hitSoft17(), params.holeCard(),
                params.completeDealerHand() == params.completeAlways(), params.maxHands(),
                params.resplitAces(),
                widget.getLightningCurrent(), widget.getLightningStake(), widget.getLightningNext(),
                storedNilBet = easyNilBet, cumulative, ruined, null);
        
        final Service main;
        // While reconnecting, no timeout is armed, so a request made during a reconnect attempt
        // cannot trigger another local fallback.
        if (Connection.online()) {
            main = remote;
            if (!reconnecting)
                synchronized (tasks) {
                    clearTimeoutTasks();
                    // The timeout removes its own key before notifying the disconnect and
                    // replaying the request on the local service.
                    tasks.put(TASK_DEALER, timer.schedule(() -> {
                        tasks.remove(TASK_DEALER);
                        Connection.notifyDisconnect();
                        local.recordDealerCards(commonParams, null);
                    }, TIMEOUT_SECONDS, TimeUnit.SECONDS));
                }
        } else
            main = Connection.available() ? remote : local;
        // The request goes out only after the timeout is armed.
        main.recordDealerCards(commonParams, null);
    }
    
    public void getAction(final DealerBase dealer, final CardsRemaining cardsRemaining,
            final List<Card> cardsDealt, final List<Card> cardsBurnt, final int hintSeat,
            final int seat, final int hand, final int outputSeat, final int outputHand) {
        // Unlike recordDealerCards, action requests always send a false nil-bet flag.
        final CommonParams commonParams = new CommonParams(dealer,
                dealNo, Console.getBankroll(), cardsRemaining, cardsDealt, cardsBurnt,
                params.doubleAfterSplit(), params.surrender(), params.hitSplitAces(),
                params.splitLikeTens(), params.splitDealFirst(), params.splitPlayLeft(),
                params.push22(), params.doubleTo(), params.freeDoubles(), params.freeSplits(),
                params.hardDoubles(), params.lateDoubles(), params.winTied21(), params.bonus21(),
                params.charlie(), params.playerStand17(), params.peek(), params.peek10(),
                params.hitSoft17(), params.holeCard(),
                params.completeDealerHand() == params.completeAlways(), params.maxHands(),
                params.resplitAces(),
                widget.getLightningCurrent(), widget.getLightningStake(), widget.getLightningNext(),
                false, cumulative, ruined, null);
        final ActionParams actionParams = new ActionParams(hintSeat, seat, hand, outputSeat, outputHand,
                false, false);
        
        // Routes the request the same way as recordDealerCards, with a TASK_ACTION timeout.
        final Service main;
        if (Connection.online()) {
            main = remote;
            if (!reconnecting)
                synchronized (tasks) {
                    clearTimeoutTasks();
                    tasks.put(TASK_ACTION, timer.schedule(() -> {
                        tasks.remove(TASK_ACTION);
                        Connection.notifyDisconnect();
                        local.getAction(commonParams, actionParams, null);
                    }, TIMEOUT_SECONDS, TimeUnit.SECONDS));
                }
        } else
            main = Connection.available() ? remote : local;
        main.getAction(commonParams, actionParams, null);
    }
    
    public void getStakeHints(final boolean paramsChanged, final CardsRemaining cardsRemaining,
            final boolean restaking) {
        // Nothing happens unless the dealer is in a staking state.
        if (dealer.doStake()) {
            decisionInfo.clearDecisionInfo(false);
            final List<PlayerBase> players = dealer.getPlayers();
            // If the cards remaining and the rules are unchanged and indicators are still held,
            // the stored hints are reapplied without a request. Pending timeouts are still
            // cleared.
            if (cardsRemaining.equals(stakeHintCardsRemaining) && !paramsChanged && betIndicators != null) {
                clearTimeoutTasks();
                if (dealer.clear() || dealer.complete()) {
                    setStakeHints(players);
                    setSideBets(players);
                }
                return;
            }
            // Invalidates the old indicators so no stale hints are applied before the new
            // response, and snapshots the cards for the next comparison.
            betIndicators = null;
            stakeHintCardsRemaining = cardsRemaining.copy();
            widget.sweep();
            final CommonParams commonParams = new CommonParams(dealer,
                    dealNo, Console.getBankroll(), cardsRemaining, null, null,
                    params.doubleAfterSplit(), params.surrender(), params.hitSplitAces(),
                    params.splitLikeTens(), params.splitDealFirst(), params.splitPlayLeft(), params.push22(),
                    params.doubleTo(),
                    params.freeDoubles(), params.freeSplits(), params.hardDoubles(),
                    params.lateDoubles(), params.winTied21(), params.bonus21(), params.charlie(),
                    params.playerStand17(), params.peek(), params.peek10(),
                    params.hitSoft17(), params.holeCard(),
                    params.completeDealerHand() == params.completeAlways(), params.maxHands(),
                    params.resplitAces(),
                    widget.getLightningCurrent(), widget.getLightningStake(), widget.getLightningNext(),
                    false, cumulative, ruined, null);
            
            final Service main;
            if (Connection.online()) {
                main = remote;
                if (!reconnecting)
                    synchronized (tasks) {
                        clearTimeoutTasks();
                        tasks.put(TASK_STAKING, timer.schedule(() -> {
                            tasks.remove(TASK_STAKING);
                            Connection.notifyDisconnect();
                            local.getStakeHints(commonParams, this);
                        }, TIMEOUT_SECONDS, TimeUnit.SECONDS));
                    }
            } else
                main = Connection.available() && !restaking ? remote : local;
            main.getStakeHints(commonParams, this);
        }
    }

    // player is null when staking is finished
    public void setStakeEquity(final List<PlayerBase> players, final PlayerBase player) {
        // Walks the non-burning front seats until it reaches the player. The equity index p
        // advances only past seats with more than one hand or with more than one card in the first
        // hand. For example, with seats A (two cards), B (no cards) and then the player, p ends at
        // 1. If the player is not found or the index is out of range, 0 is shown.
        if (stakeEquities != null) {
            double stakeEquity = 0.0;
            if (player != null) {
                synchronized (this) {
                    int seatCount = 0;
                    for (int i = 0; i < players.size() && !players.get(i).burning(); i++)
                            seatCount++;
                    for (int i = 0, p = 0; i < seatCount;)
                        if (players.get(i) == player) {
                            if (stakeEquities.size() > p)
                                stakeEquity = stakeEquities.get(p);
                            break;
                        } else {
                            if (players.get(i).handCount() > 1 || players.get(i).size(0) > 1)
                                p++;
                            i++;
                        }
                }
            } else {
                // Once staking is over, the first equity is shown.
                synchronized (this) {
                    if (stakeEquities.size() > 0)
                        stakeEquity = stakeEquities.get(0);
                }
            }
            decisionInfo.setStakeInfo(stakeEquity);
        }
    }
    
    public void sweep(final DealerBase dealer, final CardsRemaining cardsRemaining,
            final List<Card> cardsDealt, final List<Card> cardsBurnt) {
        // Sweeps only while online. It keeps the dealt cards, and the burnt cards only when there
        // are any, so that resweep can resend them.
        if (Connection.online()) {
            if (cardsBurnt != null && !cardsBurnt.isEmpty())
                savedBurnt = cardsBurnt;
            else
                savedBurnt = null;
            savedDealt = cardsDealt;
            final CommonParams commonParams = new CommonParams(dealer,
                    dealNo, Console.getBankroll(), cardsRemaining, cardsDealt, cardsBurnt,
                    params.doubleAfterSplit(), params.surrender(), params.hitSplitAces(),
                    params.splitLikeTens(), params.splitDealFirst(), params.splitPlayLeft(), params.push22(),
                    params.doubleTo(), params.freeDoubles(), params.freeSplits(), params.hardDoubles(),
                    params.lateDoubles(), params.winTied21(), params.bonus21(), params.charlie(),
                    params.playerStand17(), params.peek(), params.peek10(), params.hitSoft17(),
                    params.holeCard(),
                    params.completeDealerHand() == params.completeAlways(), params.maxHands(),
                    params.resplitAces(),
                    widget.getLightningCurrent(), widget.getLightningStake(), widget.getLightningNext(),
                    storedNilBet, cumulative, ruined, null);
            
            // The sweep is sent before the local cards-remaining count is swept.
            remote.sweep(commonParams, null);
            cardsRemaining.sweep();
        }
    }
    
    public void resweep() {
        // After resending the saved cards, it snapshots the current state as the revert baseline.
        // The side bets are copied before they are cleared, so the revert lists hold this deal's
        // bets.
        if (Connection.online())
            remote.resweep(new ResweepParams(savedDealt, savedBurnt));
        revertCumulative = cumulative;
        revertRuined = ruined;
        revertSideBetNames = sideBetNames;
        revertSideBetStakes = sideBetStakes;
        lastDealNo = dealNo;
        sideBetNames = null;
        sideBetStakes = null;
        storedNilBet = false;
    }

    public void revertStaking() {
        // Undoes everything since the last resweep, including the deal count.
        dealNo = lastDealNo;
        cumulative = revertCumulative;
        ruined = revertRuined;
        sideBetNames = revertSideBetNames;
        sideBetStakes = revertSideBetStakes;
        if (Connection.online())
            remote.revertStaking();
    }
    
    public void clearStakes(final List<PlayerBase> players) {
        // With hints nulled, setStakeHint applies nothing while online and a flat stake of 1
        // offline. The loop stops at the first burning seat or on interruption, and
        // Thread.interrupted also clears the interrupt flag.
        stakeHints = null;
        betIndicators = null;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).burning() || Thread.interrupted())
                break;
            setStakeHint(players, i);
        }
    }
    
    public void newDeal(final boolean shoeChanging) {
        // A shoe change restarts the count at 1, and otherwise the count goes up by one.
        dealNo = shoeChanging ? 1 : dealNo + 1;
    }
    
    public void getMultipliers() {
        if (Connection.online())
            remote.getMultipliers(null);
    }
    
    public void setLightning(final CardsRemaining cardsRemaining, final List<Card> cardsDealt) {
        if (Connection.online()) {
            // Lightning requests carry the dealt cards but no burnt cards.
            final CommonParams commonParams = new CommonParams(dealer,
                    dealNo, Console.getBankroll(), cardsRemaining, cardsDealt, null,
                    params.doubleAfterSplit(), params.surrender(), params.hitSplitAces(),
                    params.splitLikeTens(), params.splitDealFirst(), params.splitPlayLeft(), params.push22(),
                    params.doubleTo(),
                    params.freeDoubles(), params.freeSplits(), params.hardDoubles(),
                    params.lateDoubles(), params.winTied21(), params.bonus21(), params.charlie(),
                    params.playerStand17(), params.peek(), params.peek10(),
                    params.hitSoft17(), params.holeCard(),
                    params.completeDealerHand() == params.completeAlways(), params.maxHands(),
                    params.resplitAces(),
                    widget.getLightningCurrent(), widget.getLightningStake(), widget.getLightningNext(),
                    false, cumulative, ruined, null);
            remote.setLightning(commonParams, null);
        }
    }
    
    public void onClose() {
        if (Connection.online())
            remote.onClose();
        // Clears the pending tasks before shutting down the scheduler.
        clearTimeoutTasks();
        timer.shutdown();
    }
    
    private synchronized void setStakeHint(final List<PlayerBase> players, final int i) {
        // Online, it uses the server hint for seat i. With side bets present, a zero hint becomes
        // 1 and the stake is flagged as a side bet. The hint is applied only once indicators are
        // held. Offline, it always applies a flat stake of 1. The last argument is false in
        // lightning mode.
        if (Connection.online()) {
            if (stakeHints != null && stakeHints.size() > i) {
                int stake = stakeHints.get(i);
                if (sideBetNames != null && sideBetNames.size() > 0) {
                    if (stake == 0)
                        stake = 1;
                    players.get(i).getStake().setSideBet(true);
                }
                if (betIndicators != null)
                    ((Player) players.get(i)).setStakeHint(stake, betIndicators[i], false, !widget.isLightning());
            }
        } else
            ((Player) players.get(i)).setStakeHint(1, false, true, !widget.isLightning());
    }
    
    private void setStakeHints(final List<PlayerBase> players) {
        // Stops at the first burning seat so that burn stakes are kept.
        for (int i = 0; i < players.size() && !players.get(i).burning(); i++)
            setStakeHint(players, i);
    }
    
    // callbacks from backing object
    
    public void onConnect(final String source) {
        // Resets the flag so that the next disconnect logs its warning again.
        disconnectNotified = false;
        final LoggerImpl logger = (LoggerImpl) Logger.get();
        logger.info("Connected to server " + source + ". Using Diable strategy.");
        logger.clear(0);
        dealer.getTable().setConnected(source);
    }
    
    public void onDisconnect() {
        // Warns only once until onConnect resets the flag, even though the disconnect may be
        // reported once per timeout.
        if (!disconnectNotified) {
            ((LoggerImpl) Logger.get()).warn("Disconnected. Using " +
                    BasicStrategy.getName() + ", flat bets.", 0);
            disconnectNotified = true;
        }
        synchronized (tasks) {
            // Arms at most one reconnect loop. Each run raises reconnecting while it asks the
            // strategy for hints, so requests made inside that call skip their timeouts, and the
            // finally block lowers the flag even if the call throws.
            if (!tasks.containsKey(TASK_DISCONNECT))
                tasks.put(TASK_DISCONNECT, timer.scheduleAtFixedRate(() -> {
                    try {
                        reconnecting = true;
                        strategy.setHints(false, true);
                    } finally {
                        reconnecting = false;
                    }
                }, TIMEOUT_SECONDS, TIMEOUT_SECONDS, TimeUnit.SECONDS));
        }
    }
    
    public boolean reconnecting() {
        return reconnecting;
    }
    
    private void setSideBets(final List<PlayerBase> players) {
        // Edits the lists received from the response in place, both setting the easy stake and
        // removing unstaked bets.
        if (sideBetNames != null) {
            // while burning with nothing staked, a nil bet stakes the easy side bet
            if (sideBetNames.size() > 0) {
                final PlayerBase player = players.get(0);
                if (player.burning()) {
                    boolean staking = false;
                    for (int stake: sideBetStakes)
                        if (stake > 0) {
                            staking = true;
                            break;
                        }
                    // easyNilBet is updated only when no side bet is staked, and then the first
                    // bet whose name starts with "EASY" gets stake 1.
                    if (!staking && (easyNilBet = player.nilBet()))
                        for (int i = 0; i < sideBetNames.size(); i++)
                            if (sideBetNames.get(i).startsWith("EASY")) {
                                sideBetStakes.set(i, 1);
                                break;
                            }
                }
            }
            // Iterates in reverse so that removals do not shift the indices still to be visited.
            for (int i = sideBetNames.size() - 1; i >= 0; i--)
                if (sideBetStakes.get(i) == 0) { // drop unstaked side bets
                    sideBetNames.remove(i);
                    sideBetStakes.remove(i);
                }
            final int size = sideBetNames.size();
            if (size > 0) {
                // A single bet shows its own text from the decision panel as the dealer hint and
                // clears the panel list. Several bets show a generic "SIDE BETS" hint and list
                // them in the panel.
                if (size == 1) {
                    dealer.setSideBetHint(decisionInfo.setSideBetInfo(sideBetNames, sideBetStakes, 0, easyNilBet),
                            false);
                    decisionInfo.setSideBetInfo(null, null, easyNilBet);
                } else {
                    dealer.setSideBetHint("SIDE BETS", true);
                    decisionInfo.setSideBetInfo(sideBetNames, sideBetStakes, easyNilBet);
                }
                // Hints are reapplied because having side bets changes how setStakeHint treats
                // zero stakes.
                if (dealer.clear() || dealer.complete()) // don't overwrite burn stakes
                    for (int i = 0; i < players.size(); i++) {
                        if (players.get(i).burning())
                            break;
                        setStakeHint(players, i);
                    }
            } else {
                // With nothing staked, it clears the hint and the panel and unmarks the side bet
                // on every player's stake.
                dealer.setSideBetHint(null, false);
                decisionInfo.setSideBetInfo(null, null, false);
                for (final PlayerBase player: players)
                    player.getStake().setSideBet(false);
            }
        }
    }
}
