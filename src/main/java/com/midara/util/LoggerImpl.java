package com.midara.util;

import com.midara.client.gui.LEDButton;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lights the LED on a warning or an error. A warning on a channel (0 connection, 1 widget) is
 * logged once and keeps the LED lit until its channel is cleared.
 */
public class LoggerImpl
	extends Logger
{
	private final Set<Integer> channels = ConcurrentHashMap.newKeySet();
	private LEDButton led;

	public void register(LEDButton led)
	{
		this.led = led;
	}

	public void warn(String text, int channel)
	{
		// A channel logs only its first warning until cleared, but sets the LED steady every time.
		if (channels.add(channel))
			warn(text);

		if (led != null)
			led.setSteady(true);
	}

	public void clear(int channel)
	{
		channels.remove(channel);

		if (led != null)
			led.setSteady(!channels.isEmpty());
	}

	@Override
	protected void log(String level, String text)
	{
		super.log(level, text);

		// Info lines have an empty level and never light the LED; before register nothing is lit.
		if (led != null && !level.isEmpty())
			led.light();
	}
}
