/*
 * Each message gets a level prefix and goes through log, which subclasses override; the single
 * instance is a LoggerImpl, so get() returns that subclass.
 */
package com.midara.util;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The log: each line goes to standard output and to every registered stream.
 */
public class Logger
{
	private static final Logger instance = new LoggerImpl();

	/**
	 * Copy-on-write, so a stream can be registered while another thread logs; standard output
	 * stays first.
	 */
	private final List<PrintStream> streams = new CopyOnWriteArrayList<>(List.of(System.out));

	public static Logger get()
	{
		return instance;
	}

	public void register(PrintStream stream)
	{
		streams.add(stream);
	}

	public void info(String text)
	{
		log("", text);
	}

	public void warn(String text)
	{
		log("WARNING: ", text);
	}

	public void error(String text)
	{
		log("ERROR: ", text);
	}

	public void error(Exception e)
	{
		error(e.toString());
	}

	protected void log(String level, String text)
	{
		for (var stream : streams)
			stream.println(level + text);
	}
}
