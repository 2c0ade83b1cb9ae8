/*
 * A Swing panel that edits eight numbered rows of settings, each with an enable box, a protocol
 * choice (TCP, UDP or MTCP), a count, an IP port, a com port and an optional RTU ID gated by its
 * own checkbox. The panel keeps no settings of its own: set() copies the static arrays of ModbusIp
 * into the widgets, and get() copies the widget state back into those same arrays. Row n on screen
 * always maps to array index n-1. Every widget sits in a MigLayout grid with headers on row 0 and
 * entries on rows 1 to 8. Each time the panel is shown, it points the shared help button at the
 * "modbus-ip" entry.
 */
package com.velnedex.datacon.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 *
 * GUI panel Modbus-IP.
 *
 */
public class ModbusIpPanel extends JPanel
{
    /**
     * JPanel is Serializable, so a fixed id keeps the serialized form stable across builds.
     */
    private static final long serialVersionUID = 1055540744676223354L;
    public final String panelName = "IP Mux";

    /**
     * Widgets named with suffix _1 to _8 belong to grid rows 1 to 8, which set() and get() pair
     * with indices 0 to 7 of the ModbusIp arrays.
     */
    private JCheckBox enable_1;
    private JComboBox<String> protocol_1;
    private JSpinner ethPort_1;
    private JSpinner comPort_1;
    /**
     * Header labels for row 0, columns 1 to 6. Column 0 (enable) and column 5 (RTU checkbox) get
     * no header.
     */
    private JLabel lblProtocol;
    private JLabel lblEthPort;
    private JLabel lblComPort;
    private JCheckBox enable_5;
    private JComboBox<String> protocol_5;
    private JSpinner ethPort_5;
    private JSpinner comPort_5;
    private JCheckBox enable_2;
    private JCheckBox enable_3;
    private JCheckBox enable_4;
    private JComboBox<String> protocol_2;
    private JComboBox<String> protocol_3;
    private JComboBox<String> protocol_4;
    private JComboBox<String> protocol_6;
    private JComboBox<String> protocol_7;
    private JComboBox<String> protocol_8;
    private JSpinner ethPort_2;
    private JSpinner ethPort_3;
    private JSpinner ethPort_4;
    private JSpinner ethPort_6;
    private JSpinner ethPort_7;
    private JSpinner ethPort_8;
    private JSpinner comPort_2;
    private JSpinner comPort_3;
    private JSpinner comPort_4;
    private JSpinner comPort_6;
    private JSpinner comPort_7;
    private JSpinner comPort_8;
    private JCheckBox enable_6;
    private JCheckBox enable_7;
    private JCheckBox enable_8;
    /**
     * Count spinners bounded to 1..8 by their models.
     */
    private JSpinner count_1;
    private JSpinner count_2;
    private JSpinner count_3;
    private JSpinner count_4;
    private JSpinner count_5;
    private JSpinner count_6;
    private JSpinner count_7;
    private JSpinner count_8;
    private JLabel lblCount;
    private JLabel lblRtuId;
    /**
     * Checkbox that decides whether the RTU ID spinner in the same row is editable.
     */
    private JCheckBox enableRtu_1;
    /**
     * RTU ID spinners bounded to 0..255. They stay disabled unless the matching enableRtu box is
     * ticked.
     */
    private JSpinner rtuId_1;
    private JSpinner rtuId_2;
    private JSpinner rtuId_3;
    private JSpinner rtuId_4;
    private JSpinner rtuId_5;
    private JSpinner rtuId_6;
    private JSpinner rtuId_7;
    private JSpinner rtuId_8;
    private JCheckBox enableRtu_2;
    private JCheckBox enableRtu_3;
    private JCheckBox enableRtu_4;
    private JCheckBox enableRtu_5;
    private JCheckBox enableRtu_6;
    private JCheckBox enableRtu_7;
    private JCheckBox enableRtu_8;


