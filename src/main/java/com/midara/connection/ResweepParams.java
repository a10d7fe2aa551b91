/*
 * The dealt and burnt cards, each sent as a comma-separated list of card codes.
 */
package com.midara.connection;

import com.midara.shared.Card;

import java.util.List;

public record ResweepParams(List<Card> dealt, List<Card> burnt)
{
}
