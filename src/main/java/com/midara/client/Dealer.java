package com.midara.client;

import com.midara.shared.DealerBase;
import com.midara.shared.PlayerBase;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * The dealer's seat, leftmost on the table, and the hints drawn above the players.
 */
public class Dealer
	extends DealerBase
{
	private final int playerWidth, playerGap, dealerGap;
	private final Table table;

	private String insuranceHint, sideBetHint;
	private boolean sideBetExtraInfo, sweepDeclined;

	public Dealer(List<PlayerBase> players, Sweep sweep, int playerTop, int playerWidth, int playerGap, int dealerGap, Table table)
	{
		super(players);

		this.playerWidth = playerWidth;
		this.playerGap = playerGap;
		this.dealerGap = dealerGap;
		this.table = table;
	}

	public Table getTable()
	{
		return table;
	}

	public void setInsuranceHint(boolean take)
	{
		insuranceHint = take ? "INSURE" : "NO INSURANCE";
		table.repaint();
	}

	public String getInsuranceHint()
	{
		// The hint shows only while insurance can be taken.
		return canInsure() ? insuranceHint : null;
	}

	public void setSideBetHint(String hint, boolean extraInfo)
	{
		sideBetHint = hint;
		sideBetExtraInfo = extraInfo;
		table.repaint();
	}

	public String getSideBetHint()
	{
		return sideBetHint;
	}

	public boolean sideBetHasExtraInfo()
	{
		return sideBetExtraInfo;
	}

	/**
	 * Whether the first deal is complete: every seat in the round holds two cards and, with upCard,
	 * the dealer holds the up card.
	 */
	public boolean dealt(boolean upCard)
	{
		// Without upCard the dealer's empty hand does not hold the deal back.
		if (upCard && hand.isEmpty())
			return false;

		var any = false;

		for (var player : players)
		{
			// A seat with one card means dealing is under way. Seats with no cards are out of the
			// round, but at least one seat must hold cards.
			if (player.size() == 1)
				return false;

			any |= player.size() > 1;
		}

		return any;
	}

	public void setSweeping(boolean sweeping)
	{
		this.sweeping = sweeping;
	}

	/**
	 * An empty table has nothing to sweep. With confirm, an unfinished round is swept only when the
	 * user agrees, and a refusal stands until the cards change.
	 */
	public boolean canSweep(boolean confirm)
	{
		if (clear())
			return false;

		if (!confirm || complete())
			return true;

		// Once refused, the question is not asked again until clearSweepDeclined, which follows
		// any change of the table's cards.
		if (!sweepDeclined)
			try
			{
				// The dialog flag is cleared in finally, so it cannot stay set if the dialog
				// throws.
				table.client.setDialogOpen(true);
				sweepDeclined = JOptionPane.showConfirmDialog(null, "The round is not finished. Sweep?", "Sweep", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION;

				return !sweepDeclined;
			}
			finally
			{
				table.client.setDialogOpen(false);
			}

		return false;
	}

	public void clearSweepDeclined()
	{
		sweepDeclined = false;
	}

	public void sweep()
	{
		// The seats are swept only when the table is not clear; the dealer's hand is always
		// emptied.
		if (!clear())
			for (var player : players)
				player.sweep();

		hand.clear();
		table.repaint();
	}

	public Rectangle getBounds()
	{
		// One line per card plus one for the caret, never shorter than dealerHeight.
		return new Rectangle(playerGap, Table.dealerTop, playerWidth, Math.max(Table.dealerHeight, (hand.size() + 1) * Table.pitch + 4));
	}

	public int getWidthRequired()
	{
		return playerGap + playerWidth + dealerGap;
	}

	public void paint(Graphics g, int offsetX, int offsetY)
	{
		var bounds = getBounds();

		g.setColor(Color.GRAY);
		g.drawRoundRect(bounds.x + offsetX, bounds.y + offsetY, bounds.width, bounds.height, 6, 6);
	}

	public void paintCards(Graphics g, int offsetX, int offsetY, boolean caret)
	{
		var bounds = getBounds();

		Player.paintHand(g, hand, bounds.x + offsetX + 4, bounds.y + offsetY + 2, caret && FocusManager.inputSeat() == this);
	}
}
