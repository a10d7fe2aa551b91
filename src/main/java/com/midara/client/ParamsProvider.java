/*
 * Reads the chosen table's rules from the "Tables" data through the inherited Provider fetch
 * methods, keyed by a section named casino/table. It is a single instance, created on the first
 * get call. set(casino, table) only changes the section, and each accessor below looks up its key
 * when it is called. So once a table is switched, every later read follows the new section without
 * anything being rebuilt.
 */
package com.midara.client;

import com.midara.shared.Provider;

/**
 * The rules of the chosen table, from the table data; a rule the table does not list takes the
 * default given before the first table.
 */
public class ParamsProvider
	extends Provider
{
	private static ParamsProvider instance;

	private ParamsProvider()
	{
		super("Tables", null);

		set();
	}

	public static ParamsProvider get()
	{
		if (instance == null)
			instance = new ParamsProvider();

		return instance;
	}

	/**
	 * Example: casino "A" and table "B" select the section "A/B". Values already read from the old
	 * section are not updated.
	 */
	public void set(String casino, String table)
	{
		section = casino + "/" + table;
	}

	public int decks() { return fetchInt("Decks"); }
	public int seatCount() { return fetchInt("Seats"); }
	public int maxHands() { return fetchInt("MaxHands"); }
	public boolean burnHand() { return fetchBoolean("BurnHand"); }
	public boolean continuousShuffle() { return fetchBoolean("ContinuousShuffle"); }
	public boolean isLightning() { return fetchBoolean("Lightning"); }
	public boolean cashOut() { return fetchBoolean("CashOut"); }
	public boolean showSuits() { return fetchBoolean("ShowSuits"); }

	/**
	 * When the dealer completes the hand: 1 (completeAlways) always, 0 only while a player stands.
	 */
	public int completeDealerHand() { return fetchInt("CompleteDealerHand"); }
	/**
	 * A constant rather than a table key. It is the value that completeDealerHand is compared with
	 * to mean that the dealer always completes the hand.
	 */
	public int completeAlways() { return 1; }

	public boolean doubleAfterSplit() { return fetchBoolean("DoubleAfterSplit"); }
	public boolean surrender() { return fetchBoolean("Surrender"); }
	public boolean hitSplitAces() { return fetchBoolean("HitSplitAces"); }
	public boolean splitLikeTens() { return fetchBoolean("SplitLikeTens"); }
	public boolean splitDealFirst() { return fetchBoolean("SplitDealFirst"); }
	public boolean splitPlayLeft() { return fetchBoolean("SplitPlayLeft"); }
	public boolean push22() { return fetchBoolean("Push22"); }
	public int doubleTo() { return fetchInt("DoubleTo"); }
	public boolean freeDoubles() { return fetchBoolean("FreeDoubles"); }
	public boolean freeSplits() { return fetchBoolean("FreeSplits"); }
	public boolean hardDoubles() { return fetchBoolean("HardDoubles"); }
	public boolean lateDoubles() { return fetchBoolean("LateDoubles"); }
	public boolean winTied21() { return fetchBoolean("WinTied21"); }
	public boolean bonus21() { return fetchBoolean("Bonus21"); }
	public int charlie() { return fetchInt("Charlie"); }
	public boolean playerStand17() { return fetchBoolean("PlayerStand17"); }
	public boolean peek() { return fetchBoolean("Peek"); }
	public boolean peek10() { return fetchBoolean("Peek10"); }
	public boolean hitSoft17() { return fetchBoolean("HitSoft17"); }
	public boolean holeCard() { return fetchBoolean("HoleCard"); }
	public boolean resplitAces() { return fetchBoolean("ResplitAces"); }
}
