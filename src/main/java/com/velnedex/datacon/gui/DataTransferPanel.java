/*
 * Builds the form for the data transfer settings and copies them between its widgets and the
 * static arrays in DataTransfer. The Polling grid has one row per group 1 to 3, and the Transfer
 * grid one row per port, COM0 to COM4 then Ethernet; in both, a widget suffixed _n reads and
 * writes array index n-1. set pushes the arrays into the widgets and get pulls them back, so the
 * screen shows the arrays as they were when set ran, and the arrays match the screen only after
 * get. In each group, a ticked continuous box disables that group's poll interval spinner.
 */
package com.velnedex.datacon.gui;

import java.awt.Color;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Panel of data transfer settings.
 *
 */
public class DataTransferPanel extends JPanel {

  private static final long serialVersionUID = 6031758114816815673L;
  public final String panelName = "Data Transfer";

  private JPanel topPanel;
  private JLabel lblGroup;
  private JSpinner interval_1;
  private JLabel lblPollInterval;
  private JLabel lblGroup1;
  private JLabel lblGroup2;
  private JLabel lblGroup3;
  private JSpinner interval_2;
  private JSpinner interval_3;
  private JPanel bottomPanel;
  private JLabel lblPort;
  private JLabel lblRetries;
  private JLabel lblTimeout;
  private JSpinner retries_1;
  private JLabel lblCom0;
  private JSpinner timeout_1;
  private JLabel lblCom1;
  private JLabel lblEthernet;
  private JSpinner retries_2;
  private JSpinner retries_6;
  private JSpinner timeout_2;
  private JSpinner timeout_6;
  private JLabel lblCom2;
  private JSpinner retries_3;
  private JSpinner timeout_3;
  private JLabel lblCom3;
  private JSpinner retries_4;
  private JSpinner timeout_4;
  private JLabel lblCom4;
  private JSpinner retries_5;
  private JSpinner timeout_5;
  private JSpinner pause_1;
  private JLabel lblPause;
  private JSpinner pause_2;
  private JSpinner pause_3;
  private JLabel lblFastscan;
  private JSpinner fastscan_1;
  private JSpinner fastscan_2;
  private JSpinner fastscan_3;
  private JSpinner interpoll_1;
  private JSpinner interpoll_2;
  private JSpinner interpoll_3;
  private JLabel lblInterpoll;
  private JCheckBox continuous_1;
  private JCheckBox continuous_2;
  private JCheckBox continuous_3;
  private JLabel lblType;


