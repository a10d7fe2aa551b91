package com.midara.client.gui;

import javax.swing.JTextField;

/**
 * A field for a whole number. A blank field, or one that is not a number, reads as the blank
 * value; a field that may not start blank starts with it.
 */
public class NumericTextField
	extends JTextField
{
	private final int blankValue;

	public NumericTextField(Class<?> type, boolean blankAllowed, int blankValue)
	{
		this.blankValue = blankValue;

		if (!blankAllowed)
			setValue(blankValue);
	}

	public Integer intValue()
	{
		try
		{
			// Decimals and numbers outside the int range fail to parse and read as the blank
			// value.
			return Integer.valueOf(getText().strip());
		}
		catch (NumberFormatException e)
		{
			return blankValue;
		}
	}

	public void setValue(int value)
	{
		setText(Integer.toString(value));
	}
}
