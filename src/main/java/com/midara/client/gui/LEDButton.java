package com.midara.client.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * A button with a light at its right, lit by a warning or an error until cleared. A steady light
 * stays on through a clear.
 */
public class LEDButton
	extends JButton
{
	private boolean lit, steady;

	public LEDButton(String html)
	{
		super("<html>" + html + "</html>");
	}

	public void light()
	{
		lit = true;
		repaint();
	}

	public void setSteady(boolean steady)
	{
		this.steady = steady;
		// Turning steady on lights at once. Turning it off leaves the light until the next clear.
		lit |= steady;
		repaint();
	}

	public void clear()
	{
		// Clearing keeps a steady light on.
		lit = steady;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		g.setColor(lit ? Color.RED : Color.LIGHT_GRAY);
		// An 8-pixel light, 6 pixels in from the right edge and centred vertically.
		g.fillOval(getWidth() - 14, getHeight() / 2 - 4, 8, 8);
	}
}