  public DataTransferPanel() {
    // Runs each time the panel becomes visible, passing DataconUI.btnHelp and the key
    // data-transfer to DataconUI.hb.enableHelpOnButton.
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        DataconUI.hb.enableHelpOnButton(DataconUI.btnHelp, "data-transfer", null);
      }
    });

    // Outer grid: the Polling section sits in row 0 and the Transfer section in row 1, each grown
    // to fill its cell.
    setLayout(new MigLayout());
    {
      topPanel = new JPanel();
      // The Polling border uses the look-and-feel's titled border with a black title, while the
      // Transfer border below passes null for both.
      topPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Polling", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
      add(topPanel, "cell 0 0,grow");
      topPanel.setLayout(new MigLayout());
      lblGroup = new JLabel("Group");
      lblGroup.setToolTipText("Group number.");
      // Header row 0 holds the column titles: group number, continuous box, poll interval,
      // interpoll delay, pause and fast scan in columns 0 to 5. Groups 1 to 3 fill rows 1 to 3
      // beneath them.
      topPanel.add(lblGroup, "cell 0 0,alignx center");
    }
    {
      lblType = new JLabel("Type");
      // Column 1 heading; per its tooltip, a ticked box runs poll cycles back to back and leaves
      // Poll Interval unused.
      lblType.setToolTipText("<html>\r\nIf checked the poll cycles will not start at a poll interval boundary.<br>\r\nThe poll cycles will run one after the other.  The Poll Interval parameter<br>\r\nis therefore not used and is disabled.\r\n</html> ");
      topPanel.add(lblType, "cell 1 0");
    }
    {
      lblPollInterval = new JLabel("Poll Interval");
      lblPollInterval.setToolTipText("<html>\r\nInterval of time, in milliseconds, between<br>\r\nthe start of a poll cycle and the start of the<br>\r\nnext poll cycle.  All polls are executed at the<br>\r\n start of each poll cycle.\r\n</html> ");
      topPanel.add(lblPollInterval, "cell 2 0,alignx center");
    }
    {
      lblInterpoll = new JLabel("Interpoll Delay");
      lblInterpoll.setToolTipText("<html>\r\nInterval of time, in milliseconds,<br>\r\nafter a poll.\r\n</html>");
      topPanel.add(lblInterpoll, "cell 3 0");
    }
    {
      lblPause = new JLabel("Pause");
      lblPause.setToolTipText("<html>\r\nMaximum amount of time, in seconds,  that a poll<br>\r\ncan be paused.  When this is exceeded the paused<br> \r\npolls resume.\r\n</html> ");
      topPanel.add(lblPause, "cell 4 0,alignx center");
    }
    {
      lblFastscan = new JLabel("Fast Scan");
      lblFastscan.setToolTipText("<html>\r\nMaximum interval of time, in milliseconds,  that a fast scan<br>\r\npoll can run within a poll cycle.  When this is exceeded the<br> \r\nfast scan polls stop interleaving within the poll cycle.  Interleaving<br>\r\nresumes at the start of the next poll cycle..\r\n</html> ");
      topPanel.add(lblFastscan, "cell 5 0,alignx center");
    }
    {
      lblGroup1 = new JLabel("1");
      topPanel.add(lblGroup1, "cell 0 1,alignx center");
    }
    {
      continuous_1 = new JCheckBox("");
      // Starts ticked to match interval_1 starting disabled and the true default set by
      // DataTransfer.setToDefault; these initial states must change together.
      continuous_1.setSelected(true);
      // Fires only on user clicks, since setSelected sends no ActionEvent, so set() applies the
      // same enable rule itself.
      continuous_1.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (continuous_1.isSelected()) {
            interval_1.setEnabled(false);
          } else {
            interval_1.setEnabled(true);
          }
        }
      });
      continuous_1.setToolTipText("");
      topPanel.add(continuous_1, "cell 1 1,alignx center");
    }
    {
      // The listener above refers to this field, which works because it runs only on a click,
      // after the constructor has assigned it. The spinner starts disabled because continuous_1
      // starts ticked.
      interval_1 = new JSpinner();
      interval_1.setEnabled(false);
      // Default 2000, allowed 10 to 86400000 in steps of 10; with the millisecond unit given in
      // the Poll Interval tooltip, the top value is 24 hours.
      interval_1.setModel(new SpinnerNumberModel(2000, 10, 86400000, 10));
      topPanel.add(interval_1, "cell 2 1");
    }
    {
      interpoll_1 = new JSpinner();
      // Interpoll is the only polling value that may be 0; its default is 10, its maximum 60000
      // and its step 10.
      interpoll_1.setModel(new SpinnerNumberModel(10, 0, 60000, 10));
      topPanel.add(interpoll_1, "cell 3 1");
    }
    {
      pause_1 = new JSpinner();
      // The default 60 is also the minimum, so pause can only be raised, up to 600 in steps of 10.
      pause_1.setModel(new SpinnerNumberModel(60, 60, 600, 10));
      topPanel.add(pause_1, "cell 4 1");
    }
    {
      fastscan_1 = new JSpinner();
      // Fast scan takes 10 to 3600000 in steps of 10, with a default of 500.
      fastscan_1.setModel(new SpinnerNumberModel(500, 10, 3600000, 10));
      topPanel.add(fastscan_1, "cell 5 1");
    }
    {
      // Group 2 repeats group 1's widgets, ranges and enable rule in row 2, and maps to index 1 of
      // each array.
      lblGroup2 = new JLabel("2");
      topPanel.add(lblGroup2, "cell 0 2,alignx center");
    }
    {
      continuous_2 = new JCheckBox("");
      continuous_2.setSelected(true);
      continuous_2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (continuous_2.isSelected()) {
            interval_2.setEnabled(false);
          } else {
            interval_2.setEnabled(true);
          }
        }
      });
      continuous_2.setToolTipText("");
      topPanel.add(continuous_2, "cell 1 2,alignx center");
    }
    {
      interval_2 = new JSpinner();
      interval_2.setEnabled(false);
      interval_2.setModel(new SpinnerNumberModel(2000, 10, 86400000, 10));
      topPanel.add(interval_2, "cell 2 2");
    }
    {
      interpoll_2 = new JSpinner();
      interpoll_2.setModel(new SpinnerNumberModel(10, 0, 60000, 10));
      topPanel.add(interpoll_2, "cell 3 2");
    }
    {
      pause_2 = new JSpinner();
      pause_2.setModel(new SpinnerNumberModel(60, 60, 600, 10));
      topPanel.add(pause_2, "cell 4 2");
    }
    {
      fastscan_2 = new JSpinner();
      fastscan_2.setModel(new SpinnerNumberModel(500, 10, 3600000, 10));
      topPanel.add(fastscan_2, "cell 5 2");
    }
    {
      // Group 3 repeats the same pattern in row 3 and maps to index 2.
      lblGroup3 = new JLabel("3");
      topPanel.add(lblGroup3, "cell 0 3,alignx center");
    }
    {
      continuous_3 = new JCheckBox("");
      continuous_3.setSelected(true);
      continuous_3.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (continuous_3.isSelected()) {
            interval_3.setEnabled(false);
          } else {
            interval_3.setEnabled(true);
          }
        }
      });
      continuous_3.setToolTipText("");
      topPanel.add(continuous_3, "cell 1 3,alignx center");
    }
    {
      interval_3 = new JSpinner();
      interval_3.setEnabled(false);
      interval_3.setModel(new SpinnerNumberModel(2000, 10, 86400000, 10));
      topPanel.add(interval_3, "cell 2 3");
    }
    {
      interpoll_3 = new JSpinner();
      interpoll_3.setModel(new SpinnerNumberModel(10, 0, 60000, 10));
      topPanel.add(interpoll_3, "cell 3 3");
    }
    {
      pause_3 = new JSpinner();
      pause_3.setModel(new SpinnerNumberModel(60, 60, 600, 10));
      topPanel.add(pause_3, "cell 4 3");
    }
    {
      fastscan_3 = new JSpinner();
      fastscan_3.setModel(new SpinnerNumberModel(500, 10, 3600000, 10));
      topPanel.add(fastscan_3, "cell 5 3");
    }
    {
      bottomPanel = new JPanel();
      bottomPanel.setBorder(new TitledBorder(null, "Transfer", TitledBorder.LEADING, TitledBorder.TOP, null, null));
      add(bottomPanel, "cell 0 1,grow");
      // The Port column is fixed at 50px, and the Tries and Timeout columns get preferred widths;
      // the seven row slots are the header plus six ports.
      bottomPanel.setLayout(new MigLayout("", "[50px:50.00][49.00][87.00][]", "[][][][][][][]"));

      lblPort = new JLabel("Port");
      lblPort.setToolTipText("Type of polling port.");
      bottomPanel.add(lblPort, "cell 0 0");

      // Although shown as Tries, these spinners feed DataTransfer.retries.
      lblRetries = new JLabel("Tries");
      lblRetries.setToolTipText("<html>\r\nNumber of tries before giving up<br>\r\nand turning on the alarm LED.\r\n</html>");
      bottomPanel.add(lblRetries, "cell 1 0,alignx center");

      lblTimeout = new JLabel("Timeout");
      lblTimeout.setToolTipText("<html>\r\nAmount of time, in milliseconds, to wait for<br>\r\na poll to respond before re-trying.\r\n</html>");
      bottomPanel.add(lblTimeout, "cell 2 0,alignx center");
    }
    {
      // Port rows 1 to 6 each pair retries_r with timeout_r, stored at index r-1, so COM0 is row 1
      // and index 0.
      lblCom0 = new JLabel("COM0");
      bottomPanel.add(lblCom0, "cell 0 1");
    }
    {
      retries_1 = new JSpinner();
      // Tries run from 1 to 5 in steps of 1, default 3, so zero tries cannot be chosen with the
      // arrows.
      retries_1.setModel(new SpinnerNumberModel(3, 1, 5, 1));
      bottomPanel.add(retries_1, "cell 1 1");
    }
    {
      timeout_1 = new JSpinner();
      // Timeout takes 10 to 600000 in steps of 10, default 500; in milliseconds, per the Timeout
      // tooltip, that tops out at 10 minutes.
      timeout_1.setModel(new SpinnerNumberModel(500, 10, 600000, 10));
      bottomPanel.add(timeout_1, "cell 2 1");
    }
    {
      lblCom1 = new JLabel("COM1");
      bottomPanel.add(lblCom1, "cell 0 2");
    }
    {
      retries_2 = new JSpinner();
      retries_2.setModel(new SpinnerNumberModel(3, 1, 5, 1));
      bottomPanel.add(retries_2, "cell 1 2");
    }
    {
      timeout_2 = new JSpinner();
      timeout_2.setModel(new SpinnerNumberModel(500, 10, 600000, 10));
      bottomPanel.add(timeout_2, "cell 2 2");
    }
    {
      lblCom2 = new JLabel("COM2");
      bottomPanel.add(lblCom2, "cell 0 3");
    }
    {
      retries_3 = new JSpinner();
      retries_3.setModel(new SpinnerNumberModel(3, 1, 5, 1));
      bottomPanel.add(retries_3, "cell 1 3");
    }
    {
      timeout_3 = new JSpinner();
      timeout_3.setModel(new SpinnerNumberModel(500, 10, 600000, 10));
      bottomPanel.add(timeout_3, "cell 2 3");
    }
    {
      lblCom3 = new JLabel("COM3");
      bottomPanel.add(lblCom3, "cell 0 4");
    }
    {
      retries_4 = new JSpinner();
      retries_4.setModel(new SpinnerNumberModel(3, 1, 5, 1));
      bottomPanel.add(retries_4, "cell 1 4");
    }
    {
      timeout_4 = new JSpinner();
      timeout_4.setModel(new SpinnerNumberModel(500, 10, 600000, 10));
      bottomPanel.add(timeout_4, "cell 2 4");
    }
    {
      lblCom4 = new JLabel("COM4");
      bottomPanel.add(lblCom4, "cell 0 5");
    }
    {
      retries_5 = new JSpinner();
      retries_5.setModel(new SpinnerNumberModel(3, 1, 5, 1));
      bottomPanel.add(retries_5, "cell 1 5");
    }
    {
      timeout_5 = new JSpinner();
      timeout_5.setModel(new SpinnerNumberModel(500, 10, 600000, 10));
      bottomPanel.add(timeout_5, "cell 2 5");
    }
    {
      // Ethernet is row 6, so retries_6 and timeout_6 map to index 5, the last entry of the
      // six-entry arrays.
      lblEthernet = new JLabel("Ethernet");
      bottomPanel.add(lblEthernet, "cell 0 6");
    }
    {
      retries_6 = new JSpinner();
      retries_6.setModel(new SpinnerNumberModel(3, 1, 5, 1));
      bottomPanel.add(retries_6, "cell 1 6");
    }
    {
      timeout_6 = new JSpinner();
      timeout_6.setModel(new SpinnerNumberModel(500, 10, 600000, 10));
      bottomPanel.add(timeout_6, "cell 2 6");
    }
  }

  /**
   * Assign the public data transfer arrays to the GUI components.
   *
   */
  public void set() {
    // Setting a box here does not trigger its listener, so the interval spinners are not enabled
    // or disabled until the checks below.
    continuous_1.setSelected(DataTransfer.continuous[0]);
    continuous_2.setSelected(DataTransfer.continuous[1]);
    continuous_3.setSelected(DataTransfer.continuous[2]);
    // Each interval spinner gets its value even for a continuous group, where it is shown
    // disabled.
    interval_1.setValue(DataTransfer.pollInterval[0]);
    interval_2.setValue(DataTransfer.pollInterval[1]);
    interval_3.setValue(DataTransfer.pollInterval[2]);
    // Repeats the checkbox listener's rule by hand: ticked means disabled. Without these lines, a
    // loaded config could show an enabled interval beside a ticked box.
    if (DataTransfer.continuous[0]) interval_1.setEnabled(false); else interval_1.setEnabled(true);
    if (DataTransfer.continuous[1]) interval_2.setEnabled(false); else interval_2.setEnabled(true);
    if (DataTransfer.continuous[2]) interval_3.setEnabled(false); else interval_3.setEnabled(true);
    pause_1.setValue(DataTransfer.pauseCount[0]);
    pause_2.setValue(DataTransfer.pauseCount[1]);
    pause_3.setValue(DataTransfer.pauseCount[2]);
    fastscan_1.setValue(DataTransfer.fastScan[0]);
    fastscan_2.setValue(DataTransfer.fastScan[1]);
    fastscan_3.setValue(DataTransfer.fastScan[2]);
    // Retries and timeouts cover six ports, with index 5 being the Ethernet row.
    retries_1.setValue(DataTransfer.retries[0]);
    retries_2.setValue(DataTransfer.retries[1]);
    retries_3.setValue(DataTransfer.retries[2]);
    retries_4.setValue(DataTransfer.retries[3]);
    retries_5.setValue(DataTransfer.retries[4]);
    retries_6.setValue(DataTransfer.retries[5]);
    timeout_1.setValue(DataTransfer.timeout[0]);
    timeout_2.setValue(DataTransfer.timeout[1]);
    timeout_3.setValue(DataTransfer.timeout[2]);
    timeout_4.setValue(DataTransfer.timeout[3]);
    timeout_5.setValue(DataTransfer.timeout[4]);
    timeout_6.setValue(DataTransfer.timeout[5]);
    interpoll_1.setValue(DataTransfer.interpoll[0]);
    interpoll_2.setValue(DataTransfer.interpoll[1]);
    interpoll_3.setValue(DataTransfer.interpoll[2]);
  }

  /**
   * Update the public data transfer arrays from the GUI components.
   *
   */
  public void get() {
    // commitEdit moves any text typed into a spinner's editor, but not yet committed, into its
    // model. The getValue calls below then see what is on screen rather than the last committed
    // value.
    try {
      interval_1.commitEdit();
      interval_2.commitEdit();
      interval_3.commitEdit();
      pause_1.commitEdit();
      pause_2.commitEdit();
      pause_3.commitEdit();
      fastscan_1.commitEdit();
      fastscan_2.commitEdit();
      fastscan_3.commitEdit();
      retries_1.commitEdit();
      retries_2.commitEdit();
      retries_3.commitEdit();
      retries_4.commitEdit();
      retries_5.commitEdit();
      retries_6.commitEdit();
      timeout_1.commitEdit();
      timeout_2.commitEdit();
      timeout_3.commitEdit();
      timeout_4.commitEdit();
      timeout_5.commitEdit();
      timeout_6.commitEdit();
      interpoll_1.commitEdit();
      interpoll_2.commitEdit();
      interpoll_3.commitEdit();
    } catch (ParseException e) { }
    // Checkboxes hold no pending edit, so they are read directly with no commit step.
    DataTransfer.continuous[0] = continuous_1.isSelected();
    DataTransfer.continuous[1] = continuous_2.isSelected();
    DataTransfer.continuous[2] = continuous_3.isSelected();
    // The casts hold because every spinner model was built from int arguments, so its values are
    // Integer. The interval is stored even when the group is continuous.
    DataTransfer.pollInterval[0] = (Integer) interval_1.getValue();
    DataTransfer.pollInterval[1] = (Integer) interval_2.getValue();
    DataTransfer.pollInterval[2] = (Integer) interval_3.getValue();
    DataTransfer.pauseCount[0] = (Integer) pause_1.getValue();
    DataTransfer.pauseCount[1] = (Integer) pause_2.getValue();
    DataTransfer.pauseCount[2] = (Integer) pause_3.getValue();
    DataTransfer.fastScan[0] = (Integer) fastscan_1.getValue();
    DataTransfer.fastScan[1] = (Integer) fastscan_2.getValue();
    DataTransfer.fastScan[2] = (Integer) fastscan_3.getValue();
    // retries and timeout are filled at index 0 to 5 in row order, COM0 first and Ethernet last.
    DataTransfer.retries[0] = (Integer) retries_1.getValue();
    DataTransfer.retries[1] = (Integer) retries_2.getValue();
    DataTransfer.retries[2] = (Integer) retries_3.getValue();
    DataTransfer.retries[3] = (Integer) retries_4.getValue();
    DataTransfer.retries[4] = (Integer) retries_5.getValue();
    DataTransfer.retries[5] = (Integer) retries_6.getValue();
    DataTransfer.timeout[0] = (Integer) timeout_1.getValue();
    DataTransfer.timeout[1] = (Integer) timeout_2.getValue();
    DataTransfer.timeout[2] = (Integer) timeout_3.getValue();
    DataTransfer.timeout[3] = (Integer) timeout_4.getValue();
    DataTransfer.timeout[4] = (Integer) timeout_5.getValue();
    DataTransfer.timeout[5] = (Integer) timeout_6.getValue();
    DataTransfer.interpoll[0] = (Integer) interpoll_1.getValue();
    DataTransfer.interpoll[1] = (Integer) interpoll_2.getValue();
    DataTransfer.interpoll[2] = (Integer) interpoll_3.getValue();
  }
}
