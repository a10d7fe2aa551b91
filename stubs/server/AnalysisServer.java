package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN, not the product's code: the analysis server is a game's server that can't be had, so
 * this plain replacement listens on this machine's loopback and answers the companion's requests
 * (one a line, fields split by tabs, as com.midara.connection.Connection writes them) from their
 * own content: the play from the hand's total, equities from the dealer's chance of busting,
 * stakes from the HiLo count of the shoe sent, the round's returns, lightning multipliers, and
 * the files of a folder. As a billing stand-in it answers a sign-in with status 0 (unpaid); only a
 * test's own call to setStatus changes that.
 *
 * Start: java stubs/server/AnalysisServer.java [port, 8765] [folder whose files it serves, .]
 */
public class AnalysisServer
{
	/**
	 * Fields of a request: the CommonParams components from 1, then the ActionParams ones.
	 */
	private static final int DEALER = 1, SHOE = 4, SURRENDER = 8, LIGHTNING = 30, EARNED = 31,
		HINT_SEAT = 37, SEAT = 38, OUTPUT_SEAT = 40, OUTPUT_HAND = 41;

	/**
	 * The dealer's chance of busting by up card, ace 1 to ten 10.
	 */
	private static final double[] BUST = { 0, 0.17, 0.35, 0.37, 0.40, 0.42, 0.42, 0.26, 0.24, 0.23, 0.21 };

	private static int status;

	public final List<String> commands = new CopyOnWriteArrayList<>();

	private final ServerSocket server;
	private final Path folder;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();

