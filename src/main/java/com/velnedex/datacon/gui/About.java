package com.velnedex.datacon.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class About extends JDialog
{
    private static final long serialVersionUID = 4911400930133639798L;
    private final JPanel contentPanel = new JPanel();

    /**
     * Both strings go into labels as they are; nothing here parses or checks them.
     */
    public About(String version, String buildDate)
    {
        setResizable(false);
        // The icon is looked up at the root of the classpath through this class's loader, so the
        // image has to be packaged alongside the classes.
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
        setTitle("About");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // MigLayout grid with one row per field: captions sit in column 0 and values in column 1.
        contentPanel.setLayout(new MigLayout());
        
        JLabel lblProductName = new JLabel("Product Name:");
        contentPanel.add(lblProductName, "cell 0 0");
        
        JLabel productNameText = new JLabel("VelneDex DC100 GUI");
        contentPanel.add(productNameText, "cell 1 0");
        
        JLabel lblProductVersion = new JLabel("Product Version:");
        contentPanel.add(lblProductVersion, "cell 0 1");
        
        JLabel versionText = new JLabel(version);
        contentPanel.add(versionText, "cell 1 1");
        
        JLabel lblBuildDate = new JLabel("Build Date:");
        contentPanel.add(lblBuildDate, "cell 0 2");
        
        JLabel buildDateText = new JLabel(buildDate);
        contentPanel.add(buildDateText, "cell 1 2");
        
        JLabel lblCopyright = new JLabel("Copyright:");
        // Aligning the caption to the top keeps it level with the first line of the multi-line
        // text pane beside it.
        contentPanel.add(lblCopyright, "cell 0 3,aligny top");
        
        JTextPane copyrightText = new JTextPane();
        copyrightText.setEditable(false);
        // The read-only pane takes the inactive text-field colour so it looks like static text
        // rather than an input box.
        copyrightText.setBackground(UIManager.getColor("TextField.inactiveBackground"));
        copyrightText.setText("(c) Acme Controls Inc.\r\nAll rights reserved.");
        contentPanel.add(copyrightText, "cell 1 3");
        // pack() sizes the window to fit the grid; because resizing is off, that size stays fixed.
        pack();
    }
}
