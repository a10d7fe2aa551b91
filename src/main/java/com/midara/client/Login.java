/*
 * Shows a modal sign-in dialog when the connection uses an external source, sends the entered
 * email and password through Connection, then polls until the connection reports online and tells
 * the Console the result. The volatile active flag marks a sign-in in progress. A request to show
 * the Console that comes in meanwhile is recorded by queue and carried out on the event thread
 * once the sign-in ends. The email is kept between calls and is first read from the saved view.
 */
package com.midara.client;

import com.midara.connection.Connection;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Signs in to an external source: the email and password go to its server, whose status answer
 * makes the connection online.
 */
public class Login
{
	private static final int WAIT_MILLIS = 5000;

	private static volatile boolean active, queued;
	private static String email;

	public static void login(String caller)
	{
		if (!Connection.external())
			return;

		if (!Connection.available())
		{
			Console.onLoginCancelled();

			return;
		}

		active = true;

		try
		{
			var tfEmail = new JTextField(getEmail(), 24);
			var pfPassword = new JPasswordField(24);
			var panel = new JPanel(new GridLayout(0, 1));

			panel.add(new JLabel("Email"));
			panel.add(tfEmail);
			panel.add(new JLabel("Password"));
			panel.add(pfPassword);

			if (JOptionPane.showConfirmDialog(null, panel, "Sign in to " + Connection.getSource(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			{
				Console.onLoginCancelled();

				return;
			}

			email = tfEmail.getText().strip();
			Connection.send("Login", email, new String(pfPassword.getPassword()));

			// Checks every 100 ms, so it gives up after at most 50 checks, about five seconds.
			for (var waited = 0; waited < WAIT_MILLIS && !Connection.online(); waited += 100)
				Thread.sleep(100);

			// With no status answer the console shows, so another source can be chosen.
			if (!Connection.online())
				Console.setStatus(null);

			Console.onLoginComplete(Connection.online());
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			active = false;

			// This also runs after a cancelled dialog, so a queued console show still happens.
			if (queued)
			{
				queued = false;
				SwingUtilities.invokeLater(() -> Console.get().setVisible(true));
			}
		}
	}

	public static boolean active()
	{
		return active;
	}

	public static void queue()
	{
		queued = true;
	}

	public static String getEmail()
	{
		if (email == null)
			email = ViewProvider.get().email();

		return email;
	}
}
