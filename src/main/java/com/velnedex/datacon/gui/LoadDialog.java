/*
 * Presents a modal dialog that picks a firmware zip and, on OK, runs a background load. The load
 * extracts the zip into the working directory, reads dc100.bin, sends "load" to the connected
 * device and transmits the bytes with Xmodem. The dialog, the Download runnable and Cancel share
 * the thread and xm fields: OK creates the thread, run creates xm, and Cancel uses both to stop a
 * transfer. After the transfer the load waits 30 seconds, drops the device connection, resets the
 * main window's menus, deletes the extracted files and closes the dialog.
 */
package com.velnedex.datacon.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoadDialog extends JDialog {
	private final static Logger logger = LogManager.getLogger(LoadDialog.class);

	private static final long serialVersionUID = -1603862340390976059L;

	/**
	 * Null until OK starts a load; Cancel disposes the dialog itself only while this is still
	 * null, otherwise the running load closes it when it ends.
	 */
	private Thread thread;
	private Download download;
	private JTextField txtFile;
	private File file;
	/**
	 * Assigned only inside Download.run, so a Cancel before the transfer begins skips the Xmodem
	 * cancel and only disconnects.
	 */
	private Xmodem xm;

	public LoadDialog() {
		setModalityType(DEFAULT_MODALITY_TYPE);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Load Firmware");
		getContentPane().setLayout(new MigLayout());

		JLabel lblFile = new JLabel("File");
		lblFile.setToolTipText("<html>\r\nA zip file containing the DC100 firmware.\r\n</html>");
		getContentPane().add(lblFile, "cell 0 0");

		txtFile = new JTextField(20);
		getContentPane().add(txtFile, "cell 0 0,growx");
		txtFile.setText("");

		// get firmware from most recent DC100 firmware file in firmware directory
		try
		{
			// Resolved against the working directory; if the folder is absent listFiles returns
			// null, the loop throws, and the exception is only traced, leaving the field empty.
			File folder = new File("firmware");
			File[] listOfFiles = folder.listFiles(); 
			
			for (File f : listOfFiles) 
			{
				// Keeps the greatest matching path under case-insensitive order; the field starts
				// empty, so the first match always replaces it and later matches replace it only
				// if they sort after it.
				if (f.isFile() && f.getName().toLowerCase().contains("dc100") && f.getName().toLowerCase().endsWith("_fwr.zip") ) 
					if (txtFile.getText().compareToIgnoreCase(f.getPath()) < 0)
				    txtFile.setText(f.getPath());
			}
		}
		catch (Exception e)
		{
			logger.trace(e);
		}

		final JButton btnOk = new JButton("OK");
		btnOk.setToolTipText("<html>\r\nClick 'ok' to start loading the firmware. The status<br>\r\nbar will show the status of the loading process.<br>\r\n<br>\r\nOnce the firmware transfer to the device ends,<br>\r\neither successfully or not, the device will reset<br>\r\nautomatically.   After that reconnect and use<br>\r\nDevice > Info to see what version of the firmware<br>\r\nis active.\r\n</html>");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Only emptiness and the .zip suffix of the trimmed text are checked here; whether
				// the file exists or is a valid zip is left to the load, which reports its own
				// errors.
				if (txtFile.getText().length() == 0) {
					StatusBar.set(1, "Firmware filename must be provided");
				}
				else if (!txtFile.getText().trim().endsWith(".zip")) {
					StatusBar.set(1, "Firmware filename must have .zip extension");
				}
				// start the process
				else {
					// One load at a time: OK stays disabled and the dialog closes when it ends.
					btnOk.setEnabled(false);
					// Reuses the single Download built in the constructor, which reads the text
					// field when it runs rather than when OK is clicked.
					thread = new Thread(download);
					thread.start();
				}
			}
		});
		getContentPane().add(btnOk, "flowx,cell 0 2,alignx right");

		final JButton btnCancel = new JButton("Cancel");
		btnCancel.setToolTipText("<html>\r\nClick 'cancel' to stop the firmware load.  The device<br>\r\nis reset automatically and uses the previous firmware<br>\r\nversion.<br>\r\n</html>");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// cancel the process
				if (xm != null)
					xm.cancel();
				
				// The disconnect runs on its own thread so the event thread is not blocked, and it
				// starts whether or not a load is running.
				new Thread(() -> {
					DataconUI.disconnect();
				}).start();

				if (thread == null)
					dispose();
			}
		});
		getContentPane().add(btnCancel, "cell 0 2");

		JLabel lblFolder = new JLabel("");
		lblFolder.setToolTipText("<html>\r\nClick to browse to a firmware file.\r\n</html>");
		lblFolder.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Opens in the firmware folder relative to the working directory and preselects
				// whatever path the text field currently holds.
				JFileChooser fc = new JFileChooser("./firmware");
				fc.setDialogTitle("Firmware File");
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setSelectedFile(new File(txtFile.getText()));
				fc.setAcceptAllFileFilterUsed(false);
				fc.addChoosableFileFilter(new FileNameExtensionFilter("*.zip", "zip"));

				int rs = fc.showOpenDialog(null);
				if (rs == JFileChooser.APPROVE_OPTION) {
					// The absolute path goes back into the text field, which is what Download
					// reads; run overwrites the file field from that text.
					file = fc.getSelectedFile();
					txtFile.setText(file.getAbsolutePath());
				}
			}
		});
		lblFolder.setIcon(new ImageIcon(getClass().getClassLoader().getResource("folder.png")));
		getContentPane().add(lblFolder, "cell 0 0");
		pack();

		// null out variables
		xm = null;

		// instantiate new download class
		download = new Download();
	}

	// runs the firmware upload off the EDT
	public class Download implements Runnable {
		/**
		 * Runs the whole load on the background thread. Any exception, including a timeout or an
		 * extraction failure, jumps to the catch, which shows its message on status bar slot 1. In
		 * every case the extracted files are then deleted and the dialog is disposed.
		 */
		@Override
		public void run() {
			StatusBar.set(0, "Starting firmware load ...");

			try {
				// get and open file
				if (txtFile.getText().length() > 0) {
					file = new File(txtFile.getText());
				}
				else {
					throw new Exception("No file selected");
				}

				// An extraction error ends the load with its own message.
				getZipFiles(file.getAbsolutePath());
			
				if (txtFile.getText().length() <= 0) {
					throw new Exception("Firmware file must be set in text field - load was cancelled");
				}
				
				// open input stream
				FileInputStream fin;
				try {
					// dc100.bin is expected in the working directory as one of the zip's extracted
					// entries; if the zip lacked it, opening fails with this message.
					fin = new FileInputStream("dc100.bin");
				}
				catch (Exception e) {
					throw new Exception("Firmware file is corrupted or you have selected an incorrect file");
				}
				
				// reserve space for binary input
				int n = (int)new File("dc100.bin").length();
				logger.trace(n);
				byte[] fileContent = new byte[n];
				
				// read file into byte array
				fin.read(fileContent);
				fin.close();
				
				// flush input
				DataconUI.device.flush();
				
				// wait for transmit prompt
				DataconUI.device.write("load\r");
				// Waits up to 5000 ms; a timeout ends the load like any other error.
				if (!DataconUI.device.wait("transmit", 5000)) {
					throw new Exception("Timed out waiting for device transmit request");
				}
				else {
					// The device is paused only for the Xmodem transfer and unpaused right after
					// the transmit call returns.
					DataconUI.device.pause(true);
				}
				
				// instantiate download
				xm = new Xmodem();
				xm.setDevice(DataconUI.device);

				// send data to the device
				int sent = xm.xmodemTransmit(fileContent, fileContent.length);
				DataconUI.device.pause(false);

				// flush input again
				DataconUI.device.flush();
				
				if (sent > 0) {
					StatusBar.set(0, "Firmware was written to device " + " -- do not power off, wait 30 secs for auto-boot to complete");
				}
				else {
					StatusBar.set(1, "Firmware wasn't written to device " + " -- do not power off, wait 30 secs for auto-boot to complete");
				}

				try {
					// Matches the 30 seconds named in the status message before the connection is
					// torn down; an interrupt just ends the wait early.
					Thread.sleep(30000);
				} catch (InterruptedException e) {
				}

				// After this block only the Connect menu stays enabled, so the user must reconnect
				// before any device menu item works again.
				if (DataconUI.monitor != null) {
					DataconUI.monitor.exit();
				}

				DataconUI.monitor = null;

				DataconUI.device.disconnect();
				DataconUI.device = null;
				DataconUI.connectStatus.setText("Not connected");
				DataconUI.connectPort.setText(null);

				DataconUI.mntmDisconnect.setEnabled(false);
				DataconUI.mntmLoad.setEnabled(false);
				DataconUI.mntmReset.setEnabled(false);
				DataconUI.mntmInfo.setEnabled(false);
				DataconUI.mnConfig.setEnabled(false);
				DataconUI.mntmDigital.setEnabled(false);
				DataconUI.mntmIoBus.setEnabled(false);
				DataconUI.mntmDiag.setEnabled(false);

				DataconUI.mnConnect.setEnabled(true);
			} catch (Exception e) {
				if (e.getMessage() != null)
				{
					StatusBar.set(1, e.getMessage());
				}
				else
				{
					StatusBar.set(1, "Firmware wasn't written to device");
				}
				logger.trace("Can't write firmware", e);
			}

			deleteFiles();
			
			dispose();
		}
	}
	
	public void getZipFiles(String filename) throws Exception {
		// Extracts every entry into the working directory under its own entry name, rejecting any
		// name whose canonical path leaves that directory.
		try {
			// size of the working buffer
			byte[] buf = new byte[1024];

			ZipInputStream zipInput = null;
			ZipEntry zipEntry;
			String basePath = new File(".").getCanonicalPath();
			// Appending the separator keeps a sibling folder whose name merely starts with the
			// working folder's name from passing the prefix test.
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			zipInput = new ZipInputStream(new FileInputStream(filename));
			zipEntry = zipInput.getNextEntry();
			while (zipEntry != null) 
			{ 
				//for each entry to be extracted
				String entryName = zipEntry.getName();
				
				logger.trace("entryname "+entryName);
				int n;
				FileOutputStream fileOutput;
				File newFile = new File(entryName);
				if (!newFile.getCanonicalPath().startsWith(basePath)) {
					zipInput.close();
					throw new IOException("Zip entry is outside of the working folder: " + entryName);
				}
				String directory = newFile.getParent();

				logger.trace("directory " + directory);
				
				if(directory == null)
				{
					// A top-level entry that already exists as a directory stops extraction of all
					// remaining entries, not just that one.
					if(newFile.isDirectory())
						break;
				}
				
				fileOutput = new FileOutputStream(entryName);             

				// read returns -1 at the end of the current entry, so each output file receives
				// exactly that entry's bytes.
				while ((n = zipInput.read(buf, 0, 1024)) > -1)
					fileOutput.write(buf, 0, n);

				fileOutput.close(); 
				zipInput.closeEntry();
				zipEntry = zipInput.getNextEntry();
			}

			zipInput.close();  
		} catch (Exception e) {
			// Every failure, including a rejected path, reaches the caller with this one message.
			logger.trace("Couldn't extract firmware from zip file",e);
			throw new Exception("Firmware file must be a valid zip file");
		}
	}				

	public static void deleteFiles() {
		// Removes from the working directory the fixed set of names a firmware zip may extract; a
		// name that is absent is skipped silently because the result of delete is ignored.
		File f = new File("clRFU.exe");
		f.delete();
		f = new File("coldload.bin");
		f.delete();
		f = new File("flash.ini");
		f.delete();
		f = new File("dc100.bin");
		f.delete();
		f = new File("pilot.bin");
		f.delete();
		f = new File("coldload16bit.bin");
		f.delete();
		f = new File("checkcs04mem.bin");
		f.delete();
		f = new File("checkramcs0.bin");
		f.delete();
		f = new File("pilot16bit.bin");
		f.delete();
		f = new File("pilotserflash.bin");
		f.delete();
		f = new File("precoldload.bin");
		f.delete();
		f = new File("coldloadserflash.bin");
		f.delete();
	}
}
