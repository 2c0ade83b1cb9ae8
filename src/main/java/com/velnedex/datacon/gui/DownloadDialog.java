/*
 * Modal dialog that loads a zipped firmware image onto a device through a PC serial port by
 * running an external loader program. The constructor pre-fills the file field, lists the serial
 * ports and restores the last port used. OK starts a Download on a new thread, which saves the
 * port, extracts the zip into the working directory, writes registry values pointing at the
 * extracted files and launches clrfu.exe. It then starts a ReadInputStream thread that turns the
 * loader's output into status-bar progress. When the loader exits, Download resets the connection
 * menus, reports the result, deletes the extracted files and disposes the dialog. The Cancel
 * button, the reader and Download share the volatile finish flag and the loader process.
 */
package com.velnedex.datacon.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import jssc.SerialPortList;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadDialog extends JDialog
{
	private static final Logger         logger            = LogManager.getLogger(DownloadDialog.class);

	private static final long           serialVersionUID  = -1603862340390976059L;

	/**
	 * Static, so it is shared by every instance of the dialog.
	 */
	private static JComboBox<String>	cmbxPort;
	/**
	 * Stays null until OK is clicked; Cancel uses that to decide whether it must dispose the
	 * dialog itself.
	 */
	private Thread						thread;
	private Download					download;
	private Process						loader;
	/**
	 * Set by Cancel or by the reader on a failure line, and cleared at the start of each Download.
	 * Once it is set, the reader stops reading and Download reports the load as failed.
	 */
	private volatile boolean			finish;
	private JTextField					txtFile;
	private File						file;

	public DownloadDialog()
	{
		StatusBar.clear();
		setModalityType(DEFAULT_MODALITY_TYPE);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Load Firmware");
		getContentPane().setLayout(new MigLayout());

		JLabel lblFile = new JLabel("File");
		lblFile.setToolTipText("<html>\r\nA zip file containing the DC100 firmware.\r\n" + "</html>");
		getContentPane().add(lblFile, "flowx,cell 0 0");

		txtFile = new JTextField(10);
		getContentPane().add(txtFile, "cell 0 0,growx");
		txtFile.setText("");

		try
		{
			File folder = new File("firmware");
			File[] listOfFiles = folder.listFiles();
			// listFiles returns null when the firmware folder is missing, so the loop throws and
			// the catch leaves the field empty.
			for (File f : listOfFiles)
			{
				if (f.isFile() && f.getName().toLowerCase().contains("dc100") && f.getName().toLowerCase().endsWith("_fwr.zip"))
				{
					// Keeps the case-insensitively greatest matching path. The empty initial text
					// sorts first, so the first match is always taken; firmware/dc100_v2_fwr.zip,
					// for example, then replaces firmware/dc100_v1_fwr.zip.
					if (txtFile.getText().compareToIgnoreCase(f.getPath()) < 0) txtFile.setText(f.getPath());
				}
			}
		}
		catch (Exception e)
		{
			logger.trace(e);
		}

		JButton btnOk = new JButton("OK");
		btnOk.setToolTipText("<html>\r\nClick 'ok' to start loading the firmware.<br>\r\n<br>\r\nThe status bar will show the status of<br>\r\nthe loading process.<br>\r\n<br>\r\nYou need to ensure the programming <br>\r\n"
				+ "cable has been connected from your PC<br>\r\nto the attached device's COM0 port prior<br>\r\nto clicking 'ok'.\r\n" + "\r\n" + "</html>");
		btnOk.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent arg0)
			{
				if (txtFile.getText().length() == 0)
				{
					StatusBar.set(1, "Firmware filename must be provided");
					return;
				}
				// One load at a time: the dialog closes when it ends.
				btnOk.setEnabled(false);
				// download is assigned at the end of the constructor, before any click can reach
				// this listener.
				thread = new Thread(download);
				thread.start();
			}
		});

		JLabel lblPort = new JLabel("PC Port");
		lblPort.setToolTipText("<html>\r\nSerial port number of the PC port<br>\r\n"
				+ "that is  connected  to the attached<br>\r\ndevice's COM0 port.\r\n" + "</html>");
		getContentPane().add(lblPort, "flowx,cell 0 2,alignx right");
		cmbxPort = new JComboBox<String>();
		cmbxPort.setModel(new DefaultComboBoxModel<String>(new String[] {}));
		getContentPane().add(cmbxPort, "cell 0 2,alignx right");

		String[] portNames = SerialPortList.getPortNames();
		for (String s : portNames)
		{
			cmbxPort.addItem(s);
		}
		// Restores the port saved by the last Download; a non-editable combo ignores a saved name
		// that is not among the listed ports.
		if (DataconUI.props.getString("loader.port", "").length() > 0) cmbxPort.setSelectedItem(DataconUI.props.getString("loader.port"));

		getContentPane().add(btnOk, "cell 0 2,alignx right");

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setToolTipText("<html>\r\nClick 'cancel' to stop the firmware load.<br>\r\n<br>\r\n"
				+ " If 'cancel' is clicked before the 'ok' button <br>\r\nis clicked then you may not  need to reset <br>\r\n" + "the device. <br>\r\n<br>\r\n"
				+ " If 'cancel' is clicked after the 'ok' button is<br> \r\n"
				+ "clicked and the  load starts you will need<br>\r\n to reset the device.\r\n" + "</html>");
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Tells the reader loop to stop, and makes Download report the load as cancelled.
				finish = true;

				// The loader is null until its process has been started
				if ((download != null) && (loader != null)) loader.destroy();

				// Dispose here only if the load thread was never started; otherwise
				// the load thread disposes the dialog when it ends
				if (thread == null) dispose();
			}
		});
		getContentPane().add(btnCancel, "cell 0 2");

		JLabel lblFolder = new JLabel("");
		lblFolder.setToolTipText("<html>\r\nClick to browse to a firmware file.\r\n" + "</html>");
		lblFolder.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Browse for the firmware zip file
				JFileChooser fc = new JFileChooser("./firmware");
				fc.setDialogTitle("Firmware Zip File");
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// The chooser opens on the current text, so a pre-filled file is preselected, and
				// only .zip files are offered.
				fc.setSelectedFile(new File(txtFile.getText()));
				fc.setAcceptAllFileFilterUsed(false);
				fc.addChoosableFileFilter(new FileNameExtensionFilter("*.zip", "zip"));
				int rs = fc.showOpenDialog(null);
				if (rs == JFileChooser.APPROVE_OPTION)
				{
					// Download re-reads the path from txtFile, so later edits to the field
					// override this choice.
					file = fc.getSelectedFile();
					txtFile.setText(file.getAbsolutePath());
				}
			}
		});
		lblFolder.setIcon(new ImageIcon(getClass().getClassLoader().getResource("folder.png")));
		getContentPane().add(lblFolder, "cell 0 0");

		pack();

		// Created last; OK runs this same object on a new thread.
		download = new Download();
	}

	public class ReadInputStream implements Runnable
	{
		/**
		 * Reads the loader's standard output line by line until the stream ends, a stop line
		 * arrives or finish is set. Keywords are tested in order, so a line matching an earlier
		 * keyword never reaches a later one. "not open" and "Error" set finish so the load counts
		 * as failed, while "Elapsed Time" stops reading and leaves finish unchanged.
		 */
		public void run()
		{
			try
			{
				InputStream stream = loader.getInputStream();
				BufferedReader input = new BufferedReader(new InputStreamReader(stream));

				while (finish == false)
				{
					String line = input.readLine();
					logger.trace("line: " + line);

					if (line == null) break;

					// Exit thread when the port could not be opened
					if (line.contains("not open"))
					{
						finish = true;
						break;
					}

					// Look for progress bar messages
					if (line.contains("BIOS"))
					{
						StatusBar.set(0, "Loading firmware ... 34% complete");
					}
					else if (line.contains("flash"))
					{
						StatusBar.set(0, "Loading firmware ... 47% complete");
					}
					else if (line.contains("Coldloader"))
					{
						StatusBar.set(0, "Loading firmware ...");
					}
					else if (line.contains("Program"))
					{
						StatusBar.set(0, "Loading firmware ... 60% complete");
					}
					else if (line.contains("Error"))
					{
						finish = true;
						break;
					}
					else if (line.contains("Elapsed Time"))
					{
						break;
					}

					// When we're programming the application code, the progress is built into the
					// status bar
					else if (line.contains("bytes sent"))
					{
						String[] fields = line.split(" ");
						if (fields.length < 3) continue;
						// Fields 0 and 2 are read as numbers and mapped onto 60 to 100 percent:
						// with 51200 and 102400, percent is 60 + (int)(40 × 0.5) = 80. A
						// non-numeric field throws and ends the reader through the catch below.
						int percent = 60 + (int) (40.0 * Double.valueOf(fields[0]) / Double.valueOf(fields[2]));
						// Values that truncate to 60 are skipped so the 60% message stays until
						// real progress shows; for example, 1000 and 102400 give 60.
						if (percent < 61) continue;
						StatusBar.set(0, String.format("Loading firmware ... %d%% complete", percent));
					}
				}
				// Reached after any loop exit. Destroying the loader here also ends Download's
				// waitFor if the process is still running.
				input.close();
				loader.destroy();
			}
			catch (Exception e)
			{
				logger.trace("Couldn't download firmware", e);
			}
		}
	}

	public class Download implements Runnable
	{
		/**
		 * Runs on the thread started by OK. Every path, including an exception, ends by deleting
		 * the extracted files and disposing the dialog.
		 */
		public void run()
		{
			// Reset so that a flag left by an earlier run does not count against this one.
			finish = false;

			try
			{
				// Get pc port #
				DataconUI.props.setProperty("loader.port", cmbxPort.getSelectedItem());
				// Drops the first three characters of the port name, so COM4 gives 4. With no port
				// selected the value is null and the call throws into the catch below.
				String port = ((String) cmbxPort.getSelectedItem()).substring(3);

				// Get file
				if (txtFile.getText().length() <= 0)
				{
					throw new Exception("Firmware file must be set in text field - load was cancelled");
				}
				file = new File(txtFile.getText());

				// Unzip file
				getZipFiles(file.getAbsolutePath());

				// Fill registry with extraction dir + filenames
				String workPath = new File("").getAbsolutePath();
				// Each registry value is workPath, a backslash and a fixed file name, using the
				// same names that deleteFiles removes.
				setRegistry(workPath);

				// Now write bioses to flash as well as application code to flash
				loader = Runtime.getRuntime().exec("./clrfu.exe dc100.bin -s " + port + ":2400 -usb+ -v");
				// The reader runs alongside this thread, so the loader's output is consumed while
				// this thread waits for the exit code.
				Thread reader = new Thread(new ReadInputStream());
				reader.start();

				// Exit code 1 counts as success, and only when the reader did not set finish. The
				// reader is waited for, so it has seen the loader's last lines.
				int status = loader.waitFor();
				reader.join();

				// Clear gui details and force user to connect
				DataconUI.connectStatus.setText("Not connected");
				DataconUI.connectPort.setText(null);
				DataconUI.mntmDisconnect.setEnabled(false);
				DataconUI.mntmReset.setEnabled(false);
				DataconUI.mntmInfo.setEnabled(false);
				DataconUI.mntmDigital.setEnabled(false);
				DataconUI.mnConfig.setEnabled(false);
				DataconUI.mntmDiag.setEnabled(false);
				DataconUI.mnConnect.setEnabled(true);
				// Runs whatever the exit status, so the user has to connect again after any load
				// attempt.
				DataconUI.disconnect();

				// Success
				if ((status == 1) && (finish == false))
					StatusBar.set(0, "Firmware loading is complete ... you need to reset the attached device");
				else
					StatusBar.set(1, "Firmware loading was cancelled or serial port is in use");
			}
			catch (Exception e)
			{
				// Shows the exception's message, such as the empty-file message thrown above.
				StatusBar.set(0, e.getMessage());
				logger.trace("Can't download firmware", e);
			}

			// Delete all the extracted files
			deleteFiles();

			// Close the dialog
			dispose();
		}
	}

	/**
	 * Extracts each entry of the zip to the same relative path under the working directory,
	 * copying 1 KB at a time, and skips entries whose canonical path falls outside that directory.
	 * Any failure is only logged, and it stops the extraction with the files written so far left
	 * in place.
	 */
	public void getZipFiles(String filename)
	{
		try
		{
			byte[] buf = new byte[1024];
			ZipInputStream zipInput = null;
			ZipEntry zipEntry;
			zipInput = new ZipInputStream(new FileInputStream(filename));

			zipEntry = zipInput.getNextEntry();

			while (zipEntry != null)
			{
				// for each entry to be extracted
				String entryName = zipEntry.getName();
				logger.trace("entryname " + entryName);
				int n;
				FileOutputStream fileOutput;
				File newFile = new File(entryName);
				if (!isInWorkDir(newFile))
				{
					logger.trace("skipping entry outside working directory " + entryName);
					zipInput.closeEntry();
					zipEntry = zipInput.getNextEntry();
					continue;
				}
				String directory = newFile.getParent();
				logger.trace("directory " + directory);
				if (directory == null)
				{
					if (newFile.isDirectory()) break;
				}
				fileOutput = new FileOutputStream(entryName);

				// read returns -1 at the end of the current entry, not of the whole archive.
				while ((n = zipInput.read(buf, 0, 1024)) > -1)
					fileOutput.write(buf, 0, n);

				fileOutput.close();
				zipInput.closeEntry();
				zipEntry = zipInput.getNextEntry();

			}// while
			zipInput.close();
		}
		catch (Exception e)
		{
			logger.trace("Can't extract firmware from zip file", e);
		}
	}

	/**
	 * Canonical paths resolve "..", so an entry such as ../x falls outside. The trailing separator
	 * keeps a sibling such as /work2/x from matching a base of /work; the base itself, which lacks
	 * the separator, also fails.
	 */
	private static boolean isInWorkDir(File f) throws IOException
	{
		String base = new File("").getCanonicalPath();
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}

	/**
	 * File.delete returns false for an absent file and the result is ignored, so this behaves the
	 * same after a partial or failed extraction.
	 */
	public static void deleteFiles()
	{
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

	/**
	 * Runs the Windows reg add command ten times, waiting for each, to store the full path of each
	 * extracted support file under one fixed HKCU key. The /f switch overwrites existing values
	 * without a prompt. The first failure skips the remaining values and is only logged.
	 */
	private void setRegistry(String path)
	{
		try
		{
			String fn = path + "\\coldload.bin";
			Process p = Runtime.getRuntime().exec(
					"reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v ColdLoader /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();

			fn = path + "\\coldload16bit.bin";
			p = Runtime.getRuntime().exec(
					"reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v ColdLoader16 /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();

			fn = path + "\\checkcs04mem.bin";
			p = Runtime.getRuntime().exec(
					"reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v CS0detect /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();

			fn = path + "\\flash.ini";
			p = Runtime.getRuntime()
					.exec("reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v \"Flash table\" /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();

			fn = path + "\\checkramcs0.bin";
			p = Runtime.getRuntime().exec(
					"reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v FlashDetect /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();

			fn = path + "\\pilot.bin";
			p = Runtime.getRuntime().exec(
					"reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v PilotBIOS /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();

			fn = path + "\\pilot16bit.bin";
			p = Runtime.getRuntime().exec(
					"reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v PilotBIOS16 /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();

			fn = path + "\\pilotserflash.bin";
			p = Runtime.getRuntime().exec(
					"reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v PilotSerBIOS /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();

			fn = path + "\\precoldload.bin";
			p = Runtime.getRuntime().exec(
					"reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v PreColdLoader /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();

			fn = path + "\\coldloadserflash.bin";
			p = Runtime.getRuntime().exec(
					"reg add \"HKCU\\Software\\ZWorld\\RFU\\3.23\\File Locations\" /v SerialColdLoader /t REG_SZ /d \""
							+ fn + "\" /f");
			p.waitFor();
			logger.trace("end set registry");
		}
		catch (Exception e)
		{
			logger.trace("Can't set registry with firmware filenames", e);
		}
	}

}
