package com.midara.client;

import javax.swing.JFrame;

/**
 * The card-recognition window, placed where the saved view puts it. It recognises nothing yet,
 * which is why the console's check box for it is disabled.
 */
public class Captor
	extends JFrame
{
	public Captor()
	{
		super("Card Recognition");

		reset();
	}

	/**
	 * Puts the window back at the saved view's place and size. The constructor calls it too.
	 */
	public void reset()
	{
		var view = ViewProvider.get();

		setBounds(view.captorX(), view.captorY(), view.captorWidth(), view.captorHeight());
	}
}
