/*
 * A panel that paints one image at its top-left corner and takes the image's size as its preferred
 * size. Nothing is drawn until setImage is called.
 */
package com.midara.client.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class ImagePanel
	extends JPanel
{
	private Image image;

	public void setImage(Image image)
	{
		this.image = image;

		setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (image != null)
			g.drawImage(image, 0, 0, null);
	}
}
