/*
 * An Action answer: the suggested move for one seat's hand.
 */
package com.midara.connection;

public record ActionResponse(int seat, int hand, String action)
{
}
