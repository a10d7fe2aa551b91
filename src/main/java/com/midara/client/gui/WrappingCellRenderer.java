package com.midara.client.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps a long value over as many lines as the column's width needs, growing the row to fit.
 */
public class WrappingCellRenderer
	extends JTextArea
	implements TableCellRenderer
{
	public WrappingCellRenderer()
	{
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		setText(value == null ? "" : value.toString());
		// Sizing to the column first makes the preferred height that of the text wrapped at the
		// column's width.
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);

		// An empty cell still keeps a row of 16 pixels.
		var height = Math.max(getPreferredSize().height, 16);

		// Set only on a change, so painting a cell doesn't relayout the table every time.
		if (table.getRowHeight(row) != height)
			table.setRowHeight(row, height);

		return this;
	}
}
