package com.midara.connection;

/**
 * A hint request for one hand. A seat of -1 means there is nothing to do.
 */
public record ActionParams(int hintSeat, int seat, int hand, int outputSeat, int outputHand, boolean forceRecording, boolean recordOnly)
{
}
