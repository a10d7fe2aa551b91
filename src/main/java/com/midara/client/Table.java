package com.midara.client;

import com.midara.analysis.BasicStrategy;
import com.midara.connection.Connection;
import com.midara.shared.PlayerBase;
import com.midara.shared.Seat;
import com.midara.shared.Stake;
import com.midara.util.Logger;
import com.midara.util.LoggerImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Displays the Table Display Area
 * 
 *
 */
public class Table extends JPanel{
	/**
	 * Toggled about once a second by CaretThread and read by paintComponent; being static, it is
	 * shared by every Table instance.
	 */
	public static boolean showCaret;
	List<PlayerBase> players = new ArrayList<PlayerBase>();
	private final List<Stake> stakes = new ArrayList<Stake>();
	final private Dealer dealer;
	Sweep sweep = new Sweep();
	private boolean dealt;
	public static final Font font = Font.decode("Lucida Console-14");
	/**
	 * Point table for the small arrow drawn after a side-bet hint: the x values come from it in
	 * order and the y values from the same array read backwards.
	 */
	private static final int[] southEastArrow = new int[]{2, 5, 8, 8, 0, 3, 0};
	
	Strategy strategy;
	private ParamsProvider params;
	private final EntryWidget widget;
	private final Captor captor;
	
	private String casino;
	private String table;
	
	public static final int charWidth = 8;
	public static final int pitch = 17;
	public static final int dealerTop = 14;
	public static final int dealerHeight = 34;
	public static final int playerGap = 16;
	public static final int playerTop = 39;
	public static final int playerWidth = 40;
	public static final int dealerGap = 32;
	
	private int offsetX;
	private int offsetY;
	private boolean outsizeX;
	private boolean outsizeY;
	
	Client client;

