/*
 * Two flags for a seat's stake: whether it is burning and whether a side bet is on.
 */
package com.midara.shared;

public class Stake
{
	private boolean burning, sideBet;

	public boolean burning()
	{
		return burning;
	}

	public void setBurning(boolean burning)
	{
		this.burning = burning;
	}

	public boolean sideBet()
	{
		return sideBet;
	}

	public void setSideBet(boolean sideBet)
	{
		this.sideBet = sideBet;
	}
}
