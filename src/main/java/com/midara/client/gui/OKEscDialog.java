/*
 * A modal dialog whose subclasses supply the components, which are stacked vertically. OK is the
 * root pane's default button, so Enter calls onOK. Escape hides the dialog without calling onOK.
 */
package com.midara.client.gui;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A modal dialog of the base components, one under another: OK or Enter applies and closes,
 * Escape closes without applying.
 */
public abstract class OKEscDialog
	extends JDialog
{
	protected final JButton bOK = new JButton("OK");

	public OKEscDialog()
	{
		setModal(true);
		setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		// This runs inside the constructor, before the subclass's own fields are initialised, so
		// getBaseComponents must not rely on them.
		for (var component : getBaseComponents())
			add(component);

		bOK.addActionListener(this::onOK);
		getRootPane().setDefaultButton(bOK);
		getRootPane().registerKeyboardAction(e -> setVisible(false), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	protected abstract List<JComponent> getBaseComponents();

	public void onOK(ActionEvent e)
	{
		setVisible(false);
	}

	/**
	 * The top-left point that centres the dialog on the screen. It is computed from the dialog's
	 * current size, so it only works once the dialog has been sized.
	 */
	public Point getCentre()
	{
		var screen = Toolkit.getDefaultToolkit().getScreenSize();

		return new Point((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
	}
}
