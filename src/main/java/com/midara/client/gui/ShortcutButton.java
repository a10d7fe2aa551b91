package com.midara.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * A button that its key clicks from anywhere in its window; the key's letter is underlined.
 */
public class ShortcutButton
	extends JButton
{
	public ShortcutButton(String text, String key)
	{
		// The key is read as a regular expression; only its first match, in any case, gets
		// underlined.
		super("<html>" + text.replaceFirst("(?i)(" + key + ")", "<u>$1</u>") + "</html>");

		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key), key);
		getActionMap().put(key, new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				doClick();
			}
		});
	}
}
