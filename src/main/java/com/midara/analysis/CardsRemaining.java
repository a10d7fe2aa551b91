package com.midara.analysis;

import com.midara.shared.Card;

import java.util.Arrays;
import java.util.List;

/**
 * The cards left in the shoe, counted by value (ace 1 to ten 10). deal notes a round's cards,
 * which sweep then takes out of the shoe and revert puts back.
 */
public class CardsRemaining {
    
    private final int decks;
    /**
     * Indexed by low value 1 to 10; index 0 stays unused.
     */
    private final int[] counts = new int[11];
    private List<Card> round = List.of();
    
    public CardsRemaining(final int decks) {
        this.decks = decks;
        for (int value = 1; value <= 10; value++)
            counts[value] = full(value);
    }
    
    /**
     * Only the counts are copied. The copy's round starts empty, so reverting on it changes
     * nothing.
     */
    public CardsRemaining copy() {
        final CardsRemaining copy = new CardsRemaining(decks);
        System.arraycopy(counts, 0, copy.counts, 0, counts.length);
        return copy;
    }
    
    /**
     * Only records the round; the counts change on sweep. Sweeping twice without a new deal takes
     * the round out twice.
     */
    public void deal(final List<Card> cards) {
        round = cards;
    }
    
    public void sweep() {
        for (final Card card: round)
            counts[Card.lowValue(card.getCode())]--;
    }
    
    public void revert() {
        for (final Card card: round)
            counts[Card.lowValue(card.getCode())]++;
        // A second revert finds no round and changes nothing.
        round = List.of();
    }
    
    public int seen() {
        return decks * 52 - Arrays.stream(counts).sum();
    }
    
    /**
     * The HiLo true count: twos to sixes seen count +1, tens and aces -1, over the decks left.
     */
    public double hiLo() {
        int running = 0;
        for (int value = 1; value <= 10; value++)
            running += (full(value) - counts[value]) * (value == 1 || value == 10 ? -1 : value <= 6 ? 1 : 0);
        // Example: one deck with 26 cards left and a running count of +4 gives 4 * 52 / 26 = 8.
        return running * 52.0 / (decks * 52 - seen());
    }
    
    private int full(final int value) {
        // Tens count 16 per deck: tens and the three face cards.
        return decks * (value == 10 ? 16 : 4);
    }
    
    @Override
    public boolean equals(final Object other) {
        // Decks are not compared; equal counts make two shoes equal.
        return other instanceof CardsRemaining && Arrays.equals(counts, ((CardsRemaining) other).counts);
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(counts);
    }
    
    /**
     * The counts, ace first, as the connection sends them.
     */
    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder();
        for (int value = 1; value <= 10; value++)
            text.append(value == 1 ? "" : ",").append(counts[value]);
        return text.toString();
    }
}
