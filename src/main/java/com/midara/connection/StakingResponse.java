package com.midara.connection;

import java.util.List;

/**
 * Stake hints per seat; null hints keep the previous ones. The side-bet lists may be changed.
 */
public record StakingResponse(List<Double> equities, List<Integer> hints, boolean[] betIndicators, List<String> sideBetNames, List<Integer> sideBetStakes, int lightningMultiplier, int earnedStake)
{
}
