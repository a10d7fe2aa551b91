/*
 * Main window of the companion: builds the Table and DecisionInfo panels, restores bounds and
 * settings from ViewProvider, and on close asks for confirmation, saves the view state and exits.
 * A count of open dialogs decides when the always-on-top setting is suspended so prompts are not
 * hidden behind the frame or the table. main applies the Nimbus look if present and creates the
 * single instance on the event thread. reset reloads the saved view, closes the current frame
 * without prompting and builds a new one.
 */
package com.midara.client;

import com.midara.client.gui.LEDButton;
import com.midara.client.gui.ShortcutButton;
import com.midara.connection.Connection;
import com.midara.util.Logger;
import com.midara.util.LoggerImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import res.Resources;

public class Client extends JFrame {

	Table table;

	final DecisionInfo decisionInfo = new DecisionInfo();

	public static final String VERSION = "1.00";

	private boolean focused = true;
	private boolean keepOnTop;
	private int dialogsOpen;
	/**
	 * Last non-maximised bounds, kept by the component listener so maximising does not overwrite
	 * them; these are what get saved on close.
	 */
	private int x, y, width, height;

	private final JButton bPostilion = new ShortcutButton("Postilion", "O");
	private final LEDButton bConsole = new LEDButton("Co<u>n</u>sole");
	private final WindowAdapter closeAdapter;

	Client() {
		super("Diable Companion " + VERSION);
		// Closing is left entirely to closeAdapter, which may cancel it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setFocusable(true);
		setIconImages(Resources.icons);
		addWindowListener(closeAdapter = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				boolean exit = false;
				// Raises the open-dialog count so the prompt is not kept behind an always-on-top
				// window. The call must be paired with setDialogOpen(false).
				Client.this.setDialogOpen(true);
				if (JOptionPane.showConfirmDialog(null, "Close Diable Companion?", "Diable Companion", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					exit = true;
					Rectangle captorBounds;
					if (table == null)
						captorBounds = new Rectangle(0, 0, 0, 0);
					else {
						// The table is told about the close only while the connection is online.
						if (Connection.online()) table.onClose();
						captorBounds = table.captorBounds();
					}
					ViewProvider view = ViewProvider.get();
					view.save(
						keepOnTop, table.widgetShowing(), table.getWidgetX(), table.getWidgetY(),
						x, y, width, height, getExtendedState() == MAXIMIZED_BOTH,
						table.getOffsetX(), table.getOffsetY(),
						table.captorShowing(), captorBounds.x, captorBounds.y, captorBounds.width, captorBounds.height,
						table.getCasino(), table.getTable(), Login.getEmail(), Console.getBankroll(),
						Console.getTurnsToMiss(), Console.useSuits());
				}
				Client.this.setDialogOpen(false);
				if (exit)
					System.exit(0);
			}
		});