    /**
     * Builds the header row, then the eight entry rows in order. Each row gets the same widget
     * kinds, models and column positions.
     */
    public ModbusIpPanel()
    {
        // componentShown fires whenever this panel becomes visible. DataconUI.btnHelp is a static
        // field, so the one button is re-pointed at this panel's help entry on every show.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e)
            {
                // Set help HREF whenever panel activated.
                DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp,
                                                "modbus-ip", null );
            }
        });
        setBorder(null);
        // Each add() uses "cell column row". Column 0 holds enable, 1 protocol, 2 count, 3 IP
        // port, 4 com port, 5 the RTU checkbox and 6 the RTU ID.
        setLayout(new MigLayout());

        lblProtocol = new JLabel("Protocol");
        // The <html> wrapper makes Swing render the tooltip as HTML. That is why <br> breaks lines
        // in the later tooltips, while the \r\n pairs collapse to whitespace.
        lblProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.\r\n</html>");
        add(lblProtocol, "cell 1 0");
        
        lblCount = new JLabel("Count");
        lblCount.setToolTipText("<html>\r\nNumber of simultaneous connections.\r\n</html>");
        add(lblCount, "cell 2 0");

        lblEthPort = new JLabel("IP Port");
        // The tooltip only advises ports of 1024 and above. The spinner model below still accepts
        // 0 to 65535.
        lblEthPort.setToolTipText("<html>\r\nIP port number.  It is best to use 1024 and above<br>\r\nsince lower numbers are well-known ports.\r\n</html>");
        add(lblEthPort, "cell 3 0");
        
        lblComPort = new JLabel("Com Port");
        lblComPort.setToolTipText("<html>\r\nSerial port number in the range 0 to 4.\r\n</html>");
        add(lblComPort, "cell 4 0");
        
        lblRtuId = new JLabel("RTU ID");
        lblRtuId.setToolTipText("<html>\r\nModbus address in the range 0..255.<br>\r\nIf 0 the message is broadcast.\r\n</html>");
        // Only this header is centered, so it sits over the RTU ID column.
        add(lblRtuId, "cell 6 0,alignx center");

        // The checkbox has empty text because the row needs no per-row caption.
        enable_1 = new JCheckBox("");
        add(enable_1, "cell 0 1");

        protocol_1 = new JComboBox<String>();
        // Item order is part of the stored data. get() saves getSelectedIndex() and set() restores
        // with setSelectedIndex(), so 0 is TCP, 1 is UDP and 2 is MTCP. Reordering the list
        // changes what stored values mean.
        protocol_1.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
        add(protocol_1, "cell 1 1,growx");

        count_1 = new JSpinner();
        // SpinnerNumberModel(value, min, max, step) starts at 1 and allows 1 to 8 in steps of 1.
        // The arrows stop at the bounds, so pressing up at 8 leaves 8.
        count_1.setModel(new SpinnerNumberModel(1, 1, 8, 1));
        add(count_1, "cell 2 1");
        
        ethPort_1 = new JSpinner();
        // Starts at 0 with the full 16-bit port range of 0 to 65535.
        ethPort_1.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_1, "cell 3 1");
        
        comPort_1 = new JSpinner();
        // The range of 0 to 4 matches the com port tooltip.
        comPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_1, "cell 4 1");
        
        enableRtu_1 = new JCheckBox("");
        // An ActionListener fires on user clicks but not on a programmatic setSelected. That is
        // why set() also updates the RTU ID spinner's enabled state itself.
        enableRtu_1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // rtuId_1 is assigned further down the constructor. The listener reads the field
                // only when clicked, which is after construction, so the reference is filled in by
                // then.
                rtuId_1.setEnabled(enableRtu_1.isSelected());
            }
        });
        add(enableRtu_1, "cell 5 1,alignx center");
        
        rtuId_1 = new JSpinner();
        // Starts disabled to match the unticked enableRtu_1 default.
        rtuId_1.setEnabled(false);
        // Starts at 1 and allows 0 to 255. Per the tooltip, 0 means the message is broadcast.
        rtuId_1.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_1, "cell 6 1");

        // Rows 2 to 8 repeat row 1's pattern at grid row n with widgets suffixed _n. A change to
        // one row's model or listener has to be made in all eight.
        enable_2 = new JCheckBox("");
        add(enable_2, "cell 0 2");

        protocol_2 = new JComboBox<String>();
        protocol_2.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
        add(protocol_2, "cell 1 2,growx");

        count_2 = new JSpinner();
        count_2.setModel(new SpinnerNumberModel(1, 1, 8, 1));
        add(count_2, "cell 2 2");
        
        ethPort_2 = new JSpinner();
        ethPort_2.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_2, "cell 3 2");
        
        comPort_2 = new JSpinner();
        comPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_2, "cell 4 2");
        
        enableRtu_2 = new JCheckBox("");
        enableRtu_2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                rtuId_2.setEnabled(enableRtu_2.isSelected());
            }
        });
        // This listener and the one in each later row only touch their own row's RTU ID spinner.
        add(enableRtu_2, "cell 5 2");
        
        rtuId_2 = new JSpinner();
        rtuId_2.setEnabled(false);
        rtuId_2.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_2, "cell 6 2");

        enable_3 = new JCheckBox("");
        add(enable_3, "cell 0 3");

        protocol_3 = new JComboBox<String>();
        protocol_3.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
        add(protocol_3, "cell 1 3,growx");
        
        count_3 = new JSpinner();
        count_3.setModel(new SpinnerNumberModel(1, 1, 8, 1));
        add(count_3, "cell 2 3");

        ethPort_3 = new JSpinner();
        ethPort_3.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_3, "cell 3 3");

        comPort_3 = new JSpinner();
        comPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_3, "cell 4 3");

        enableRtu_3 = new JCheckBox("");
        enableRtu_3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                rtuId_3.setEnabled(enableRtu_3.isSelected());
            }
        });
        add(enableRtu_3, "cell 5 3");
        
        rtuId_3 = new JSpinner();
        rtuId_3.setEnabled(false);
        rtuId_3.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_3, "cell 6 3");

        // Row 4, same layout as row 1.
        enable_4 = new JCheckBox("");
        add(enable_4, "cell 0 4");

        protocol_4 = new JComboBox<String>();
        protocol_4.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
        add(protocol_4, "cell 1 4,growx");
        
        count_4 = new JSpinner();
        count_4.setModel(new SpinnerNumberModel(1, 1, 8, 1));
        add(count_4, "cell 2 4");

        ethPort_4 = new JSpinner();
        ethPort_4.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_4, "cell 3 4");
        
        comPort_4 = new JSpinner();
        comPort_4.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_4, "cell 4 4");

        enableRtu_4 = new JCheckBox("");
        enableRtu_4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                rtuId_4.setEnabled(enableRtu_4.isSelected());
            }
        });
        add(enableRtu_4, "cell 5 4");

        rtuId_4 = new JSpinner();
        rtuId_4.setEnabled(false);
        rtuId_4.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_4, "cell 6 4");

        // Row 5, same layout as row 1.
        enable_5 = new JCheckBox("");
        add(enable_5, "cell 0 5");

        protocol_5 = new JComboBox<String>();
        protocol_5.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
        add(protocol_5, "cell 1 5,growx");
        
        count_5 = new JSpinner();
        count_5.setModel(new SpinnerNumberModel(1, 1, 8, 1));
        add(count_5, "cell 2 5");

        ethPort_5 = new JSpinner();
        ethPort_5.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_5, "cell 3 5");
        
        comPort_5 = new JSpinner();
        comPort_5.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_5, "cell 4 5");

        enableRtu_5 = new JCheckBox("");
        enableRtu_5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                rtuId_5.setEnabled(enableRtu_5.isSelected());
            }
        });
        add(enableRtu_5, "cell 5 5");

        rtuId_5 = new JSpinner();
        rtuId_5.setEnabled(false);
        rtuId_5.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_5, "cell 6 5");

        // Row 6, same layout as row 1.
        enable_6 = new JCheckBox("");
        add(enable_6, "cell 0 6");

        protocol_6 = new JComboBox<String>();
        protocol_6.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
        add(protocol_6, "cell 1 6,growx");
        
        count_6 = new JSpinner();
        count_6.setModel(new SpinnerNumberModel(1, 1, 8, 1));
        add(count_6, "cell 2 6");

        ethPort_6 = new JSpinner();
        ethPort_6.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_6, "cell 3 6");
        
        comPort_6 = new JSpinner();
        comPort_6.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_6, "cell 4 6");
        
        enableRtu_6 = new JCheckBox("");
        enableRtu_6.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                rtuId_6.setEnabled(enableRtu_6.isSelected());
            }
        });
        add(enableRtu_6, "cell 5 6");

        rtuId_6 = new JSpinner();
        rtuId_6.setEnabled(false);
        rtuId_6.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_6, "cell 6 6");

        // Row 7, same layout as row 1.
        enable_7 = new JCheckBox("");
        add(enable_7, "cell 0 7");

        protocol_7 = new JComboBox<String>();
        protocol_7.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
        add(protocol_7, "cell 1 7,growx");
        
        count_7 = new JSpinner();
        count_7.setModel(new SpinnerNumberModel(1, 1, 8, 1));
        add(count_7, "cell 2 7");

        ethPort_7 = new JSpinner();
        ethPort_7.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_7, "cell 3 7");
        
        comPort_7 = new JSpinner();
        comPort_7.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_7, "cell 4 7");

        enableRtu_7 = new JCheckBox("");
        enableRtu_7.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                rtuId_7.setEnabled(enableRtu_7.isSelected());
            }
        });
        add(enableRtu_7, "cell 5 7");
        
        rtuId_7 = new JSpinner();
        rtuId_7.setEnabled(false);
        rtuId_7.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_7, "cell 6 7");

        // Row 8 is the last row. Index 7 in set() and get() refers to these widgets.
        enable_8 = new JCheckBox("");
        add(enable_8, "cell 0 8");

        protocol_8 = new JComboBox<String>();
        protocol_8.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "MTCP"}));
        add(protocol_8, "cell 1 8,growx");
        
        count_8 = new JSpinner();
        count_8.setModel(new SpinnerNumberModel(1, 1, 8, 1));
        add(count_8, "cell 2 8");

        ethPort_8 = new JSpinner();
        ethPort_8.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        add(ethPort_8, "cell 3 8");

        comPort_8 = new JSpinner();
        comPort_8.setModel(new SpinnerNumberModel(0, 0, 4, 1));
        add(comPort_8, "cell 4 8");
        
        enableRtu_8 = new JCheckBox("");
        enableRtu_8.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                rtuId_8.setEnabled(enableRtu_8.isSelected());
            }
        });
        add(enableRtu_8, "cell 5 8");

        rtuId_8 = new JSpinner();
        rtuId_8.setEnabled(false);
        rtuId_8.setModel(new SpinnerNumberModel(1, 0, 255, 1));
        add(rtuId_8, "cell 6 8");
    }

    /**
     * Set GUI components.
     */
    public void set()
    {
        // Reads elements 0 to 7 of each ModbusIp array. An array shorter than 8 throws
        // ArrayIndexOutOfBoundsException at the first missing index.
        enable_1.setSelected(ModbusIp.enable[0]);
        enable_2.setSelected(ModbusIp.enable[1]);
        enable_3.setSelected(ModbusIp.enable[2]);
        enable_4.setSelected(ModbusIp.enable[3]);
        enable_5.setSelected(ModbusIp.enable[4]);
        enable_6.setSelected(ModbusIp.enable[5]);
        enable_7.setSelected(ModbusIp.enable[6]);
        enable_8.setSelected(ModbusIp.enable[7]);

        // setSelectedIndex throws IllegalArgumentException for an index below -1 or of 3 and
        // above. Stored protocols must therefore be 0, 1, 2, or -1 for no selection.
        protocol_1.setSelectedIndex(ModbusIp.protocol[0]);
        protocol_2.setSelectedIndex(ModbusIp.protocol[1]);
        protocol_3.setSelectedIndex(ModbusIp.protocol[2]);
        protocol_4.setSelectedIndex(ModbusIp.protocol[3]);
        protocol_5.setSelectedIndex(ModbusIp.protocol[4]);
        protocol_6.setSelectedIndex(ModbusIp.protocol[5]);
        protocol_7.setSelectedIndex(ModbusIp.protocol[6]);
        protocol_8.setSelectedIndex(ModbusIp.protocol[7]);
        
        // get() later casts these values back with (int), which unboxes an Integer. That works as
        // long as every value put into a spinner is an Integer.
        count_1.setValue(ModbusIp.count[0]);
        count_2.setValue(ModbusIp.count[1]);
        count_3.setValue(ModbusIp.count[2]);
        count_4.setValue(ModbusIp.count[3]);
        count_5.setValue(ModbusIp.count[4]);
        count_6.setValue(ModbusIp.count[5]);
        count_7.setValue(ModbusIp.count[6]);
        count_8.setValue(ModbusIp.count[7]);
        
        ethPort_1.setValue(ModbusIp.ethPort[0]);
        ethPort_2.setValue(ModbusIp.ethPort[1]);
        ethPort_3.setValue(ModbusIp.ethPort[2]);
        ethPort_4.setValue(ModbusIp.ethPort[3]);
        ethPort_5.setValue(ModbusIp.ethPort[4]);
        ethPort_6.setValue(ModbusIp.ethPort[5]);
        ethPort_7.setValue(ModbusIp.ethPort[6]);
        ethPort_8.setValue(ModbusIp.ethPort[7]);

        comPort_1.setValue(ModbusIp.comPort[0]);
        comPort_2.setValue(ModbusIp.comPort[1]);
        comPort_3.setValue(ModbusIp.comPort[2]);
        comPort_4.setValue(ModbusIp.comPort[3]);
        comPort_5.setValue(ModbusIp.comPort[4]);
        comPort_6.setValue(ModbusIp.comPort[5]);
        comPort_7.setValue(ModbusIp.comPort[6]);
        comPort_8.setValue(ModbusIp.comPort[7]);
        
        // setSelected here fires no ActionEvent, so the listeners don't run. The paired setEnabled
        // calls below keep each RTU ID spinner in step with its checkbox.
        enableRtu_1.setSelected(ModbusIp.enableRtu[0]);
        enableRtu_2.setSelected(ModbusIp.enableRtu[1]);
        enableRtu_3.setSelected(ModbusIp.enableRtu[2]);
        enableRtu_4.setSelected(ModbusIp.enableRtu[3]);
        enableRtu_5.setSelected(ModbusIp.enableRtu[4]);
        enableRtu_6.setSelected(ModbusIp.enableRtu[5]);
        enableRtu_7.setSelected(ModbusIp.enableRtu[6]);
        enableRtu_8.setSelected(ModbusIp.enableRtu[7]);
        
        // The RTU ID value is loaded even when its row is disabled. Unticking the box later still
        // shows the stored ID greyed out.
        rtuId_1.setValue(ModbusIp.rtuId[0]);
        rtuId_1.setEnabled(ModbusIp.enableRtu[0]);
        rtuId_2.setValue(ModbusIp.rtuId[1]);
        rtuId_2.setEnabled(ModbusIp.enableRtu[1]);
        rtuId_3.setValue(ModbusIp.rtuId[2]);
        rtuId_3.setEnabled(ModbusIp.enableRtu[2]);
        rtuId_4.setValue(ModbusIp.rtuId[3]);
        rtuId_4.setEnabled(ModbusIp.enableRtu[3]);
        rtuId_5.setValue(ModbusIp.rtuId[4]);
        rtuId_5.setEnabled(ModbusIp.enableRtu[4]);
        rtuId_6.setValue(ModbusIp.rtuId[5]);
        rtuId_6.setEnabled(ModbusIp.enableRtu[5]);
        rtuId_7.setValue(ModbusIp.rtuId[6]);
        rtuId_7.setEnabled(ModbusIp.enableRtu[6]);
        rtuId_8.setValue(ModbusIp.rtuId[7]);
        rtuId_8.setEnabled(ModbusIp.enableRtu[7]);
    }	// set()

    
    /**
     * Get GUI components.
     */
    public void get()
    {
        // Copies the widget state back into the same indices that set() reads, row n to index n-1.
        ModbusIp.enable[0] = enable_1.isSelected();
        ModbusIp.enable[1] = enable_2.isSelected();
        ModbusIp.enable[2] = enable_3.isSelected();
        ModbusIp.enable[3] = enable_4.isSelected();
        ModbusIp.enable[4] = enable_5.isSelected();
        ModbusIp.enable[5] = enable_6.isSelected();
        ModbusIp.enable[6] = enable_7.isSelected();
        ModbusIp.enable[7] = enable_8.isSelected();

        // Force all enableRtu to false.
        for (int i = 0; i < 8; i++)
        	ModbusIp.enableRtu[i] = false;
        
        // These are combo indices 0 to 2, not protocol names, matching the item order the
        // constructor fixed.
        ModbusIp.protocol[0] = protocol_1.getSelectedIndex();
        ModbusIp.protocol[1] = protocol_2.getSelectedIndex();
        ModbusIp.protocol[2] = protocol_3.getSelectedIndex();
        ModbusIp.protocol[3] = protocol_4.getSelectedIndex();
        ModbusIp.protocol[4] = protocol_5.getSelectedIndex();
        ModbusIp.protocol[5] = protocol_6.getSelectedIndex();
        ModbusIp.protocol[6] = protocol_7.getSelectedIndex();
        ModbusIp.protocol[7] = protocol_8.getSelectedIndex();
        
        // When focus is in a spinner, a value may have been typed
        // in but the spinner not have the focus, so it would not
        // get the new value.  So before doing the get, do 
        // commitEdit.
        try {
	        // All 32 commitEdit calls share one try block. A ParseException from one spinner skips
	        // every commit after it. For example, bad text in count_3 leaves count_4 through
	        // rtuId_8 uncommitted, and getValue then returns their last committed values.
	        count_1.commitEdit();
	        count_2.commitEdit();
	        count_3.commitEdit();
	        count_4.commitEdit();
	        count_5.commitEdit();
	        count_6.commitEdit();
	        count_7.commitEdit();
	        count_8.commitEdit();
	
	        // IP port spinners are committed after all count spinners, in row order.
	        ethPort_1.commitEdit();
	        ethPort_2.commitEdit();
	        ethPort_3.commitEdit();
	        ethPort_4.commitEdit();
	        ethPort_5.commitEdit();
	        ethPort_6.commitEdit();
	        ethPort_7.commitEdit();
	        ethPort_8.commitEdit();

	        // Com port spinners come next, in row order.
	        comPort_1.commitEdit();
	        comPort_2.commitEdit();
	        comPort_3.commitEdit();
	        comPort_4.commitEdit();
	        comPort_5.commitEdit();
	        comPort_6.commitEdit();
	        comPort_7.commitEdit();
	        comPort_8.commitEdit();
	        
	        // RTU ID spinners are committed even when disabled, so any pending text in them is
	        // also applied.
	        rtuId_1.commitEdit();
	        rtuId_2.commitEdit();
	        rtuId_3.commitEdit();
	        rtuId_4.commitEdit();
	        rtuId_5.commitEdit();
	        rtuId_6.commitEdit();
	        rtuId_7.commitEdit();
	        rtuId_8.commitEdit();
	        
        } catch (ParseException e) {
        	// Invalid text is ignored; the spinner keeps its last valid value.
        }
        
        // getValue returns the model's current value, which the commits above brought up to date
        // where they succeeded. The (int) cast unboxes the Integer.
        ModbusIp.count[0] = (int) count_1.getValue();
        ModbusIp.count[1] = (int) count_2.getValue();
        ModbusIp.count[2] = (int) count_3.getValue();
        ModbusIp.count[3] = (int) count_4.getValue();
        ModbusIp.count[4] = (int) count_5.getValue();
        ModbusIp.count[5] = (int) count_6.getValue();
        ModbusIp.count[6] = (int) count_7.getValue();
        ModbusIp.count[7] = (int) count_8.getValue();

        // Ports are stored as the int shown, from 0 to 65535.
        ModbusIp.ethPort[0] = (int) ethPort_1.getValue();
        ModbusIp.ethPort[1] = (int) ethPort_2.getValue();
        ModbusIp.ethPort[2] = (int) ethPort_3.getValue();
        ModbusIp.ethPort[3] = (int) ethPort_4.getValue();
        ModbusIp.ethPort[4] = (int) ethPort_5.getValue();
        ModbusIp.ethPort[5] = (int) ethPort_6.getValue();
        ModbusIp.ethPort[6] = (int) ethPort_7.getValue();
        ModbusIp.ethPort[7] = (int) ethPort_8.getValue();

        // Com ports are stored as 0 to 4 when the model bounds were kept.
        ModbusIp.comPort[0] = (int) comPort_1.getValue();
        ModbusIp.comPort[1] = (int) comPort_2.getValue();
        ModbusIp.comPort[2] = (int) comPort_3.getValue();
        ModbusIp.comPort[3] = (int) comPort_4.getValue();
        ModbusIp.comPort[4] = (int) comPort_5.getValue();
        ModbusIp.comPort[5] = (int) comPort_6.getValue();
        ModbusIp.comPort[6] = (int) comPort_7.getValue();
        ModbusIp.comPort[7] = (int) comPort_8.getValue();
        
        // These writes replace the false values set earlier in this method with each checkbox's
        // actual state.
        ModbusIp.enableRtu[0] = enableRtu_1.isSelected();
        ModbusIp.enableRtu[1] = enableRtu_2.isSelected();
        ModbusIp.enableRtu[2] = enableRtu_3.isSelected();
        ModbusIp.enableRtu[3] = enableRtu_4.isSelected();
        ModbusIp.enableRtu[4] = enableRtu_5.isSelected();
        ModbusIp.enableRtu[5] = enableRtu_6.isSelected();
        ModbusIp.enableRtu[6] = enableRtu_7.isSelected();
        ModbusIp.enableRtu[7] = enableRtu_8.isSelected();
        
        // The RTU ID is saved for every row whether or not its enableRtu box is ticked. Consumers
        // need enableRtu to know whether the ID applies.
        ModbusIp.rtuId[0] = (int) rtuId_1.getValue();
        ModbusIp.rtuId[1] = (int) rtuId_2.getValue();
        ModbusIp.rtuId[2] = (int) rtuId_3.getValue();
        ModbusIp.rtuId[3] = (int) rtuId_4.getValue();
        ModbusIp.rtuId[4] = (int) rtuId_5.getValue();
        ModbusIp.rtuId[5] = (int) rtuId_6.getValue();
        ModbusIp.rtuId[6] = (int) rtuId_7.getValue();
        ModbusIp.rtuId[7] = (int) rtuId_8.getValue();
        
    }	// get()
}
