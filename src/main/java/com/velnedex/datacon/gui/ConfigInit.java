/*
 * Modal warning dialog that asks the user to confirm resetting the attached device's stored
 * configuration to defaults. The text suggests reading and saving the current config first. The
 * caller shows it, and after the blocking show returns it checks isOk() to decide whether to start
 * the reset.
 */
package com.velnedex.datacon.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class ConfigInit extends JDialog
{
    private static final long serialVersionUID = -1603862340390976059L;
    private final JPanel contentPanel = new JPanel();
    /**
     * Defaults to false, so closing the window with the title-bar button counts as a cancel.
     */
    private boolean ok;

    public ConfigInit()
    {
        // The modal type makes setVisible(true) block until one of the buttons calls dispose().
        setModalityType(DEFAULT_MODALITY_TYPE);
        setResizable(false);
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
        setTitle("Config Init");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new MigLayout());
        
        JPanel txtPanel = new JPanel();
        txtPanel.setLayout(new BorderLayout());
        contentPanel.add(txtPanel, "cell 0 0");
        
        JTextPane txtPane = new JTextPane();
        txtPane.setEditable(false);
        txtPane.setBackground(UIManager.getColor("TextField.inactiveBackground"));
        txtPane.setText("Clicking the OK button will reset the configuration parameters stored\r\nin the attached device to defaults.  The current configuration  parameters\r\nwill be lost.\r\n\r\nBefore you do this you might want to click CANCEL then read the config \r\nwith Config > Read and store to a file with File > Save As.  After that you \r\ncan return to this dialog with Config > Init and safely initialize the device's \r\nconfig.");
        txtPanel.add(txtPane);
        
        JButton btnOk = new JButton("OK");
        // The html wrapper lets Swing render the br as a line break in the tooltip.
        btnOk.setToolTipText("<html>\r\nClicking OK will initialize the attached devices<br>\r\nconfiguration parameters.\r\n</html>");
        btnOk.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The flag is written before dispose() so the caller sees the choice as soon as
                // the modal show returns.
                ok = true;
                dispose();
            }
        });
        contentPanel.add(btnOk, "cell 0 1,alignx right");
        
        JButton btnCancel = new JButton("Cancel");
        btnCancel.setToolTipText("<html>\r\nClicking CANCEL will stop the initialization<br>\r\nfrom occurring.\r\n</html>");
        btnCancel.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Cancel sets false explicitly, so reusing the same instance cannot keep an
                // earlier OK.
                ok = false;
                dispose();
            }
        });
        // Cancel is added to the same cell as OK and sits next to it in that cell.
        contentPanel.add(btnCancel, "cell 0 1");
        pack();
    }

    /**
     * Valid only after the dialog has closed; it reports whether OK was the last button pressed.
     */
    public boolean isOk() { return ok; }
}
