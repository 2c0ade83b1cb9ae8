package com.velnedex.datacon.gui;

import java.awt.Desktop;
import java.net.URL;

import javax.help.JHelpContentViewer;
import javax.help.plaf.basic.BasicContentViewerUI;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Help viewer content UI, named to SwingHelpUtilities.setContentViewerUI by DataconUI. External
 * http links open in the desktop browser; every other link is left to the help viewer.
 */
public class ExternalLinkContentViewerUI extends BasicContentViewerUI
{
	private static final long serialVersionUID = -3912744178806426771L;

	public ExternalLinkContentViewerUI(JHelpContentViewer viewer)
	{
		super(viewer);
	}

	public static ComponentUI createUI(JComponent x)
	{
		return new ExternalLinkContentViewerUI((JHelpContentViewer) x);
	}

	@Override
	protected void linkActivated(URL url)
	{
		String protocol = url.getProtocol();
		if (!protocol.equals("http") && !protocol.equals("https"))
		{
			super.linkActivated(url);
			return;
		}
		try
		{
			Desktop.getDesktop().browse(url.toURI());
		}
		catch (Exception e)
		{
			StatusBar.set(1, "Can't start the default browser");
		}
	}
}