	public AnalysisServer(int port, Path folder) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.folder = folder;
		new Thread(this::accept).start();
	}

	public static void main(String[] args) throws IOException
	{
		var server = new AnalysisServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765, Path.of(args.length > 1 ? args[1] : "."));

		System.out.println("Analysis server stand-in on port " + server.port());
	}

	public static void setStatus(int status)
	{
		AnalysisServer.status = status;
	}

	public int port()
	{
		return server.getLocalPort();
	}

	public void stop() throws IOException
	{
		server.close();

		for (var client : clients)
			client.close();
	}

	private void accept()
	{
		try
		{
			while (true)
			{
				var client = server.accept();

				clients.add(client);
				new Thread(() -> serve(client)).start();
			}
		}
		catch (IOException e)
		{
			// stopped
		}
	}

	private void serve(Socket client)
	{
		try (var in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			var out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true))
		{
			for (String line; (line = in.readLine()) != null;)
			{
				var f = line.split("\t", -1);

				commands.add(f[0]);
				System.out.println("< " + f[0]);

				for (var answer : answer(f))
					out.println(answer);
			}
		}
		catch (IOException e)
		{
			// the client went away
		}

		clients.remove(client);
	}

	private List<String> answer(String[] f) throws IOException
	{
		return switch (f[0])
		{
			case "Login" -> List.of("Status\t" + status + "\t0");
			case "GetAction", "RecordAndGet" -> actions(f);
			case "RecordDealerCards" -> List.of("Returns\t" + returns(f[DEALER]));
			case "GetStakeHints", "SetLightning" -> List.of(staking(f));
			case "GetMultipliers" -> List.of("Lightning\t2,3,4,5,6,8,10,15,25\t2,3,4,5");
			case "FetchFile" -> files(f[1]);
			default -> List.of(); // SetTable, Sweep, Resweep, RevertStaking and OnClose need no answer
		};
	}

	/**
	 * The play of each hand from the hint seat on, the equities of the output hand, and insurance
	 * on an ace; with nothing to hint, a line the program passes over, so that it knows the server
	 * is there.
	 */
	private static List<String> actions(String[] f)
	{
		var answers = new ArrayList<String>();
		var seats = f[DEALER].split("/", -1);
		var up = cards(seats[0]);

		if (up.isEmpty() || Integer.parseInt(f[SEAT]) < 0)
			return List.of("Nothing");

		var dealer = value(up.get(0));
		var surrender = Boolean.parseBoolean(f[SURRENDER]);

		for (var seat = Math.max(0, Integer.parseInt(f[HINT_SEAT])); seat + 1 < seats.length; seat++)
		{
			var hands = seats[seat + 1].split(";", -1);

			for (var h = 0; h < hands.length; h++)
			{
				var hand = cards(hands[h]);

				if (hand.size() < 2 || total(hand) >= 21)
					continue;

				answers.add("Action\t" + seat + "\t" + h + "\t" + action(hand, dealer, surrender));

				if (seat == Integer.parseInt(f[OUTPUT_SEAT]) && h == Integer.parseInt(f[OUTPUT_HAND]))
				{
					var total = total(hand);
					var pair = hand.size() == 2 && value(hand.get(0)) == value(hand.get(1));

					answers.add("Decision\t" + seat + "\t" + h + "\t" + stakeEquity(trueCount(f[SHOE])) + "\t" + stand(total, dealer)
						+ "\t" + hit(total, dealer) + "\t" + (hand.size() == 2 ? 2 * hit(total, dealer) : Double.NEGATIVE_INFINITY)
						+ "\t" + (pair ? 2 * hit(value(hand.get(0)) == 1 ? 11 : value(hand.get(0)), dealer) : Double.NEGATIVE_INFINITY));
				}
			}
		}

		// Insurance pays when more than a third of the cards left are tens.
		var shoe = cards(f[SHOE]);

		if (up.size() == 1 && dealer == 1)
			answers.add("Insurance\t" + (shoe.get(9) * 3 > shoe.stream().mapToInt(Integer::intValue).sum()));

		return answers.isEmpty() ? List.of("Nothing") : answers;
	}

	private static String action(List<Integer> hand, int dealer, boolean surrender)
	{
		var total = total(hand);
		var up = dealer == 1 ? 11 : dealer;

		if (hand.size() == 2 && value(hand.get(0)) == value(hand.get(1)) && (value(hand.get(0)) == 1 || value(hand.get(0)) == 8))
			return "SPLIT";
		if (surrender && hand.size() == 2 && total == 16 && up >= 9)
			return "SURRENDER";
		if (hand.size() == 2 && (total == 10 || total == 11) && up < total)
			return "DOUBLE";

		return total >= 17 || total >= 13 && up <= 6 ? "STAND" : "HIT";
	}

	private static double stand(int total, int dealer)
	{
		return total > 21 ? -1 : 2 * BUST[dealer] - 1 + Math.max(0, total - 16) * 0.12;
	}

	/**
	 * Standing after one more card, over the thirteen ranks.
	 */
	private static double hit(int total, int dealer)
	{
		var equity = 0.0;

		for (var value = 1; value <= 10; value++)
			equity += (value == 10 ? 4 : 1) * stand(value == 1 && total <= 10 ? total + 11 : total + value, dealer) / 13;

		return equity;
	}

	/**
	 * The HiLo true count of the shoe sent: tens and aces left less twos to sixes left, per deck
	 * left.
	 */
	private static double trueCount(String shoe)
	{
		var counts = cards(shoe);
		var left = counts.stream().mapToInt(Integer::intValue).sum();
		var running = counts.get(0) + counts.get(9);

		for (var value = 2; value <= 6; value++)
			running -= counts.get(value - 1);

		return running * 52.0 / left;
	}

	private static double stakeEquity(double trueCount)
	{
		return (trueCount - 1) * 0.005;
	}

	/**
	 * Every seat gets the count's stake; the pairs side bet is staked when small cards are rich.
	 */
	private static String staking(String[] f)
	{
		var seats = f[DEALER].split("/", -1).length - 1;
		var count = trueCount(f[SHOE]);
		var equity = stakeEquity(count);
		var equities = new StringJoiner(",");
		var hints = new StringJoiner(",");
		var indicators = new StringJoiner(",");

		for (var seat = 0; seat < seats; seat++)
		{
			equities.add(Double.toString(equity));
			hints.add(Integer.toString(equity > 0 ? 1 + (int)count : 0));
			indicators.add(Boolean.toString(equity > 0));
		}

		return "Staking\t" + equities + "\t" + hints + "\t" + indicators + "\tEASY BET,PAIRS\t0,"
			+ (count < -2 ? 1 : 0) + "\t" + f[LIGHTNING] + "\t" + f[EARNED];
	}

	/**
	 * The round's result at one unit a hand: a two-card 21 on an unsplit seat pays 3 to 2.
	 */
	private static double returns(String table)
	{
		var seats = table.split("/", -1);
		var dealer = total(cards(seats[0]));
		var profit = 0.0;

		for (var seat = 1; seat < seats.length; seat++)
			for (var text : seats[seat].split(";", -1))
			{
				var hand = cards(text);
				var total = total(hand);

				if (hand.isEmpty())
					continue;

				profit += total > 21 ? -1 : total == 21 && hand.size() == 2 && !seats[seat].contains(";") ? 1.5
					: dealer > 21 || total > dealer ? 1 : total < dealer ? -1 : 0;
			}

		return profit;
	}

	private List<String> files(String name) throws IOException
	{
		var answers = new ArrayList<String>();

		try (var files = Files.list(folder.resolve(name)))
		{
			for (var file : (Iterable<Path>)files::iterator)
				if (Files.isRegularFile(file))
					answers.add("File\t" + name + "\t" + file.getFileName() + "\t" + Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
		}
		catch (NoSuchFileException e)
		{
			// nothing to send
		}

		return answers;
	}

	private static List<Integer> cards(String codes)
	{
		var cards = new ArrayList<Integer>();

		if (!codes.isEmpty())
			for (var code : codes.split(","))
				cards.add(Integer.parseInt(code));

		return cards;
	}

	/**
	 * A card code's value: its rank, the low four bits, with tens to kings 10 and the ace 1.
	 */
	private static int value(int code)
	{
		return Math.min(code & 15, 10);
	}

	private static int total(List<Integer> hand)
	{
		var total = 0;
		var ace = false;

		for (var code : hand)
		{
			total += value(code);
			ace |= value(code) == 1;
		}

		return ace && total <= 11 ? total + 10 : total;
	}
}
