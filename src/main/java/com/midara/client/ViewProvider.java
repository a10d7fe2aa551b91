/*
 * Holds the view settings (frame and widget positions, frame size, scroll offsets, captor bounds,
 * bankroll, turns to miss, casino, table, suits) as final fields, each read once from the "View"
 * store when the single shared instance is built. get() builds that instance on first use and
 * reset() drops it, so the next get() reads the store afresh. save() writes a full key map back,
 * but because the fields are final, a save never changes the instance already held. Table copies
 * the two offsets from get() in its constructor and in its own reset().
 */
package com.midara.client;

import com.midara.shared.Provider;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides settings used for viewing the app (screen location, offset etc.)
 * (as distinct from the parameters used in play).
 * Loads them when created and saves them on request.
 * 
 *
 */
public class ViewProvider extends Provider{
	
	private final boolean keepOnTop;
	
	private final boolean widgetShowing;
	
	private final boolean useSuits;
	
	private final boolean captorShowing;
	
	private final boolean maximised;
	
	private final int widgetX;
	private final int widgetY;
	
	private final int clientX;

	private final int clientY;
	
	private final int clientWidth;
	
	private final int clientHeight;
	
	/**
	 * The scroll offsets that Table starts from; Table sets them back to zero during painting when
	 * nothing overflows.
	 */
	private final int offsetX;
	
	private final int offsetY;
	
	private final int captorX;
	
	private final int captorY;
	
	private final int captorWidth;
	
	private final int captorHeight;
	
	private final int bankroll;
	
	private final int turnsToMiss;
	
	private final String casino;

	private final String table;
	
	private final String email;
	
	private final String version;
	
	/**
	 * Shared instance; it is null until the first get() and again after each reset().
	 */
	private static ViewProvider instance;
	
	/**
	 * @return whether the main GUI frame should be displayed over all other windows
	 */
	public boolean keepOnTop() {
		return keepOnTop;
	}
	
	public int clientX() {
		return clientX;
	}
	
	public int clientY() {
		return clientY;
	}
	
	public int clientWidth() {
		return clientWidth;
	}
	
	public int clientHeight(){
		return clientHeight;
	}

	public boolean maximised() {
		return maximised;
	}
	
	public boolean captorShowing() {
		return captorShowing;
	}
	
	public int captorX() {
		return captorX;
	}
	
	public int captorY() {
		return captorY;
	}
	
	public int captorWidth() {
		return captorWidth;
	}
	
	public int captorHeight() {
		return captorHeight;
	}
	
	public String casino() {
		return casino;
	}
	
	public String table() {
		return table;
	}
	
	/**
	 * Indicates whether card suits are to be used
	 * 
	 */
	public boolean useSuits() {
		return useSuits;
	}
	
	public boolean widgetShowing() {
		return widgetShowing;
	}
	
	public int widgetX() {
		return widgetX;
	}
	
	public int widgetY() {
		return widgetY;
	}
	
	public int offsetX() {
		return offsetX;
	}
	
	public int offsetY() {
		return offsetY;
	}
	
	public String version() {
		return version;
	}
	
	public String email() {
		return email;
	}
	
	public int bankroll() {
		return bankroll;
	}
	
	public int turnsToMiss() { 
		return turnsToMiss;
	}
	
	public void save(boolean keepOnTop, boolean widgetShowing, int widgetX, int widgetY
			, int clientX, int clientY, int clientWidth, int clientHeight
			, boolean maximised, int offsetX, int offsetY
			, boolean captorShowing, int captorX, int captorY, int captorWidth, int captorHeight
			, String casino, String table, String email
			, int bankroll, int turnsToMiss, boolean useSuits) {
		// Every argument is stored under the same key the constructor fetches. Booleans become
		// "true" or "false" and ints become decimal text, so an offsetX of -40 is stored as "-40"
		// under "OffsetX".
		Map<String, String> out = new HashMap<String, String>();
		out.put("KeepOnTop", Boolean.toString(keepOnTop));
		out.put("WidgetShowing", Boolean.toString(widgetShowing));
		out.put("WidgetX", Integer.toString(widgetX));
		out.put("WidgetY", Integer.toString(widgetY));
		out.put("ClientX", Integer.toString(clientX));
		out.put("ClientY", Integer.toString(clientY));
		out.put("OffsetX", Integer.toString(offsetX));
		out.put("OffsetY", Integer.toString(offsetY));
		out.put("ClientWidth", Integer.toString(clientWidth));
		out.put("ClientHeight", Integer.toString(clientHeight));
		out.put("Maximised", Boolean.toString(maximised));
		out.put("CaptorShowing", Boolean.toString(captorShowing));
		out.put("CaptorX", Integer.toString(captorX));
		out.put("CaptorY", Integer.toString(captorY));
		out.put("CaptorWidth", Integer.toString(captorWidth));
		out.put("CaptorHeight", Integer.toString(captorHeight));
		out.put("Casino", casino);
		out.put("Table", table);
		out.put("Email", email);
		out.put("Bankroll", Integer.toString(bankroll));
		out.put("TurnsToMiss", Integer.toString(turnsToMiss));
		out.put("UseSuits", Boolean.toString(useSuits));
		// The stored version is always "1.00", whatever value the version() getter returns for
		// this instance.
		out.put("Version", "1.00");
		save(out);
	}
	
	/**
	 * Each fetch uses a key written by save(), so a save followed by reset() and get() gives back
	 * the saved values.
	 */
	private ViewProvider() {
		super("View", null);
		suppressWarnings = true;
		set();
		this.keepOnTop = fetchBoolean("KeepOnTop");
		this.widgetShowing = fetchBoolean("WidgetShowing");
		this.captorShowing = fetchBoolean("CaptorShowing");
		this.maximised = fetchBoolean("Maximised");
		this.useSuits = fetchBoolean("UseSuits");
		this.widgetX = fetchInt("WidgetX");
		this.widgetY = fetchInt("WidgetY");
		this.clientX = fetchInt("ClientX");
		this.clientY = fetchInt("ClientY");
		this.clientWidth = fetchInt("ClientWidth");
		this.clientHeight = fetchInt("ClientHeight");
		this.offsetX = fetchInt("OffsetX");
		this.offsetY = fetchInt("OffsetY");
		this.captorX = fetchInt("CaptorX");
		this.captorY = fetchInt("CaptorY");
		this.captorWidth = fetchInt("CaptorWidth");
		this.captorHeight = fetchInt("CaptorHeight");
		this.bankroll = fetchInt("Bankroll");
		this.turnsToMiss = fetchInt("TurnsToMiss");
		this.casino = fetchNull("Casino");
		this.table = fetchNull("Table");
		this.email = fetchNull("Email");
		// When fetchNull returns null for "Version", the version falls back to "1.00", the same
		// value save() always writes.
		final String version = fetchNull("Version");
		// default when no version is stored
		this.version = null == version ? "1.00" : version;
	}
	
	/**
	 * Only the cached instance is dropped here. Any caller that already holds the old instance
	 * keeps its old values.
	 */
	public static void reset() {
		instance = null;
	}
	
	/**
	 * @return current instance, created if there is none
	 */
	public static ViewProvider get() {
		// Creation happens only on the first call, or on the first call after reset(). Later calls
		// return the same object, so its values stay fixed until reset() is called.
		if (null == instance) {
			instance = new ViewProvider();
		}
		return instance;
	}
}
