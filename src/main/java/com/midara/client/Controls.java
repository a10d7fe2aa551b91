/*
 * Provides a casino and table chooser panel, optionally followed by Split and Sweep buttons and
 * extra components. Picking a casino refills the table list from CasinoProvider. Picking a table,
 * when a target Table exists, asks it to switch feed with setFeed. A successful pair is
 * remembered, and a failure logs the error and undo restores the last good pair. The quiet and
 * feedSignal flags stop the action events fired by programmatic changes from setting a feed
 * mid-update.
 */
package com.midara.client;

import com.midara.client.gui.ShortcutButton;
import com.midara.shared.CasinoProvider;
import com.midara.util.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class Controls
	extends JPanel
	implements ActionListener
{
	private JComboBox<String> casino, table;
	private Table target;
	/**
	 * feedSignal is cleared while an event is handled, so nested events fired by refilling the
	 * table list do not set a feed. quiet suppresses every event.
	 */
	private boolean feedSignal = true, quiet;
	private String previousCasino, previousTable;

	/**
	 * Minimum height given to each separator, so it keeps its space in the vertical group.
	 */
	static final int SEPARATOR_HEIGHT = 6;

	//	if target is null, we don't add the 'split' and 'sweep' controls to the
	// layout.

	public Controls(Table target, Component... additional)
	{
		casino = new SizedComboBox();

		for (var casino : CasinoProvider.get().getCasinos())
			this.casino.addItem(casino);

		casino.setPrototypeDisplayValue("00000000000000");

		table = new SizedComboBox();
		table.setPrototypeDisplayValue("00000000000000");

		casino.addActionListener(this);
		table.addActionListener(this);

		casino.setFocusable(false);
		table.setFocusable(false);

		setFocusable(false);

		var layout = new GroupLayout(this);

		setLayout(layout);

		// Gives both combo boxes the same size.
		layout.linkSize(new Component[] { casino, table });

		var lTop = new JLabel(" Casino / Table");

		var horizontal = layout.createParallelGroup()
			.addComponent(lTop)
			.addComponent(casino)
			.addComponent(table);

		var vertical = layout.createSequentialGroup()
			.addComponent(lTop)
			.addComponent(casino)
			.addComponent(table);

		if (target != null)
		{
			this.target = target;

			ShortcutButton
				bSplit = new ShortcutButton("Split", "P"),
				bSweep = new ShortcutButton("Sweep", "W");

			var separator = new JSeparator();

			// Sweep runs on a new thread; Split runs on the event thread.
			bSweep.addActionListener(e -> new Thread(() -> target.sweep(true)).start());
			bSplit.addActionListener(e -> target.split());

			separator.setMinimumSize(new Dimension(0, SEPARATOR_HEIGHT));

			horizontal
				.addComponent(separator)
				.addComponent(bSplit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(bSweep, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);

			vertical
				.addGap(5)
				.addComponent(separator, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
				.addComponent(bSplit)
				.addComponent(bSweep);

			// The additional components are only laid out when a target exists. Each separator
			// also gets a 5-pixel gap above it.
			for (var component : additional)
			{
				if (component instanceof JSeparator)
					component.setMinimumSize(new Dimension(0, SEPARATOR_HEIGHT));

				horizontal.addComponent(component, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);

				if (component instanceof JSeparator)
					vertical.addGap(5);

				vertical.addComponent(component);
			}
		}

		layout.setHorizontalGroup(horizontal);
		layout.setVerticalGroup(vertical);

		setPreferredSize(new Dimension(getWidthRequired(), getHeightRequired()));
	}

	public void actionPerformed(ActionEvent e)
	{
		if (quiet)
			return;

		// Saved and restored in finally, so a nested call sees false while the outer call keeps
		// its own value.
		boolean feedSignal = this.feedSignal;

		this.feedSignal = false;

		try
		{
			if (e.getSource() == casino)
				setCasino();
			else if (e.getSource() == table)
				table.setToolTipText((String)table.getSelectedItem());
			else
				return;
		}
		finally
		{
			this.feedSignal = feedSignal;
		}

		// Only the outermost event reaches here with feedSignal true, and only when both boxes
		// have a selection. For example, a casino change refills the table list, the nested table
		// events skip this step, and the outer call then sets the feed once.
		if (target != null && feedSignal && casino.getSelectedItem() != null && table.getSelectedItem() != null)
			setTable();
	}

	public void undo()
	{
		// Does nothing until a feed has been set successfully at least once.
		if (previousCasino != null)
		{
			//	reset the combo boxes to the last-known good ones

			// quiet keeps the casino change from setting a feed with that casino's first table.
			if (!previousCasino.equals(casino.getSelectedItem()))
			{
				quiet = true;
				casino.setSelectedItem(previousCasino);
				setCasino();
				quiet = false;
			}

			table.setSelectedItem(previousTable);
			table.setToolTipText((String)table.getSelectedItem());

			setTable();
		}
	}

	public int getWidthRequired()
	{
		return getPreferredSize().width;
	}

	public int getHeightRequired()
	{
		// Four pixels are added to the layout's minimum height.
		return getLayout().minimumLayoutSize(this).height + 4;
	}

	/**
	 * A null casino or table falls back to the first entry. quiet is cleared before the table is
	 * selected, so that selection can fire the usual feed change.
	 */
	public void setTable(String casino, String table)
	{
		quiet = true;

		if (casino == null)
			casino = this.casino.getItemAt(0);

		this.casino.setSelectedItem(casino);

		//	don't access this.table before this line!	

		setTableSelections(casino);

		if (table == null)
			table = this.table.getItemAt(0);

		quiet = false;

		this.table.setSelectedItem(table);
	}

	public JComboBox<String> getCasino()
	{
		return casino;
	}

	public JComboBox<String> getTable()
	{
		return table;
	}

	private void setTableSelections(String name)
	{
		casino.setToolTipText(name);

		table.removeAllItems();

		for (var t : CasinoProvider.get().getTables(name))
			table.addItem(t);
	}

	private void setCasino()
	{
		setTableSelections((String)casino.getSelectedItem());
	}

	private void setTable()
	{
		try
		{
			String
				casino = (String)this.casino.getSelectedItem(),
				table = (String)this.table.getSelectedItem();

			// setFeed is only called when the pair differs from the last one that succeeded, and
			// the pair is remembered only when setFeed returns true.
			if ((!casino.equals(previousCasino) || !table.equals(previousTable)) && target.setFeed(casino, table))
			{
				previousCasino = casino;
				previousTable = table;

				Logger.get().info("Casino : " + casino + "  Table : " + table);
			}
		}
		catch (Exception e)
		{
			var logger = Logger.get();

			logger.error("Could not set feed -- details follow");
			logger.error(e);

			undo();
		}
	}

	/**
	 * The maximum size is capped at the preferred size, so GroupLayout does not stretch the box.
	 */
	private static class SizedComboBox
		extends JComboBox<String>
	{
		public Dimension getMaximumSize()
		{
			return getPreferredSize();
		}
	}
}
