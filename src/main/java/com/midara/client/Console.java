/*
 * Builds and runs a single shared settings dialog for the companion client, reached through get().
 * It holds the bankroll and turns-to-miss fields, a source selector, login, sign-up and file-fetch
 * buttons, and view check boxes. It also echoes logger output into a text area. The buttons, check
 * boxes and most state are static, so connection and login callbacks (onConnected,
 * onLoginComplete, onLoginCancelled, setStatus) can update the dialog without an instance.
 * setTable links a Table, which later settings changes are forwarded to. Administrator-only
 * controls are added to or removed from the layout according to the status the server reports.
 */
package com.midara.client;

import com.midara.client.gui.NumericTextField;
import com.midara.client.gui.OKEscDialog;
import com.midara.connection.Connection;
import com.midara.connection.StatusResponse;
import com.midara.util.Logger;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Console
	extends OKEscDialog
{
	private final JTextArea display = new JTextArea();

	private JComboBox<String> cbSource;
	private NumericTextField tfBankroll, tfTurnsToMiss;

	/**
	 * Last values applied to the table; onOK compares the fields against these to decide what
	 * changed.
	 */
	private int bankroll, turnsToMiss;

	private static final JButton
		bLogin = new JButton("<html>Sign&nbsp;in&hellip;</html>"),
		bSignUp = new JButton("<html>Visit&#47;Sign&nbsp;up&hellip;</html>"),
		bRecordings = new JButton("<html>Play&nbsp;history&hellip;</html>"),
		bLogs = new JButton("<html>Server&nbsp;Logs&hellip;</html>");
		
	private static final JCheckBox
		cbKeepOnTop = new JCheckBox("Keep on top"),
		cbWidget = new JCheckBox("Show Widget"),
		cbSuits = new JCheckBox("Use Suits (where sensible)"),
		cbCaptor = new JCheckBox("Card Recognition");

	/**
	 * built stays false until the constructor finishes, so listeners fired while it fills the
	 * widgets, and the static getters, do nothing. loginCancelled records a cancel that arrives
	 * before that point.
	 */
	private static boolean built, loginCancelled;
	private static String signUpURL;
	private static Console instance;
	private static Table table;
	/**
	 * Parallel arrays: entry i is a control, the container it belongs in and the constraints to
	 * add it with. setStatus(boolean) adds or removes them together.
	 */
	private static JComponent adminControls[];
	private static Container adminContainers[];
	private static GridBagConstraints adminConstraints[];
	/**
	 * A boxed Boolean so that null means no admin state has been applied yet, and the first
	 * setStatus(boolean) call always takes effect.
	 */
	private static Boolean admin;

	private static final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

	public Console()
	{
		setTitle("Diable Companion Console");

		display.setEditable(false);
		display.setFocusable(false);

		var spDisplay = new JScrollPane(display);
		spDisplay.setPreferredSize(new Dimension(450, 150));

		// cbSource, tfBankroll and tfTurnsToMiss are created in getBaseComponents, which must
		// already have run before these lines use them.
		cbSource.setPrototypeDisplayValue("00000000000000");
		tfBankroll.setPreferredSize(new Dimension(120, tfBankroll.getPreferredSize().height));
		// Uses the bankroll field's height so both numeric fields line up.
		tfTurnsToMiss.setPreferredSize(new Dimension(30, tfBankroll.getPreferredSize().height));

		cbCaptor.setEnabled(false);

		var view = ViewProvider.get();

		bankroll = view.bankroll();
		turnsToMiss = view.turnsToMiss();

		//	set preferred values

		if (bankroll > 0)
			tfBankroll.setValue(bankroll);
		if (turnsToMiss >= 0)
			tfTurnsToMiss.setValue(turnsToMiss);

		for (var source : Connection.hostProvider().fetchPairs().keySet())
			cbSource.addItem(source);

		// SELF is always the last entry, after every host pair name.
		cbSource.addItem("SELF");

		cbSource.addActionListener(e ->
		{
			// The source switch and any login run off the event thread, so the dialog does not
			// freeze while connecting.
			new Thread(() ->
			{
				if (built)
				{
					var oldSource = Connection.getSource();

					Connection.setSource((String)cbSource.getSelectedItem());

					// Moving from SELF to an external source needs a login; any other switch only
					// resets the table's hints.
					if (oldSource.equals("SELF") && Connection.external())
						Login.login("cbSource");
					else if (table != null)
						table.setHints(false, false);
				}
			}).start();
		});

		cbKeepOnTop.addActionListener(e ->
		{
			if (built)
				table.client.setKeepOnTop(cbKeepOnTop.isSelected());
		});

		bLogin.addActionListener(e ->
		{
			new Thread(() ->
			{
				Login.login("bLogin");

				if (table != null)
					table.setLightning(ParamsProvider.get().isLightning());
			}).start();
		});
			
		bSignUp.addActionListener(e ->
		{
			try
			{
				Desktop.getDesktop().browse(URI.create(signUpURL));
			}
			catch (Exception ex)
			{
				Logger.get().error("Could not open form. Please visit signup.example to sign up");
			}
		});

		bRecordings.addActionListener(e -> Connection.send("FetchFile", "Output/"));
		bLogs.addActionListener(e -> Connection.send("FetchFile", "log/"));

		cbCaptor.addItemListener(e ->
		{
			if (table != null)
				table.showCaptor(e.getStateChange() == ItemEvent.SELECTED);
		});

		cbSuits.addItemListener(e ->
		{
			if (table != null)
			{
				table.useSuits(e.getStateChange() == ItemEvent.SELECTED);
				table.sourceChanged();
			}
		});

		cbWidget.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (Console.table != null)
				{
					var selected = e.getStateChange() == ItemEvent.SELECTED;

					if (selected)
						Console.table.showWidget();
					else
						Console.table.hideWidget();
				}
			}
		});

		cbKeepOnTop.setSelected(view.keepOnTop());
		cbCaptor.setSelected(view.captorShowing());
		cbWidget.setSelected(view.widgetShowing());
		cbSuits.setSelected(view.useSuits());

		var initialSource = "REMOTE";

		cbSource.setSelectedItem(initialSource);

		// The source is also set directly, because the selection made before built is true is
		// ignored by the cbSource listener.
		Connection.setSource(initialSource);

		try
		{
			signUpURL = Connection.hostProvider().fetch("SignUp");
		}
		catch (Exception ex)
		{
			signUpURL = null;
		}

		// Sign-up is disabled when the host provides no URL, or the lookup throws.
		bSignUp.setEnabled(signUpURL != null && !signUpURL.isEmpty());

		// Runs before built is set. If the user cancels, onLoginCancelled only sets
		// loginCancelled, and the next step falls back to SELF.
		Login.login("Console constructor");

		if (loginCancelled)
		{
			cbSource.setSelectedItem("SELF");

			Connection.setSource("SELF");
		}

		add(spDisplay);

		//	echo logger output into the display

		var displaySource = new PrintStream(new OutputStream()
		{
			// A lone byte is shown as one char; the stream's text comes in whole runs, decoded
			// with the charset it was encoded in. The caret moves to the end so the display
			// follows the newest output.
			public void write(int b)
			{
				display.append("" + (char)b);
				display.setCaretPosition(display.getDocument().getLength());
			}

			public void write(byte[] b, int off, int len)
			{
				display.append(new String(b, off, len));
				display.setCaretPosition(display.getDocument().getLength());
			}
		});

		Logger.get().register(displaySource);

		setMinimumSize(getPreferredSize());

		pack();

		setLocation(getCentre());

		built = true;

		// Applies the non-admin layout. instance is still null here, so no repack happens.
		setStatus(false);
	}

	public void onOK(ActionEvent e)
	{
		super.onOK(e);

		int
			bankroll = tfBankroll.intValue(),
			turnsToMiss = tfTurnsToMiss.intValue();

		// bankrollChanged is told whether turnsToMiss is unchanged; a changed value is handled by
		// the next block.
		if (this.bankroll != bankroll)
		{
			this.bankroll = bankroll;

			Console.table.bankrollChanged(this.turnsToMiss == turnsToMiss);
		}

		if (this.turnsToMiss != turnsToMiss)
		{
			//	clear and sweep the dealer straight away

			Console.table.turnsToMissChanged(this.turnsToMiss = turnsToMiss);

			var dealer = Console.table.getDealer();

			// Sweeps and resets focus only when clear() reports success.
			if (dealer.clear())
			{
				dealer.sweep();
				FocusManager.reset();
			}
		}
	}

	/**
	 * Recordings and logs can only be fetched after a successful login.
	 */
	public static void onLoginComplete(boolean success)
	{
		bRecordings.setEnabled(success);
		bLogs.setEnabled(success);

		if (table != null)
			table.setHints(false, false);
	}

	public static void onSourceChanged()
	{
		if (table != null)
			table.sourceChanged();

		// A new source starts disconnected, so the fetch buttons are disabled until
		// onConnected(true).
		onConnected(false);
	}

	public static void onConnected(boolean connected)
	{
		bLogin.setEnabled(Connection.available());

		bRecordings.setEnabled(connected);
		bLogs.setEnabled(connected);
	}

	/**
	 * Answering OK unticks cbWidget, and its item listener then calls hideWidget on the table.
	 */
	public static void widgetHiding()
	{
		//	only ask once the console has been built

		if (built && JOptionPane.showConfirmDialog
		(
			null,
			"Close Widget?",
			"Diable Companion " + Client.VERSION,
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE
		) == JOptionPane.OK_OPTION)
			cbWidget.setSelected(false);
	}

	/**
	 * Builds two GridBag panels side by side. On the left, the source selector sits in row 0
	 * across two columns, with login, sign-up and recordings buttons below. On the right are the
	 * numeric fields, help labels, check boxes and bOK. This method also assigns cbSource and both
	 * numeric fields.
	 */
	protected List<JComponent> getBaseComponents()
	{
		var pSource = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		var pBankroll = new JPanel();
		var pAll = new JPanel();
		var pTurns = new JPanel();
		var pRight = new JPanel(new GridBagLayout());
		var pLeft = new JPanel(new GridBagLayout());

		pSource.add(new JLabel("Source"));
		pSource.add(cbSource = new JComboBox<String>());

		pBankroll.add(new JLabel("Bankroll"));
		pBankroll.add(tfBankroll = new NumericTextField(Integer.class, true, 1000));

		pTurns.add(new JLabel("Turns to miss"));
		pTurns.add(tfTurnsToMiss = new NumericTextField(Integer.class, true, -1));

		Box
			bCheckBoxes = new Box(BoxLayout.Y_AXIS),
			bHelp = new Box(BoxLayout.Y_AXIS);

		bCheckBoxes.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		bHelp.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

		bCheckBoxes.add(cbKeepOnTop);
		bCheckBoxes.add(cbWidget);
		bCheckBoxes.add(cbSuits);
		bCheckBoxes.add(cbCaptor);

		var c = new GridBagConstraints();

		c.weightx = 1;

		JLabel
			lAlways = new JLabel("0 : always bet", JLabel.RIGHT),
			lBlank = new JLabel("blank : never bet to stay in", JLabel.RIGHT);

		bHelp.add(lAlways);
		bHelp.add(lBlank);

		pLeft.setBorder(BorderFactory.createTitledBorder(""));

		//	row 0
		
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 2;

		pLeft.add(pSource, c);

		//	rows 1-2

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.gridy = 1;

		pLeft.add(bLogin, c);

		c.gridy = 2;

		pLeft.add(bSignUp, c);

		c.gridx = 1;
		c.gridy = 1;

		pLeft.add(bRecordings, c);

		c.gridy = 2;

		// The logs button is not added here. Its cell, column 1 row 2 of pLeft, is saved with a
		// cloned copy of c, so the later edits to c do not move it. setStatus(boolean) adds it
		// only for administrators.
		adminControls = new JComponent[] { bLogs };
		adminContainers = new Container[] { pLeft };
		adminConstraints = new GridBagConstraints[] { (GridBagConstraints)c.clone() };

		//	row 0

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.gridy = 0;
		c.gridx = 0;

		pRight.add(pBankroll, c);

		c.gridwidth = 1;
		c.gridx = 1;

		pRight.add(pTurns, c);

		//	rows 1-2

		c.gridy = 1;

		pRight.add(bHelp, c);

		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = 0;

		pRight.add(bCheckBoxes, c);

		c.anchor = GridBagConstraints.LAST_LINE_END;
		c.gridx = 1;
		c.gridheight = 1;
		c.gridy = 2;

		pRight.add(bOK, c);

		pAll.add(pLeft);
		pAll.add(pRight);

		return Arrays.asList(new JComponent[] { pAll });
	}

	/**
	 * A call made during an active login is handed to Login.queue and not applied here.
	 */
	public void setVisible(boolean visible)
	{
		//	while a login is in progress, queue the request instead of applying it now

		if (Login.active())
			Login.queue();
		else
		{
			// The console is modal, so it is announced before super.setVisible blocks.
			if (visible && table != null)
				table.client.onConsoleShown();

			super.setVisible(visible);
		}
	}

	public static int getBankroll()
	{
		// Returns 0 before the dialog is built, and -1 for turns to miss, so callers get a value
		// without touching widgets that do not exist yet.
		return built ? instance.tfBankroll.intValue() : 0;
	}

	public static int getTurnsToMiss()
	{
		return built ? instance.tfTurnsToMiss.intValue() : -1;
	}

	public static void onLoginCancelled()
	{
		// After build, a cancel switches to SELF at once and disables the fetch buttons.
		if (built)
		{
			instance.cbSource.setSelectedItem("SELF");

			Connection.setSource("SELF");

			onLoginComplete(false);
		}
		else
			loginCancelled = true;
	}


	public static boolean useSuits()
	{
		return cbSuits.isSelected();
	}

	/**
	 * A null response only shows the dialog later on the event thread, and the controls fall back
	 * to the non-admin set. Otherwise a status of 100 or more means administrator, 0 means expired
	 * or unpaid, and any other value logs the expiry, read as epoch milliseconds.
	 */
	public static void setStatus(StatusResponse response)
	{
		var admin = false;

		if (response == null)
			SwingUtilities.invokeLater(() -> instance.setVisible(true));
		else
		{
			admin = response.status() >= 100;

			var logger = Logger.get();

			if (admin)
				logger.info("Status : administrator");
			else
			{
				if (response.status() == 0)
					logger.info("Subscription expired or account awaiting first payment");
				else
					logger.info("Subscription expires on " + dateFormat.format(new Date(response.expiry())));
			}
		}

		setStatus(admin);
	}

	/**
	 * Pushes the dialog's current bankroll, turns to miss, suits and captor settings into the
	 * newly linked table, then refreshes the button states for the current source and connection.
	 */
	public static void setTable(Table table)
	{
		(Console.table = table).bankrollChanged(false);
		table.turnsToMissChanged(instance.tfTurnsToMiss.intValue());
		table.useSuits(cbSuits.isSelected());
		table.showCaptor(cbCaptor.isSelected());

		onSourceChanged();
		onLoginComplete(Connection.online());
	}

	public static Console get()
	{
		if (instance == null)
			instance = new Console();

		return instance;
	}

	private static void setStatus(boolean admin)
	{
		// Does nothing before the layout exists, or when the state is unchanged. For example,
		// calling it twice with true adds bLogs only once.
		if (adminControls != null && !Boolean.valueOf(admin).equals(Console.admin))
		{
			for (var i = 0 ; i < adminControls.length ; ++i)
				if (admin)
					adminContainers[i].add(adminControls[i], adminConstraints[i]);
				else
					adminContainers[i].remove(adminControls[i]);

			if (instance != null)
				instance.pack();

			Console.admin = admin;
		}
	}
}
