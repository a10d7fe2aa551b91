package com.midara.shared;

import java.awt.Rectangle;

/**
 * A place on the table that takes cards from the keyboard or the entry widget.
 */
public interface Seat
{
	/**
	 * hand indexes the seat's hands; a dealer has only one.
	 */
	void add(int hand, Card card);

	/**
	 * @return the card removed, or null when the hand was empty
	 */
	Card removeLast(int hand);

	Rectangle getBounds();
}
