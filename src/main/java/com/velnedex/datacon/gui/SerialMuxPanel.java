/*
 * Lays out a grid for editing the three SerialMux entries, one row each with enable, source port,
 * destination port, RTU enable and RTU ID in columns 0 to 4 under a header row. set copies the
 * static SerialMux arrays into the widgets and get copies them back, so nothing reaches SerialMux
 * until get runs. Each RTU ID spinner is enabled only while its RTU box is checked. Showing the
 * panel binds the help button to the serial-mux topic.
 */
package com.velnedex.datacon.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class SerialMuxPanel extends JPanel {
    private static final long serialVersionUID = -2640542719659833386L;
    public final String panelName = "Serial Mux";
    private JCheckBox enable_1;
    private JSpinner srcPort_1;
    private JSpinner dstPort_1;
    private JCheckBox enable_2;
    private JSpinner srcPort_2;
    private JSpinner dstPort_2;
    private JCheckBox enable_3;
    private JSpinner srcPort_3;
    private JSpinner dstPort_3;
    private JLabel lblSrc;
    private JLabel lblDst;
    private JCheckBox enableRtu_1;
    private JSpinner rtuId_1;
    private JLabel lblRtuId;
    private JCheckBox enableRtu_2;
    private JCheckBox enableRtu_3;
    private JSpinner rtuId_2;
    private JSpinner rtuId_3;

    public SerialMuxPanel() {

        // context sensitive help hook up
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Runs each time the panel is shown, binding the DataconUI help button to the
                // serial-mux topic.
                DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "serial-mux", null);
            }
        });

        setBorder(null);
        setLayout(new MigLayout());

        lblSrc = new JLabel("Src Port");
        lblSrc.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
        add(lblSrc, "cell 1 0");

        lblDst = new JLabel("Dst Port");
        lblDst.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
        add(lblDst, "cell 2 0");

        lblRtuId = new JLabel("RTU ID");
        lblRtuId.setToolTipText("<html>\r\nModbus address in the range 0..255.<br>\r\nIf 0 the message is broadcast.\r\n</html>");
        add(lblRtuId, "cell 4 0,alignx center");

        enable_1 = new JCheckBox("");
        add(enable_1, "cell 0 1");

        srcPort_1 = new JSpinner();
        // Starts at 0 and allows 0 to 4 in steps of 1, the range the header tooltip gives.
        srcPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(srcPort_1, "cell 1 1");

        dstPort_1 = new JSpinner();
        dstPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(dstPort_1, "cell 2 1");

        enableRtu_1 = new JCheckBox("");
        enableRtu_1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Fires only on user clicks; setSelected does not trigger it, so set enables the
                // spinners itself.
                rtuId_1.setEnabled(enableRtu_1.isSelected());
            }
        });
        add(enableRtu_1, "cell 3 1");

        rtuId_1 = new JSpinner();
        // Disabled until its RTU box is checked; allows 0 to 255 and starts at 1, the same as
        // SerialMux's default ID.
        rtuId_1.setEnabled(false);
        rtuId_1.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_1, "cell 4 1");

        enable_2 = new JCheckBox("");
        add(enable_2, "cell 0 2");

        srcPort_2 = new JSpinner();
        srcPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(srcPort_2, "cell 1 2");

        dstPort_2 = new JSpinner();
        dstPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(dstPort_2, "cell 2 2");

        enableRtu_2 = new JCheckBox("");
        enableRtu_2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                rtuId_2.setEnabled(enableRtu_2.isSelected());
            }
        });
        add(enableRtu_2, "cell 3 2");

        rtuId_2 = new JSpinner();
        rtuId_2.setEnabled(false);
        rtuId_2.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_2, "cell 4 2");

        enable_3 = new JCheckBox("");
        add(enable_3, "cell 0 3");

        srcPort_3 = new JSpinner();
        srcPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(srcPort_3, "cell 1 3");

        dstPort_3 = new JSpinner();
        dstPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(dstPort_3, "cell 2 3");

        enableRtu_3 = new JCheckBox("");
        enableRtu_3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                rtuId_3.setEnabled(enableRtu_3.isSelected());
            }
        });
        add(enableRtu_3, "cell 3 3");

        rtuId_3 = new JSpinner();
        rtuId_3.setEnabled(false);
        rtuId_3.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_3, "cell 4 3");
    }

    /**
     * Loads entry 0 into row 1, entry 1 into row 2 and entry 2 into row 3.
     */
    public void set() {
        enable_1.setSelected(SerialMux.enable[0]);
        enable_2.setSelected(SerialMux.enable[1]);
        enable_3.setSelected(SerialMux.enable[2]);

        srcPort_1.setValue(SerialMux.srcPort[0]);
        srcPort_2.setValue(SerialMux.srcPort[1]);
        srcPort_3.setValue(SerialMux.srcPort[2]);

        dstPort_1.setValue(SerialMux.dstPort[0]);
        dstPort_2.setValue(SerialMux.dstPort[1]);
        dstPort_3.setValue(SerialMux.dstPort[2]);

        enableRtu_1.setSelected(SerialMux.enableRtu[0]);
        enableRtu_2.setSelected(SerialMux.enableRtu[1]);
        enableRtu_3.setSelected(SerialMux.enableRtu[2]);

        rtuId_1.setValue(SerialMux.rtuId[0]);
        // Enabled state follows the stored RTU flag, since setSelected above fires no action
        // listener.
        rtuId_1.setEnabled(SerialMux.enableRtu[0]);
        rtuId_2.setValue(SerialMux.rtuId[1]);
        rtuId_2.setEnabled(SerialMux.enableRtu[1]);
        rtuId_3.setValue(SerialMux.rtuId[2]);
        rtuId_3.setEnabled(SerialMux.enableRtu[2]);
    }

    /**
     * Writes each row back to the SerialMux index that set read it from.
     */
    public void get() {
        SerialMux.enable[0] = enable_1.isSelected();
        SerialMux.enable[1] = enable_2.isSelected();
        SerialMux.enable[2] = enable_3.isSelected();
        // The RTU flags are cleared here and set again from the checkboxes once the spinner values
        // are read.
        for (int i = 0; i < 3; i++)
            SerialMux.enableRtu[i] = false;
        try {
            // commitEdit moves typed but uncommitted text into each spinner's model; if one fails
            // to parse, the rest of this block is skipped and those spinners keep their last
            // committed values.
            srcPort_1.commitEdit();
            srcPort_2.commitEdit();
            srcPort_3.commitEdit();
            dstPort_1.commitEdit();
            dstPort_2.commitEdit();
            dstPort_3.commitEdit();
            rtuId_1.commitEdit();
            rtuId_2.commitEdit();
            rtuId_3.commitEdit();
        } catch (ParseException e) {
        }
        // The casts hold because each spinner model was built with int arguments and set stores
        // Integer values.
        SerialMux.srcPort[0] = (Integer) srcPort_1.getValue();
        SerialMux.srcPort[1] = (Integer) srcPort_2.getValue();
        SerialMux.srcPort[2] = (Integer) srcPort_3.getValue();
        SerialMux.dstPort[0] = (Integer) dstPort_1.getValue();
        SerialMux.dstPort[1] = (Integer) dstPort_2.getValue();
        SerialMux.dstPort[2] = (Integer) dstPort_3.getValue();
        SerialMux.enableRtu[0] = enableRtu_1.isSelected();
        SerialMux.enableRtu[1] = enableRtu_2.isSelected();
        SerialMux.enableRtu[2] = enableRtu_3.isSelected();
        // IDs are saved even for rows whose RTU flag is off.
        SerialMux.rtuId[0] = (Integer) rtuId_1.getValue();
        SerialMux.rtuId[1] = (Integer) rtuId_2.getValue();
        SerialMux.rtuId[2] = (Integer) rtuId_3.getValue();
    }

}
