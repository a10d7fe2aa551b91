package com.midara.connection;

/**
 * The equities of a hand's choices; one that can't be taken is negative infinity.
 */
public record DecisionResponse(int seat, int hand, double stakeEquity, double standEquity, double hitEquity, double doubleEquity, double splitEquity)
{
	/**
	 * stakeEquity is left out; a choice at negative infinity loses to any that can be taken.
	 */
	public double bestEquity()
	{
		return Math.max(Math.max(standEquity, hitEquity), Math.max(doubleEquity, splitEquity));
	}
}
