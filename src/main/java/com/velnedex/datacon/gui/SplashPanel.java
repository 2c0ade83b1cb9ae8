/*
 * Builds the introductory panel with an image panel on the left and, on the right, a bordered
 * panel holding a read-only HTML text pane whose body style matches the panel's background. When
 * the panel is shown, the shared help button is pointed at this panel's help topic. Clicked
 * hyperlinks in the text are handed to the desktop browser, and any failure is reported through
 * StatusBar.
 */
package com.velnedex.datacon.gui;

import java.awt.Desktop;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URI;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

public class SplashPanel extends JPanel
{
	private static final long serialVersionUID = -841803368472390815L;

	public final String panelName =  "Config                                   ";

	private JPanel imgPanel;
	private JPanel txtPanel;
	private JTextPane txtPane;

	public SplashPanel()
	{
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "dc100-gui", null);
			}
		});
		// Two columns: the image column keeps its preferred width while the text column grows, and
		// the single row grows vertically.
		setLayout(new MigLayout("", "[][grow]", "[grow]"));

		txtPanel = new JPanel();
		txtPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		txtPanel.setLayout(new MigLayout());
		add(txtPanel, "cell 1 0,grow");

		imgPanel = new BackgroundPanel();
		imgPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(imgPanel, "cell 0 0,grow");

		txtPane = new JTextPane();
		txtPane.addHyperlinkListener(new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent event)
			{
				HyperlinkEvent.EventType type = event.getEventType();
				try
				{
					final URI uri = event.getURL().toURI();
					// Only a click (ACTIVATED) opens the browser; the ENTERED and EXITED events
					// fired while hovering over a link return here.
					if (type != HyperlinkEvent.EventType.ACTIVATED)
						return;
					Desktop desktop = Desktop.getDesktop();
					desktop.browse(uri);
				}
				catch (Exception e)
				{
					// Any failure, such as a platform without desktop browse support or a link
					// that cannot become a URI, ends as a warning in the status bar instead of an
					// exception on the event thread.
					StatusBar.set(1, "Can't start the default browser");
					return;
				}
			}
		});
		txtPane.setBorder(null);
		txtPane.setContentType("text/html");
		// The rule has to be added after setContentType, because that call installs the
		// HTMLDocument whose stylesheet is edited here. The colour is the text panel's RGB with
		// the alpha byte masked off, written in hex so the pane blends into its panel.
		String bodyRule = "body { font-family: Segoe UI; " +
				"font-size: 12pt; " +
				"background-color: "+
				String.format("%X", 0xFFFFFF & txtPanel.getBackground().getRGB())+
				";}";
		((HTMLDocument)txtPane.getDocument()).getStyleSheet().addRule(bodyRule);
		txtPane.setText("<html>\r\n" +
                        "<h1>VelneDex DC100</h1>\r\n<br>\r\n" +
						"The VelneDex DC100 Data Concentrator can be used for I/O<br>" +
						"point-to-multipoint telemetry over radio systems such as<br>" +
						"SMX-900, data concentration or a combination of I/O telemetry and <br>" +
						"data concentration.<br><br><br>" +
						"The DC100  I/O bus interface enables connection of up to 8 VelneDex<br> " +
						"I/O modules. With built-in serial and ethernet ports, the DC100 can<br>" +
						"act as a submaster to a SCADA Host, collecting data from remote sites<br>" +
						"in a hard wired system or from PLC systems that cannot poll." +
						"<br><br><br>" +
						"For more information see:<br>\r\n" +
						"&nbsp;&nbsp;    &#x95; Help > Contents<br>\r\n" +
						"&nbsp;&nbsp;    &#x95; <a href=\"http://www.vendor.example/products/dc100.html\">VelneDex DC100 Home Page</a>\r\n" +
						"</html>\r\n");
		// Read-only makes the pane behave like a label, and a JEditorPane only fires hyperlink
		// events when it is not editable.
		txtPane.setEditable(false);
		txtPanel.add(txtPane, "cell 0 0,grow");
	}
}
