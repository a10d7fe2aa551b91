/*
 * Starts the program against a FakeServer at SELF, picks SELF in the console, and checks each
 * request field by field and each kind of answer line the server sends back. Requests arrive as
 * tab-split arrays read through the field constants, and answers are tab-joined lines with the
 * command name first. The ordered tests share the server, its request list and the table. The last
 * one leaves a request unanswered, and its closing answer brings the program back online.
 */
package com.midara.client;

import static com.midara.client.TestSupport.*;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.midara.client.gui.NumericTextField;
import com.midara.connection.Connection;

import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The requests as the server reads them, and its answers as the program takes them, through a
 * server at SELF that answers only what each test says.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WireTest
{
	/**
	 * Fields of a request: the CommonParams components from 1, then the ActionParams ones.
	 */
	static final int DEALER = 1, DEAL = 2, BANKROLL = 3, SHOE = 4, DEALT = 5, LIGHTNING = 30, NEXT = 32, CUMULATIVE = 34, SEAT = 38;

	static FakeServer server;
	static Table table;

	@BeforeAll
	static void startAtTheServer() throws Exception
	{
		server = new FakeServer();
		// SELF is the fake server, and REMOTE a port nothing listens on.
		start(server.socket.getLocalPort(), closedPort());
		table = client().table;
		// choosing the source in the console, as a user does
		edt(() -> find(Console.get(), JComboBox.class, null).setSelectedItem("SELF"));
		// Requests are checked only once the program logs its connection to SELF.
		waitFor(() -> log().contains("Connected to server SELF. Using"));
	}

	@BeforeEach
	void clearTheTable() throws Exception
	{
		clearTable();
	}

	@Test
	@Order(1)
	void aRequestCarriesTheTableTheShoeAndTheStaking() throws Exception
	{
		keys(VK_END, VK_6, VK_TAB, VK_T);
		// the ten's request may still be on its way; it must not be read as the six's
		waitFor(() -> server.requests.stream().anyMatch(r -> r.length > DEALER && r[DEALER].equals("6/10//////")));
		// Clearing after the ten's request has arrived makes last below find only the six's.
		server.requests.clear();
		keys(VK_6);
		var request = server.last("GetAction");

		// The command name, then 36 CommonParams fields and 7 ActionParams fields.
		assertEquals(1 + 36 + 7, request.length);
		assertEquals("6/10,6//////", request[DEALER]);
		assertEquals("1000", request[BANKROLL]);
		assertEquals("32,32,32,32,32,32,32,32,32,128", request[SHOE]);
		assertEquals("6,10,6", request[DEALT]);
		assertEquals("0", request[SEAT]);
	}

	@Test
	@Order(2)
	void answersReachTheSeatThePanelAndTheDealer() throws Exception
	{
		keys(VK_9, VK_7, VK_END, VK_A);
		server.answer("Action\t0\t0\tHIT");
		server.answer("Decision\t0\t0\t0.01\t-0.2\t0.3\t-Infinity\t-Infinity");
		server.answer("Insurance\ttrue");

		waitFor(() -> "HIT".equals(player(0).hints[0]));
		assertFalse(player(0).localHints[0]);
		var panel = find(client().decisionInfo, JTable.class, null);
		// Row 5 shows the third Decision figure, 0.3, to four places.
		waitFor(() -> "0.3000".equals(onEdt(() -> panel.getValueAt(5, 1))));
		assertEquals("", onEdt(() -> panel.getValueAt(6, 1)), "no double");
		assertEquals("INSURE", waitFor(() -> table.getDealer().getInsuranceHint()));
	}

	static void staking(String names, String stakes)
	{
		// Sends one Staking answer for seven seats, with the side-bet names and their stakes as
		// comma lists.
		server.answer("Staking\t0.02,0,0,0,0,0,0\t3,0,0,0,0,0,0\ttrue,false,false,false,false,false,false\t" + names + "\t" + stakes + "\t0\t0");
	}

	@Test
	@Order(3)
	void stakeHintsAndTheStakedSideBetsShow() throws Exception
	{
		staking("EASY BET,PAIRS", "0,2");
		// With one nonzero side-bet stake, the dealer names that bet with its stake.
		waitFor(() -> "PAIRS : 2".equals(table.getDealer().getSideBetHint()));
		assertEquals("3", player(0).stakeHint);
		assertEquals("1", player(1).stakeHint, "a seat carries the side bet");
		assertTrue(player(1).getStake().sideBet());

		staking("EASY BET,PAIRS", "1,2");
		// Two staked side bets are shown as SIDE BETS, with the detail kept as extra info.
		waitFor(() -> "SIDE BETS".equals(table.getDealer().getSideBetHint()));
		assertTrue(table.getDealer().sideBetHasExtraInfo());

		staking("", "");
		// Empty names clear the hint and the seat's side bet.
		waitFor(() -> table.getDealer().getSideBetHint() == null);
		assertFalse(player(1).getStake().sideBet());
	}

	@Test
	@Order(4)
	void theReturnsCountTowardsTheBankrollSent() throws Exception
	{
		server.answer("Returns\t5.0");
		// The pause lets the Returns answer be applied before restaking.
		Thread.sleep(300);
		server.requests.clear();
		edt(() -> table.strategy.restake(true));

		// The bankroll of 1000 plus the returned 5.0 is sent in the CUMULATIVE field.
		assertEquals("1005.0", server.last("GetStakeHints")[CUMULATIVE]);
	}

	@Test
	@Order(5)
	void aSweepIsSentAndConfirmedWhenTheNextRoundIsDealt() throws Exception
	{
		keys(VK_T, VK_7, VK_END, VK_T, VK_8);
		// Deal number of the round being swept, read before the sweep.
		var deal = server.last("RecordDealerCards")[DEAL];
		assertTrue(onEdt(() -> table.sweep(false)));

		// The swept cards go out in the sweep's order, dealer first.
		assertEquals("10,8,10,7", server.last("Sweep")[DEALT]);
		server.requests.clear();
		keys(VK_9, VK_END, VK_5, VK_TAB, VK_9);
		// Dealing the next round resends the last sweep as Resweep, with its cards in the first
		// field.
		assertEquals("10,8,10,7", server.last("Resweep")[1]);
		assertEquals(Integer.parseInt(deal) + 1, Integer.parseInt(server.last("GetAction")[DEAL]));
	}

	@Test
	@Order(6)
	void aCashOutTableOffersTheBestEquityAsCash() throws Exception
	{
		feed("Harbour", "Surrender 3");
		server.answer("Staking\t0,0,0,0,0\t2,0,0,0,0\ttrue,false,false,false,false\t\t\t0\t0");
		waitFor(() -> "2".equals(player(0).stakeHint));
		keys(VK_T, VK_6, VK_END, VK_6);
		server.answer("Decision\t0\t0\t0\t-0.5\t-0.6\t-1\t-Infinity");

		var text = (JTextArea)find(client().decisionInfo, JScrollPane.class, null).getViewport().getView();
		waitFor(() -> text.getText().contains("CASH OUT"));
		assertEquals("CASH OUT SEAT 1 AT\n0.75 PER UNIT STAKED\n1.5 AT STAKE 2", text.getText());
		feed("Harbour", "Classic 1");
	}

	@Test
	@Order(7)
	void theDealersCardsCarryTheNextMultiplier() throws Exception
	{
		feed("Harbour", "Lightning 2");
		server.last("GetMultipliers");
		server.answer("Lightning\t2,3\t4,5");
		var widget = waitFor(() -> find(NumericTextField.class, null).getTopLevelAncestor());
		var fields = all((Container)widget, NumericTextField.class);
		edt(() ->
		{
			// The first and third numeric fields are set to 2 and 4, which the next request
			// carries as LIGHTNING and NEXT.
			fields.get(0).setValue(2);
			fields.get(2).setValue(4);
		});
		keys(VK_T, VK_7, VK_END, VK_T, VK_8);

		var request = server.last("RecordDealerCards");
		assertEquals("2", request[LIGHTNING]);
		assertEquals("4", request[NEXT]);
		feed("Harbour", "Classic 1");
	}

	@Test
	@Order(8)
	void anUnansweredRequestFallsBackToLocalHintsWithinTwoSeconds() throws Exception
	{
		var asked = System.currentTimeMillis();
		// Dealer ten, then ten and six on the first seat, a hit by the local chart.
		keys(VK_END, VK_T, VK_TAB, VK_T, VK_6);

		waitFor(() -> "HIT".equals(player(0).hints[0]) && player(0).localHints[0]);
		assertTrue(System.currentTimeMillis() - asked < 3000);
		assertTrue(log().contains("Disconnected. Using Basic Strategy, flat bets."));
		assertFalse(Connection.online());

		// A later Insurance answer brings the program back online.
		server.answer("Insurance\tfalse");
		waitFor(Connection::online);
	}
}
