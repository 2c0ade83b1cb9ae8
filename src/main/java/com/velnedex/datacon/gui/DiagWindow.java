/*
 * Builds a fixed-size window that shows diagnostic text from the device and offers menus that send
 * text commands to the device and move that text to and from files. Every device command is
 * written between the device's acquire and release calls, so another user of the device cannot
 * slip a command in between. The "diag.directory" property holds the absolute path of the last
 * file picked in Open or Save As; Save and Append reuse it, and fall back to Save As when it is
 * empty. Closing the window goes through exit, which switches monitoring off, detaches the text
 * area and re-enables the Device and Tools menus.
 */
package com.velnedex.datacon.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class DiagWindow extends JFrame {

	private static final long serialVersionUID = -5751583561489873733L;
	/**
	 * Set to the most recently built window and used only as the parent of the file choosers;
	 * being static, each new window replaces it.
	 */
	private static DiagWindow frame;
	private JMenuBar menuBar;
	private JMenu mnFile;
	public JMenu mnView;
	private JMenuItem mntmSave;
	private JMenuItem mntmSaveAs;
	private JSeparator separator;
	private JMenuItem mntmClose;
	private JMenu mnPort;
	private JRadioButtonMenuItem mntmCom_0, mntmCom_1, mntmCom_2, mntmCom_3,
			mntmCom_4;
	private JSeparator separator_1;
	private JRadioButtonMenuItem mntmNone;
	private JMenuItem mntmNew;
	private JScrollPane scrollPane;
	private JCheckBoxMenuItem mntmWrap;
	public JTextArea textArea;
	private JMenuItem mntmOpen;
	private JMenuItem mntmAppend;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final ButtonGroup buttonGroup_1 = new ButtonGroup();
	private JRadioButtonMenuItem mntmBrief;
	private JRadioButtonMenuItem mntmFull;
	private JSeparator separator_3;

	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the frame.
	 */
	public DiagWindow() {
		setResizable(false);
		// The title-bar close and the Close menu item both call exit, so closing either way sends
		// the same shutdown commands to the device.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				exit();
			}
		});

		frame = this;
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		
		setTitle("Monitor - OFF");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout());
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		mnFile = new JMenu("File");
		mnFile.setToolTipText("<html>\r\nManage the transfer of diagnostic output<br>\r\n to and from files.\r\n</html>");
		menuBar.add(mnFile);

		mntmNew = new JMenuItem("New");
		mntmNew.setToolTipText("<html>\r\nClear all diagnostic output.\r\n</html>");
		mntmNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Clears only the window; saved files and the remembered path are left as they
				// are.
				textArea.setText(null);
			}
		});
		mnFile.add(mntmNew);

		mntmOpen = new JMenuItem("Open");
		mntmOpen.setToolTipText("<html>\r\nOpen a file containing previously saved diagnostic output.\r\n</html>");
		mntmOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				open();
			}
		});
		mnFile.add(mntmOpen);

		mntmAppend = new JMenuItem("Append");
		mntmAppend.setToolTipText("<html>\r\nAppend diagnostic output to the file currently opened<br>\r\nusing 'open' or saved to using 'save as'.\r\n</html>");
		mntmAppend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				save(true);
			}
		});
		mnFile.add(mntmAppend);

		mntmSave = new JMenuItem("Save");
		mntmSave.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				// Shows on hover the path that Save would write to, or notes that nothing has been
				// saved yet, and clears the status bar when the pointer leaves.
				if (DataconUI.props.getString("diag.directory", "").length() > 0) {
					StatusBar.set(0, "Previous diag output save was to " + DataconUI.props.getString("diag.directory"));
				} else {
					StatusBar.set(0, "Diag output has not been saved yet");
				}
			}
			public void mouseExited(MouseEvent e) {
				StatusBar.clear();
			}
		});
		mntmSave.setToolTipText("<html>\r\nSave diagnostic output to the file currently opened<br>\r\nusing 'open' or saved to using 'save as'.\r\n</html>");
		mntmSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				save(false);
			}
		});

		mnFile.add(mntmSave);

		mntmSaveAs = new JMenuItem("Save As");
		mntmSaveAs.setToolTipText("<html>\r\nSave diagnostic output to a file.\r\n</html>");
		mntmSaveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				saveAs();
			}
		});
		mnFile.add(mntmSaveAs);

		separator = new JSeparator();
		mnFile.add(separator);

		mntmClose = new JMenuItem("Close");
		mntmClose.setToolTipText("<html>\r\nClose the diagnostic output window.  All diagnostic output<br>\r\nfrom the attached device will cease.\r\n</html>");
		mntmClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				exit();
			}
		});
		mnFile.add(mntmClose);

		mnView = new JMenu("View");
		mnView.setToolTipText("<html>\r\nView diagnostic output from the attached device.\r\n</html>");
		menuBar.add(mnView);

		mnPort = new JMenu("Port");
		mnPort.setToolTipText("<html>\r\nSelect port to monitor.\r\n</html>");
		mnView.add(mnPort);

		mntmCom_0 = new JRadioButtonMenuItem("COM0");
		mntmCom_0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Selecting a port sends "com N" and then "on", each ending in a carriage return.
				// Holding the device lock across both keeps the pair together. The title reflects
				// the menu choice, not a reply from the device, because no reply is awaited here.
				DataconUI.device.acquire();
				DataconUI.device.write("com 0\r");
				DataconUI.device.write("on\r");
				DiagWindow.this.setTitle("Monitor - COM0");
				DataconUI.device.release();
			}
		});
		mnPort.add(mntmCom_0);
		buttonGroup.add(mntmCom_0);

		mntmCom_1 = new JRadioButtonMenuItem("COM1");
		mntmCom_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DataconUI.device.acquire();
				DataconUI.device.write("com 1\r");
				DataconUI.device.write("on\r");
				DiagWindow.this.setTitle("Monitor - COM1");
				DataconUI.device.release();
			}
		});
		mnPort.add(mntmCom_1);
		buttonGroup.add(mntmCom_1);

		mntmCom_2 = new JRadioButtonMenuItem("COM2");
		mntmCom_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DataconUI.device.acquire();
				DataconUI.device.write("com 2\r");
				DataconUI.device.write("on\r");
				DiagWindow.this.setTitle("Monitor - COM2");
				DataconUI.device.release();
			}
		});
		mnPort.add(mntmCom_2);
		buttonGroup.add(mntmCom_2);

		mntmCom_3 = new JRadioButtonMenuItem("COM3");
		mntmCom_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DataconUI.device.acquire();
				DataconUI.device.write("com 3\r");
				DataconUI.device.write("on\r");
				DiagWindow.this.setTitle("Monitor - COM3");
				DataconUI.device.release();
			}
		});
		mnPort.add(mntmCom_3);
		buttonGroup.add(mntmCom_3);

		mntmCom_4 = new JRadioButtonMenuItem("COM4");
		mntmCom_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DataconUI.device.acquire();
				DataconUI.device.write("com 4\r");
				DataconUI.device.write("on\r");
				DiagWindow.this.setTitle("Monitor - COM4");
				DataconUI.device.release();
			}
		});
		mnPort.add(mntmCom_4);
		buttonGroup.add(mntmCom_4);

		separator_1 = new JSeparator();
		mnPort.add(separator_1);

		mntmNone = new JRadioButtonMenuItem("OFF");
		mntmNone.setAutoscrolls(true);
		mntmNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DataconUI.device.acquire();
				// OFF reverses a port selection by sending "com off" and then "off", in that
				// order.
				DataconUI.device.write("com off\r");
				DataconUI.device.write("off\r");
				DiagWindow.this.setTitle("Monitor - OFF");
				DataconUI.device.release();
			}
		});
		// Preselected to agree with the "Monitor - OFF" title set earlier; the window does not ask
		// the device for its actual state.
		mntmNone.setSelected(true);
		mnPort.add(mntmNone);
		buttonGroup.add(mntmNone);

		// Created here but added to the View menu only after Brief and Full, so it appears last.
		mntmWrap = new JCheckBoxMenuItem("Wrap");
		mntmWrap.setToolTipText("<html>\r\nWord wrap each line of diagnostic output.\r\n</html>");
		mntmWrap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (mntmWrap.isSelected()) {
					textArea.setLineWrap(true);
				} else {
					textArea.setLineWrap(false);
				}
			}
		});

		separator_3 = new JSeparator();
		mnView.add(separator_3);

		mntmBrief = new JRadioButtonMenuItem("Brief");
		mntmBrief.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Brief and Full choose the level of detail and sit in their own button group, so
				// one port and one detail level can be selected at the same time.
				DataconUI.device.acquire();
				DataconUI.device.write("brief\r");
				DataconUI.device.release();
			}
		});
		// Brief starts selected, which matches the "brief" command that exit sends last.
		mntmBrief.setSelected(true);
		mnView.add(mntmBrief);
		buttonGroup_1.add(mntmBrief);

		mntmFull = new JRadioButtonMenuItem("Full");
		mntmFull.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DataconUI.device.acquire();
				DataconUI.device.write("full\r");
				DataconUI.device.release();
			}
		});
		mnView.add(mntmFull);
		buttonGroup_1.add(mntmFull);

		mnView.add(mntmWrap);

		scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		contentPanel.add(scrollPane, "cell 0 0,grow");

		// 25 rows by 100 columns gives the preferred size that pack uses. Since the frame is not
		// resizable, this fixes the window size.
		textArea = new JTextArea(25, 100);
		textArea.setAutoscrolls(false);
		textArea.setEditable(false);
		scrollPane.setViewportView(textArea);
		
		// Hands the text area to the device so its diagnostic output is shown here; exit later
		// passes null to stop this.
		DataconUI.device.setDiag(textArea);
		
		pack();
	}

	/**
	 * Replaces the window text with the whole chosen file. The path is stored before reading, so
	 * it is remembered even if the read fails.
	 */
	private void open() {
		JFileChooser fc = new JFileChooser(DataconUI.props.getString("diag.directory", ""));
		fc.setDialogTitle("Open Diagnostic File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setSelectedFile(new File("diag.txt"));
		fc.addChoosableFileFilter(new FileNameExtensionFilter("*.txt", "txt"));
		int rs = fc.showOpenDialog(frame);
		if (rs == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			DataconUI.props.setProperty("diag.directory",
					file.getAbsolutePath());
			try {
				FileInputStream fin = new FileInputStream(file);
				// The buffer is sized from the file length and filled by a single read. The bytes
				// are decoded with the platform default charset.
				int n = (int) file.length();
				byte[] fileContent = new byte[n];
				fin.read(fileContent);
				fin.close();
				textArea.setText(new String(fileContent));
			} catch (Exception e) {
				StatusBar.set(1,
						"Exception while reading the file -- "
								+ e.getMessage());
			}
		}
	}

	/**
	 * Writes the full window text to the chosen file, overwriting it, and remembers that file's
	 * path for later Save and Append calls.
	 */
	private void saveAs() {
		JFileChooser fc = new JFileChooser(DataconUI.props.getString("diag.directory", ""));
		fc.setDialogTitle("Save Diagnostic File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setSelectedFile(new File("diag.txt"));
		fc.addChoosableFileFilter(new FileNameExtensionFilter("*.txt", "txt"));
		int rs = fc.showSaveDialog(frame);
		if (rs == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			DataconUI.props.setProperty("diag.directory",
					file.getAbsolutePath());
			try {
				FileOutputStream fout = new FileOutputStream(file);
				fout.write(textArea.getText().getBytes());
				fout.close();
			} catch (Exception e) {
				StatusBar.set(1,
						"Exception while writing the file -- "
								+ e.getMessage());
			}
		}
	}

	/**
	 * With append false the remembered file is truncated and rewritten. With append true the whole
	 * window text is added to its end. For example, pressing Append twice without clearing the
	 * window writes the same text twice.
	 */
	private void save(boolean append) {
		// An empty property means no file is known yet, so the Save As dialog is shown instead.
		// That overwrites the file even when append was requested.
		if (DataconUI.props.getString("diag.directory", "").length() == 0) {
			saveAs();
			return;
		}
		File file = new File(DataconUI.props.getString("diag.directory", ""));
		try {
			FileOutputStream fout = new FileOutputStream(file, append);
			fout.write(textArea.getText().getBytes());
			fout.close();
		} catch (Exception e) {
			StatusBar.set(1,
					"Exception while writing the file -- " + e.getMessage());
		}
	}

	/**
	 * Each shutdown command is followed by a wait of up to 1000 for a reply containing the echoed
	 * command. The wait results are ignored, so shutdown continues even if the device stays
	 * silent. Brief is restored last, before the text area is detached.
	 */
	public void exit() {
		try {
			// turn off the output device.
			if (DataconUI.device != null) {
				DataconUI.device.acquire();
				DataconUI.device.write("com off\r");
				DataconUI.device.wait(">com off", 1000);
				DataconUI.device.write("off\r");
				DataconUI.device.wait(">off", 1000);
				DataconUI.device.write("brief\r");
				DataconUI.device.wait(">brief", 1000);
				// Detaching stops the device from appending to a text area that is about to be
				// disposed.
				DataconUI.device.setDiag(null);
				DataconUI.device.release();
			}
			// re-enable Device and Tools menu
			DataconUI.mnDevice.setEnabled(true);
			DataconUI.mnTools.setEnabled(true);
		} finally {
			dispose();
		}
	}
}
