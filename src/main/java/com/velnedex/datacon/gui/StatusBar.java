/*
 * Logs a message at info or warn level and, once the main window's status bar exists, also shows
 * it there with a background chosen by message type. clear() empties the bar's text and
 * background.
 */
package com.velnedex.datacon.gui;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusBar
{
	private static final Logger logger = LogManager.getLogger(StatusBar.class);

	/**
	 * msgType 0 is informational; any other value counts as a warning, both in the log and in the
	 * bar's colour.
	 */
	static public void set(int msgType, String msg)
	{
		if (msgType == 0)
		{
			logger.info(msg);
		}
		else
		{
			logger.warn(msg);
		}
		if (DataconUI.statusBar == null)
		{
			return;
		}
		DataconUI.statusBar.setText(msg);
		if (msgType == 0)
		{
			DataconUI.statusBar.setBackground(new Color(0xCCFFCC));
		}
		else
		{
			DataconUI.statusBar.setBackground(new Color(0xFFCCCC));
		}
	}

	public static void clear()
	{
		if (DataconUI.statusBar == null)
		{
			return;
		}

		DataconUI.statusBar.setText(null);
		DataconUI.statusBar.setBackground(null);
	}
}
