package com.midara.analysis;

import com.midara.client.DecisionInfo;

/**
 * The ordinary multi-deck basic strategy (dealer stands on soft 17, doubling after a split
 * allowed), used while no server answers.
 */
public class BasicStrategy {
    
    public static final String STAND = "STAND", HIT = "HIT", DOUBLE = "DOUBLE", SPLIT = "SPLIT",
            SURRENDER = "SURRENDER";
    
    /**
     * A new table starts with an empty decision panel.
     */
    public static void set(final DecisionInfo decisionInfo) {
        decisionInfo.clearDecisionInfo(true);
    }
    
    public static String getName() {
        return "Basic Strategy";
    }
    
    /**
     * With canSplit, score is the value of one card of the pair (ace 1); otherwise it is the hand's
     * total, soft when an ace counts 11.
     */
    public static String get(int score, final int dealerLowValue, boolean soft, final boolean canSplit,
            final boolean canDouble, final boolean surrender) {
        // The dealer's ace compares as 11, so "dealer <= 10" leaves it out and "dealer >= 9" takes
        // it in.
        final int dealer = dealerLowValue == 1 ? 11 : dealerLowValue;
        if (canSplit) {
            if (splits(score, dealer))
                return SPLIT;
            // An unsplit pair plays as its total: aces as soft 12.
            soft = score == 1;
            // Example: a pair of 8s (score 8) goes on as hard 16, and a pair of aces as soft 12.
            score = soft ? 12 : score * 2;
        }
        if (soft) {
            if (score >= 19)
                return STAND;
            // Soft 13 to 18 double against a weak dealer: 13-14 against 5-6, 15-16 against 4-6,
            // 17-18 against 3-6.
            if (score >= 13 && dealer >= 6 - (score - 11) / 2 && dealer <= 6)
                return canDouble ? DOUBLE : score == 18 ? STAND : HIT;
            // Soft 18 stands against 2 to 8 and hits against 9, 10 and ace. Against 3 to 6 it was
            // already handled above.
            return score == 18 && dealer <= 8 ? STAND : HIT;
        }
        // Surrender 16 against 9, 10 or ace, and 15 against 10 only.
        if (surrender && (score == 16 && dealer >= 9 || score == 15 && dealer == 10))
            return SURRENDER;
        // Hard 12 stands only against 4 to 6, and 13 to 16 against 2 to 6.
        if (score >= 17 || score >= 13 && dealer <= 6 || score == 12 && dealer >= 4 && dealer <= 6)
            return STAND;
        // Double 11 against 2 to 10 but not an ace, 10 against 2 to 9, and 9 against 3 to 6.
        if (score == 11 && dealer <= 10 || score == 10 && dealer <= 9 || score == 9 && dealer >= 3 && dealer <= 6)
            return canDouble ? DOUBLE : HIT;
        return HIT;
    }
    
    /**
     * value is one card of the pair, ace 1. Fives and tens never split, and nines split against
     * everything but 7, 10 and ace.
     */
    private static boolean splits(final int value, final int dealer) {
        switch (value) {
            case 1: case 8: return true;
            case 9: return dealer <= 9 && dealer != 7;
            case 7: case 2: case 3: return dealer <= 7;
            case 6: return dealer <= 6;
            case 4: return dealer == 5 || dealer == 6;
            default: return false;
        }
    }
}