	/**
	 * The panel that displays the playing area.  Subclassed from Swing JPanel 
	 * 
	 * @param client - Enclosing JFrame handle 
	 */
	Table(Client client) {
		this.client = client;
		FocusManager.set(this, sweep);
		// Without this, Swing would use Tab and Shift-Tab to move focus away, and those keys would
		// never reach KeyListener and FocusManager.
		setFocusTraversalKeysEnabled(false);
		final DiableMouseListener mouseListener = new DiableMouseListener();
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseListener);
		addKeyListener(new KeyListener());
		setBackground(Color.WHITE);
		ClientCard.setSize(charWidth, pitch);
		sweep.setSize(charWidth, dealerHeight);
		final ViewProvider view = ViewProvider.get();
		// Starts from the scroll offsets saved in the view settings; paintComponent sets each back
		// to 0 once the table fits on that axis.
		offsetX = view.offsetX();
		offsetY = view.offsetY();
		// The dealer keeps this same players list, so setSeatCount clears and refills it rather
		// than replacing it.
		dealer = new Dealer(players, sweep, playerTop, playerWidth, 
				playerGap, dealerGap, this);
		FocusManager.add(dealer);
		FocusManager.add(sweep);
		selector = new Controls(this, client.selectorControls());
		new CaretThread().start();
		client.add(selector, BorderLayout.WEST);
		client.add(this, BorderLayout.CENTER);
		widget = new EntryWidget(this);
		captor = new Captor();
	}
	
	/**
	 * Notes the changed (possibly zero) offsets
	 */
	public void reset() {
		final ViewProvider view = ViewProvider.get();
		offsetX = view.offsetX();
		offsetY = view.offsetY();
		widget.reset();
		captor.reset();
	}
	
	/**
	 * Set up for a newly opened table or a change of seating layout.
	 * 
	 * @param n - Number of player seats for the new table
	 */
	public void setSeatCount(int n) {
		FocusManager.remove(players);
		players.clear();
		stakes.clear();
		for (int i = 0; i < n; ++i) {
			final Player player = new Player(players, sweep, 
					i, dealer, this, params.maxHands());
			players.add(player);  
			stakes.add(player.getStake());
		}
	}
	
	/**
	 * Saves the casino name and table number and displays them in the selector bar.
	 *  
	 * @param casino the name of the casino or the device (for files)
	 * @param table the table number that is being displayed
	 * 
	 */
	public void setTable(String casino, String table) {
		this.casino = casino;
		this.table = table;
		selector.setTable(casino, table);
	}
	
	public String getCasino() {
		return casino;
	}
	
	public String getTable() {
		return table;
	}
	
	public boolean widgetShowing() {
		return widget.showing();
	}

	public int getWidgetX() {
		return widget.getX();
	}
	
	public int getWidgetY() {
		return widget.getY();
	}
	
	public boolean captorShowing() {
		return captor.isVisible();
	}
	
	public Rectangle captorBounds() {
		return captor.getBounds();
	}
	
	public int getOffsetX() {
		return offsetX;
	}
	
	public int getOffsetY() {
		return offsetY;
	}
	
	public boolean outsize() {
		return outsizeX || outsizeY;
	}
	
	public void setKeepOnTop(boolean keep) {
		widget.setAlwaysOnTop(keep);
	}
	
	/**
	 * Paints nothing beyond the background until setSeatCount has created at least one player.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		try {
			super.paintComponent(g);
		} catch (Exception e) {
			Logger.get().error(e);
		}
		if (null == players || players.isEmpty()) {
			return;
		}
		g.setFont(font);
		((Graphics2D)g).setRenderingHint
        	(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		final Player player0 = (Player)players.get(0);
		final PlayerBase lastPlayer = players.get(players.size() - 1);
		// logical center of table
		int centre = (lastPlayer.getBounds().x + player0.getBounds().x + player0.getWidth()) / 2;
		// The dealer's left edge and player 0's right edge mark the horizontal extent, checked
		// against the panel's own width.
		outsizeX = dealer.getBounds().x - offsetX < 0 
				|| player0.getBounds().x + player0.getWidth() - offsetX > getWidth();
		if (!outsizeX) {
			offsetX = 0;
		}
		outsizeY = false;
		for (PlayerBase player : players) {
			// Vertical overflow is checked against the panel's own height too.
			if (player.getBounds().y + player.getBounds().height - offsetY > getHeight()) {
				outsizeY = true;
			}
		}
		if (!outsizeY) {
			offsetY = 0;
		}
		centre += offsetX;
		String sideBetHint = dealer.getSideBetHint();
		String notification = null;
		boolean sideBetExtraInfo = false;
		if (null == sideBetHint) {
			sideBetHint = dealer.getInsuranceHint();
		}
		else {
			sideBetExtraInfo = dealer.sideBetHasExtraInfo();
		}
		if (!params.continuousShuffle()) {
			if (strategy.shoeChangeScheduled()) {
				notification = "SHOE CHANGE SCHEDULED";
			}
			else if (strategy.shoeChanging()) {
				notification = "SHOE CHANGED";
			}
		}
		if (null != sideBetHint) {
			g.setColor(Color.BLUE);
			// Half the hint width. Example: a 10-character hint gives 8 * 10 / 2.0 = 40, so the
			// text starts at centre - 40 - 8.
			int deltaBaseX = (int)Math.ceil(charWidth * sideBetHint.length() / 2.0);
			int deltaBaseY = Player.insuranceTextLevel + offsetY;
			g.drawString(sideBetHint, centre - deltaBaseX - charWidth, deltaBaseY);
			if (sideBetExtraInfo) {
				final int[] xs = new int[southEastArrow.length];
				final int[] ys = new int[southEastArrow.length];
				// Puts the arrow 2 pixels right of centre plus half the text width, with its top 9
				// pixels above the text baseline.
				deltaBaseX += centre + 2;
				deltaBaseY -= 9;
				for (int i = 0, p = southEastArrow.length - 1; i < southEastArrow.length; ++i, --p) {
					xs[i] = southEastArrow[i] + deltaBaseX;
					ys[i] = southEastArrow[p] + deltaBaseY;
				}
				((Graphics2D)g).fill(new Polygon(xs, ys, xs.length));
			}
		}
		if (null != notification) {
			g.setColor(Color.CYAN.darker());
			g.drawString(notification
					, centre - charWidth * notification.length() / 2
					, Player.notificationTextLevel + offsetY);
		}
		// Frames are drawn before any cards so that cards of every seat paint over them. The caret
		// is shown only on the blink phase and while the client has focus.
		try {
			final boolean focused = client.focused();
			sweep.paint(g, (showCaret && focused), getWidth(), getHeight(), offsetX, offsetY);
			dealer.paint(g, offsetX, offsetY);
			
			for (PlayerBase player : players) {
				((Player)player).paint(g, offsetX, offsetY);
			}
			dealer.paintCards(g, offsetX, offsetY, showCaret && focused);
			for (PlayerBase player : players) {
				((Player)player).paintCards(g, offsetX, offsetY, showCaret && focused);
			}
		} catch (NullPointerException e) {
			// ignored, the next repaint draws the table again
		} catch (IndexOutOfBoundsException e) {
			// ignored, the next repaint draws the table again
		}
		// Drawn last so the drag-selection rectangle stays on top of the cards.
		if (null != FocusManager.selectionArea)
		{
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(FocusManager.selectionArea.x, FocusManager.selectionArea.y, 
					FocusManager.selectionArea.width, FocusManager.selectionArea.height);
		}
	}
	
	private class DiableMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// Takes keyboard focus on click so that the following key presses reach KeyListener.
			Table.this.requestFocusInWindow();
			FocusManager.mousePressed(Table.this, e.getX(), e.getY());
		}
		@Override
		public void mouseDragged(MouseEvent e) {
			FocusManager.mouseDragged(Table.this, e.getX(), e.getY());
			Table.this.repaint();
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			FocusManager.mouseReleased(Table.this, e.getX(), e.getY());
			Table.this.repaint();
		}
	}
	
	public class KeyListener extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			// Repaints only when FocusManager reports that the key changed something.
			if (FocusManager.keyPressed(e.getKeyCode())) {
				Table.this.repaint();
			}

		}
		@Override
		public void keyReleased(KeyEvent e) {
			FocusManager.keyReleased(e.getKeyCode());
		}
	}
	/**
	 * separate thread that blinks the caret and keeps the focus on the table
	 */
	private class CaretThread extends Thread {
		/**
		 * milliseconds between caret flickers (for in place editing)
		 */
		private static final int blinkRateMillis = 1000;
		@Override
		public void run() {
			// Client focus is read on each pass. The loop never ends, and an interrupted sleep
			// still flips the caret.
			while (true) {
				final boolean focused = client.focused();
				try { 
					Thread.sleep(blinkRateMillis);
					if (focused) {
						Table.this.requestFocusInWindow();
					}
				}
				catch (InterruptedException e){}
				showCaret = !showCaret;
				if (focused) {
					Table.this.repaint();
				}
			}
		}
	}
	
	public void switchShoeChange() {
		strategy.switchShoeChange();
	}
	
	public void showCaptor(boolean show) {
		captor.setVisible(show);
	}
	
	public void showWidget() {
		widget.setAlwaysOnTop(client.isAlwaysOnTop());
		widget.show(); 
	}
	
	public void hideWidget() {
		widget.hide();
	}
	
	/**
	 *  Sets up to read entry values from the EntryWidget
	 *  
	 */
	public void setLightning(boolean lightning){
		// Shows the widget before turning lightning on, so values can be entered into it.
		if (null != widget) {
			if (lightning && !widget.showing()){
				showWidget();
			}
			widget.setLightning(lightning);
		}
	}
	
	public void sourceChanged() {
		strategy.restake(true);
	}
	
	/**
	 * To be called after the bankroll may have changed; optionally recalculates the bets.
	 */
	public void bankrollChanged(boolean restake) {
		// strategy is null until the first setFeed.
		if (strategy != null) {
			strategy.bankrollChanged();
		}
		if (restake && strategy != null) {
			strategy.restake(true);
		}
	}
	
	public void turnsToMissChanged(int turns) {
		for (PlayerBase player : players){
			((Player)player).setNilBetLimit(turns);
		}
		if (strategy != null) {
			strategy.restake(true);
		}
	}
	
	/**
	 * this method will be called after a connection is successfully established or 
	 * re-established
	 * also when a new lightning source is nominated
	 * 
	 * @param source the connected source
	 */
	public void setConnected(String source) {
		// A "SELF" source leaves the widget's lightning state unchanged. For every source,
		// strategy must already exist.
		if (!"SELF".equals(source)) {
			final ParamsProvider params = ParamsProvider.get();
			if (params.isLightning()) {
				if (!widget.showing()) {
					((LoggerImpl)Logger.get()).warn
							("Entry widget must be showing to enter lightning values", 1);
				}
				widget.setLightning(true);
			}
			else{
				widget.setLightning(false);
			}
		}
		strategy.restake(true);
	}
	
	public void useSuits(boolean use) {
		widget.setSuited(use);
	}
	
	/**
	 * Opens the given casino table, first closing the current one if it differs.
	 * 
	 * @return false if the user declined to switch tables
	 */
	public boolean setFeed(String casino, String table) {
		if (null != strategy){
				// The closing prompt is skipped for the same casino and table, and for the "<
				// file>" table. table and casino must not be null.
				if ((!(table.equals(this.table) && casino.equals(this.casino))
					&& !table.equals("< file>"))){
				if (!switchTable()){
					// user decided not to switch tables
					return false;
				}
				// prepare to open a new one
				client.decisionInfo.clearDecisionInfo(true);
				FocusManager.reset();
				}
		}
		final ParamsProvider params = ParamsProvider.get();
		// The order matters: params are set first, then the strategy is built from them, then
		// seats are created (which need params.maxHands()). Connection, turns-to-miss and hints
		// come after the seats so that they see the new players.
		params.set(casino, table);
		if (params.isLightning()){
			if (!widget.showing()) {
				((LoggerImpl)Logger.get()).warn
						("Entry widget must be showing to enter lightning values", 1);
			}
		}
		BasicStrategy.set(client.decisionInfo);
		setStrategy(params);
		setSeatCount(params.seatCount());
		if (params.burnHand()) {
			// Marks the last seat's stake as burning. This needs a seat count of at least 1.
			stakes.get(stakes.size() - 1).setBurning(true);
		}
		FocusManager.reset();
		this.casino = casino;
		this.table = table;
		
		Connection.setTable(casino, table, players.size());
		
		setLightning(params.isLightning());
		widget.setSuited(params.showSuits() && Console.useSuits());
		client.onTableChanged(params.continuousShuffle());
		turnsToMissChanged(Console.getTurnsToMiss());
		bankrollChanged(false);
		setHints(false, false);	// display initial info
		return true;
	}
	
	public void setOffset(int x, int y) {
		// Scrolls only along an axis that overflows; paintComponent resets the other axis to 0
		// anyway.
		if (outsizeX) {
			offsetX += x;
		}
		if (outsizeY) {
			offsetY += y;
		}
}
	
	private final Controls selector;

	public void onClose() {
		sweep(false);
		strategy.onClose();
	}

	public Dealer getDealer() {
		return dealer;
	}

	public void onDealt()
	{
		// The dealt flag makes the resweep happen at most once per round, until sweep() clears it.
		if (!dealt && dealer.dealt(true)) {
			dealt = true;
			sweep.resweep(strategy);
		}
	}
	/**
	 * Generate a set of collected cards in the sweep
	 * 
	 * @param confirm passed on to the dealer's check whether a sweep is possible
	 * @return false if the dealer could not be swept
	 */
	public boolean sweep(boolean confirm) {
		onDealt();
		dealer.setSweeping(true);
		try {
			pauseHints();
			// A round the dealer did not report as dealt is still resweeped before sweeping.
			if (!dealt) {
				sweep.resweep(strategy);
			}
			setHints(false, true);
			// The canSweep check is made while holding this Table's monitor.
			synchronized (this) {
				if (!dealer.canSweep(confirm)) {
					dealer.setSweeping(false);
					// dealt is not cleared on this path, and the finally block still resumes
					// hints.
					return false;
				}
			}
			sweep.set(dealer);
			strategy.sweep();
			dealer.sweep();
			FocusManager.reset();
			client.decisionInfo.clearDecisionInfo(false);
			dealer.setSweeping(false);
		}
		finally{
			// Hints always resume, including after a refused sweep or an exception.
			setHints(true, false);
		}
		dealt = false;
		return true;
	}

	/**
	 * Closes the current table, asking whether to sweep first when the dealer is not clear.
	 * 
	 * @return false if the switch was declined
	 */
	public boolean switchTable() {
		if (dealer.clear()) {
			// The dealer is clear, so there is no need to ask; any cards already collected are
			// resweeped before closing.
			if (sweep.getCards().size() > 0) {
				sweep.resweep(strategy);
			}
			strategy.onClose();
		}
		else {
			try{
				client.setDialogOpen(true);
				// Answering No, or a sweep the dealer refuses, undoes the selector change and
				// cancels the switch.
				if (JOptionPane.showConfirmDialog(null, "Sweep?"
						, "Sweep before switching table?"
						, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION
						|| !sweep(false)) { 
					this.selector.undo();
					// user declined to sweep - forget about it
					dealer.clearSweepDeclined();
					return false;
				}
				sweep.resweep(strategy);
				strategy.onClose();
			}finally{
				client.setDialogOpen(false);
			}
		}
		return true;
	}

	/**
	 * Keep tabs on updates to the sweep (scanning etc)
	 */
	public boolean sweepUpdated() {
		return sweep.checkForChanges(strategy);
	}
	
	public void setStrategy(ParamsProvider params){
		strategy = new Strategy(dealer, client.decisionInfo, widget, params);
		this.params = params;
	}

	public void pauseHints() {
		strategy.pauseHints();
	}
	
	public void resumeHints() {
		strategy.resumeHints();
	}
	
	public void setHints(boolean resume, boolean force) {
		strategy.setHints(resume, force);
	}
	
	public void setLightning() {
		strategy.setLightning();
	}

	/**
	 * Splits the hand of the current input seat if that seat is a player.
	 */
	public void split() {
		final Seat seat = FocusManager.inputSeat();
		if (seat instanceof Player) {
			((Player)seat).split();
		}
	}
	
	int getWidthRequired() {
		// Assumes every player is as wide as player 0, and fails on an empty player list.
		return ((Player)players.get(0)).getWidthRequired() * players.size() + dealer.getWidthRequired() 
				+ selector.getWidthRequired();
	}

	int getHeightRequired() {
		return selector.getHeightRequired();
	}
}
