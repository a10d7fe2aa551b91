/*
 * A Lightning answer: two comma-separated int lists, current and next multipliers.
 */
package com.midara.connection;

public record LightningResponse(int[] multipliers, int[] nextMultipliers)
{
}
