/*
 * Shows a modal confirmation dialog warning that OK will overwrite the configuration stored in the
 * attached terminal. The OK and Cancel buttons each record the choice in a flag and then dispose
 * the dialog. Because the dialog is modal, the code that makes it visible resumes only once it
 * closes, and can then read the choice through isOk.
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

public class ConfigWriteAlert extends JDialog {

  private static final long serialVersionUID = -1603862340390976059L;
  private final JPanel contentPanel = new JPanel();
  /**
   * Stays false unless OK is pressed, so closing the dialog from its title bar counts as a cancel.
   */
  private boolean ok;


  /**
   * Create the dialog.
   */
  public ConfigWriteAlert() {
    // Modality makes setVisible(true) block the caller until a button disposes the dialog, which
    // is why isOk can be read straight afterwards.
    setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
    setResizable(false);
    setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
    setTitle("Config Write");
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.setLayout(new MigLayout());

    JPanel txtPanel = new JPanel();
    txtPanel.setLayout(new BorderLayout());
    contentPanel.add(txtPanel, "cell 0 0");
    {
      JTextPane txtPane = new JTextPane();
      txtPane.setEditable(false);
      txtPane.setBackground(UIManager.getColor("TextField.inactiveBackground"));
      txtPane.setText("Clicking the OK button will set the configuration parameters stored\r\nin the attached terminal.  The terminal's current configuration  parameters\r\nwill be overwritten.");
      txtPanel.add(txtPane);
    }
    {
      JButton btnOk = new JButton("OK");
      btnOk.setToolTipText("<html>\r\nClicking OK will initialize the attached devices<br>\r\nconfiguration parameters.\r\n</html>");
      btnOk.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ok = true;
          dispose();
        }
      });
        // OK and Cancel share one cell in row 1, under the message text.
        contentPanel.add(btnOk, "cell 0 1,alignx right");
    }
    {
      JButton btnCancel = new JButton("Cancel");
      btnCancel.setToolTipText("<html>\r\nClicking CANCEL will stop the initialization<br>\r\nfrom occurring.\r\n</html>");
      btnCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ok = false;
          dispose();
        }
      });
        contentPanel.add(btnCancel, "cell 0 1");
    }
    pack();
  }
  public boolean isOk() {
    return ok;
  }
}
