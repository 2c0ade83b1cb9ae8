/*
 * Modal confirmation dialog asking the user to make sure the applied supply voltage matches the
 * value they entered before calibrating. The caller shows it and then reads calibrateOk() to
 * decide whether to go ahead.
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

public class CalibrateDialog extends JDialog
{
    private static final long serialVersionUID = -8281417938631828715L;
    private final JPanel contentPanel = new JPanel();
    /**
     * Stays false unless OK is pressed, so Cancel or closing the window both count as "do not
     * calibrate".
     */
    private boolean calibrateOk = false;

    public CalibrateDialog()
    {
        // Because the dialog is modal, setVisible(true) blocks the caller until dispose() is
        // called, and only then is calibrateOk() meaningful.
        setModalityType(DEFAULT_MODALITY_TYPE);
        setResizable(false);
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
        setTitle("Calibrate Supply Voltage");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new MigLayout());

        JPanel txtPanel = new JPanel();
        txtPanel.setLayout(new BorderLayout());
        contentPanel.add(txtPanel, "cell 0 0");

        JTextPane txtPane = new JTextPane();
        txtPane.setEditable(false);
        txtPane.setBackground(UIManager.getColor("TextField.inactiveBackground"));
        txtPane.setText("The voltage you have applied to the PWR pin must be the\r\nsame as the value you entered in the supply voltage field.\r\n\r\nOnce you are sure that has been done click the OK \r\nbutton to calibrate.  Otherwise click the CANCEL button.");
        txtPanel.add(txtPane);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The flag is set before dispose() so it is already true when the caller's
                // blocking show returns.
                calibrateOk = true;
                dispose();
            }
        });
        okButton.setToolTipText("Calibrate the supply voltage.");
        // OK and Cancel share cell 0 1; the right alignment pushes the pair to the right edge
        // under the text.
        contentPanel.add(okButton, "cell 0 1,alignx right");
        okButton.setActionCommand("OK");

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        cancelButton.setToolTipText("Abort the calibration.");
        contentPanel.add(cancelButton, "cell 0 1");
        cancelButton.setActionCommand("Cancel");
        pack();
        // Clears any old status message as soon as the dialog is built, before it is shown.
        StatusBar.clear();
    }

    public boolean calibrateOk()
    {
        return calibrateOk;
    }
}