		addWindowFocusListener(new DiableFocusListener());
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (getExtendedState() != MAXIMIZED_BOTH) {
					height = getHeight();
					width = getWidth();
				}
			}
			public void componentMoved(ComponentEvent e) {
				if (getExtendedState() != MAXIMIZED_BOTH) {
					x = getX();
					y = getY();
				}
			}
		});

		bConsole.addActionListener(e -> showConsole());

		Resources.fetchLocal();
		LoggerImpl logger = (LoggerImpl) Logger.get();
		logger.register(bConsole);
		Resources.fetchIf();
		table = new Table(this);
		bPostilion.addActionListener(e -> table.switchShoeChange());

		boolean maximised = false;
		//bounds
		try {
			ViewProvider view = ViewProvider.get();
			setKeepOnTop(view.keepOnTop());
			x = view.clientX();
			y = view.clientY();
			width = view.clientWidth();
			height = view.clientHeight();
			maximised = view.maximised();
			// This local named table hides the field, hence this.table on the next line.
			String casino = view.casino(), table = view.table();
			this.table.setTable(casino, table);
			Console.setTable(this.table);
		} catch (Exception e) {
			logger.warn("Could not load view params");
		}

		// Example with a 1920x1080 screen and an 800x600 window: x = 220+1920-800 = 1340, which
		// overruns 1900, so x = 1100; y = 1080-600-60 = 420.
		if (height == 0) {
			//set bounds if we're loading for first time
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			width = getWidthRequired();
			height = getHeightRequired();
			//Bottom right
			x = 220 + screen.width - width;
			y = screen.height - height - 60;
			if(x + width > screen.width - 20)
				x = screen.width - width - 20;
			// A window wider than the screen minus 40 is pinned 20 pixels from the left edge.
			if(x < 20)
				x = 20;
		}

		add(decisionInfo, BorderLayout.EAST);
		setLocation(x, y);
		setSize(width, height);
		setVisible(true);
		// Maximising after the frame is shown leaves the restored normal bounds in place for when
		// it is un-maximised.
		if(maximised)
			setExtendedState(MAXIMIZED_BOTH);
	}

	private int getWidthRequired() {
		return table.getWidthRequired() + decisionInfo.getPreferredSize().width;
	}

	private int getHeightRequired() {
		int tHeight = table.getHeightRequired();
		int cHeight = decisionInfo.getMinimumSize().height;
		// Example: table 500 high and DecisionInfo minimum 620 gives 35 + 620 = 655.
		return 35 + (tHeight > cHeight ? tHeight : cHeight);//35 is for the title bar
	}

	public void setDialogOpen(boolean on) {
		// Calls must come in true/false pairs. Example: two dialogs give a count of 2, and closing
		// one leaves 1, so the windows stay off top until the count is back to 0.
		dialogsOpen += on ? 1 : -1;
		if (keepOnTop && dialogsOpen == 0) {
			setAlwaysOnTop(true);
			table.setKeepOnTop(true);
		} else if (isAlwaysOnTop()) {
			setAlwaysOnTop(false);
			table.setKeepOnTop(false);
		}
	}

	public void onTableChanged(boolean continuousShuffle) {
		bPostilion.setEnabled(!continuousShuffle);
	}

	public void showConsole() {
		try {
			setDialogOpen(true);
			Console.get().setVisible(true);
		} catch (Exception ex) {
			Logger.get().error(ex);
		} finally {
			// The finally block undoes the increment even if showing the console throws.
			setDialogOpen(false);
		}
	}
	public void onConsoleShown() {
		bConsole.clear();
	}

	public Component[] selectorControls() {
		return new Component[] { bPostilion, bConsole };
	}

	public void setKeepOnTop(boolean keepOnTop) {
		this.keepOnTop = keepOnTop;
		setAlwaysOnTop(keepOnTop);
		table.setKeepOnTop(keepOnTop);
	}

	public boolean focused() {
		return focused;
	}

	private class DiableFocusListener implements WindowFocusListener {
		public void windowGainedFocus(WindowEvent e) {
			focused = true;
		}
		public void windowLostFocus(WindowEvent e) {
			focused = false;
			// Each focus loss is also reported to FocusManager.
			FocusManager.lostFocus();
		}
	}

	public static void main(String[] args) {
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if ("Nimbus".equals(info.getName())) {
				try {
					UIManager.setLookAndFeel(info.getClassName());
				} catch (Exception e) {
					//If Nimbus can't start, continue with native
				}
			}
		}
		// instance is set only once the constructor returns on the event thread.
		SwingUtilities.invokeLater(() -> instance = new Client());
	}

	private static Client instance;

	public static void reset() {
		instance.resetInstance();
	}

	private void resetInstance() {
		ViewProvider view = ViewProvider.get();
		x = view.clientX();
		y = view.clientY();
		width = view.clientWidth();
		height = view.clientHeight();
		setExtendedState(view.maximised() ? MAXIMIZED_BOTH : NORMAL);
		table.reset();
		FocusManager.restart();
		// With the confirming adapter removed and DISPOSE_ON_CLOSE set, the synthetic closing
		// event disposes this frame without a prompt, without saving the view and without
		// System.exit. A fresh Client is then queued.
		removeWindowListener(closeAdapter);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		SwingUtilities.invokeLater(() -> instance = new Client());
	}

}
