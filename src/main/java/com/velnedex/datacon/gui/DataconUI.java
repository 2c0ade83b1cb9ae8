package com.velnedex.datacon.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Collections;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.SwingHelpUtilities;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import jssc.SerialPortList;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataconUI extends JFrame
{
	private static final long serialVersionUID = 7381682448068900660L;
	public static final ApplicationVersion appVersion = new ApplicationVersion(3,3,1) ;
	protected static String buildDate;
	
	private static final Logger logger = LogManager.getLogger(DataconUI.class);
	public static int configVersion = 1;

	private JPanel contentPane;
	private JMenuBar menuBar;
	private JMenu mnFile;
	private JMenu mnHelp;
	private JMenuItem mntmContent;
	private JMenuItem mntmSupport;
	private JSeparator separator;
	private JMenuItem mntmAbout;
	private JMenuItem mntmNew;
	private JMenuItem mntmOpen;
	private JMenuItem mntmSave;
	private JMenuItem mntmSaveAs;
	private JSeparator separator_1;
	private JMenuItem mntmExit;
	public static JMenu mnDevice;
	
	public static ConfigPanel panelConfig;
	public static JTextField statusBar;
	public static JTextField connectStatus;
	public static JTextField connectPort;
	
	public static DataconUI frame;
	public static JMenuItem mntmDisconnect;
	public static JMenuItem mntmReset;
	public static JMenu mnConnect;
	public static JMenuItem mntmSerial;
	public static JMenuItem mntmEthernet;
	public static JMenu mnConfig;
	public static JMenuItem mntmRead;
	public static JMenuItem mntmWrite;
	public static JMenuItem mntmInit;
	public static JMenuItem mntmDiag;
	public static JMenuItem mntmInfo;
	public static char[] password = null;
	private HelpSet hs;
	public static HelpBroker hb;
	private JSeparator separator_2;
	public static DeviceInterface device;
	public static JMenuItem mntmDigital;
	public static DiagWindow monitor;
	public static JMenu mnTools;
	private JMenuItem mntmDownload;
	public static JButton btnHelp;
	public static JMenuItem mntmIoBus;
	private JMenuItem mntmRegisters;
	public static JMenuItem mntmLoad;
	private JSeparator separator_3;
	private JSeparator separator_4;
	private static ConfigInit configInit;
	private static InfoDialog infoDialog;
	private static DigitalDialog digitalDialog;
	private static IoBusDialog iobusDialog;
	private ReadConfig readConfig;
	private WriteConfig writeConfig;
	
	// Application properties
	public static Configurations configs ;
	public static Configuration version ;
	public static Configuration props ;
	public static FileBasedConfigurationBuilder<PropertiesConfiguration> propsBuilder ;
	
	// Thread used to read or write the configuration parameters
	private Thread thread;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		
		// Read the build date from disk
		configs = new Configurations() ;
		
		try {
			   
			// Read the datacon.version file
			version = configs.properties(new File("datacon.version"));
			buildDate = version.getString("build.date");
			
			logger.info("VelneDex DC100 GUI " + appVersion.getFullVersion() + " -- Build Date " + buildDate);
			
		} catch (Exception e)
		{
			logger.error("Failed to read build.date from datacon.version.\r\n",e);
			// This is a fixed fallback so buildDate is never null when it is shown in the About
			// dialog.
			buildDate = "2000-01-01 00:00";
		}
			
		// Create or open the datacon properties file
		try {
			File f = new File("datacon.properties");
			// createNewFile leaves an existing file untouched and only creates an empty one when
			// none exists. The builder below therefore always has a file to load.
			f.createNewFile();
			propsBuilder = configs.propertiesBuilder(f);
			// With auto-save on, every props.setProperty call, such as the "directory" updates, is
			// written to datacon.properties at once, so nothing else saves this file.
			propsBuilder.setAutoSave(true);
			props = propsBuilder.getConfiguration();
			
		} catch (Exception e)
		{
			logger.error("Can not create propeties file --> Exiting", e);
			// The menus read props, so the program cannot run without it. It stops before any
			// window is built.
			System.exit(0);
		}
		
		// Create the look and feel
		try {
			// A failure here is only logged. Startup continues with the default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable e)
		{
			logger.fatal("Can't create look and feel",e);
		}

		// Create the graphical user interface to run on its own thread
		
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					// frame is static because every dialog positions itself 50 px right of and
					// below it.
					frame = new DataconUI();
					frame.setVisible(true);
				} catch (Exception e)
				{
					logger.fatal("Can't create GUI",e);
				}
			}
	
		});
	}

	/**
	 * create the frame.
	 */

	public DataconUI()
	{
		// Closing the window runs the same cleanup as File > Exit, and also deletes any download
		// files.
		addWindowListener(new WindowAdapter()
		{

			@Override
			public void windowClosing(WindowEvent event)
			{
				DownloadDialog.deleteFiles() ;
				exit();
			}

		});
		
		// Handle any leftover download files from prior run
		
		DownloadDialog.deleteFiles() ;

		// Keep tool tips shown indefinitely
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

		// Set no re-sizing
		this.setResizable(false);
		
		// Load the logo off the classpath for the icon image through
		// the class loader.
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		// Set the title on the frame
		setTitle("VelneDex DC100 GUI");
		
		// Create the menu bar
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		// Create the 'File' menu.
		mnFile = new JMenu("File");
		mnFile.setToolTipText("<html>\r\n"
				+ "Manage the transfer of configuration parameters<br>\r\n"
				+ " to and from files.\r\n" + "</html>");
		menuBar.add(mnFile);

		// Create the File -> New menu entry
		mntmNew = new JMenuItem("New");
		mntmNew.setToolTipText("<html>\r\n"
				+ "Clear all configuration parameters.\r\n" + "</html>");
		mntmNew.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// The status bar is cleared, Config is reset, and the reset values are then copied
				// into the panel.
				StatusBar.clear();
				Config.setToDefault();
				panelConfig.set();
			}
		});
		mnFile.add(mntmNew);
		
		// Create the File -> Open menu entry
		
		mntmOpen = new JMenuItem("Open");
		mntmOpen.setToolTipText("<html>\r\n"
				+ "Open a file containing configuration parameters.\r\n"
				+ "</html>");
		mntmOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// If there is a problem reading the file that the
				// validation below doesn't catch then initialize the
				// config to what it was before the problem
				
				String config = Config.get();
				
				// Before opening the file initialize the file dialog to
				// the correct directory.
				
				JFileChooser fc  = new JFileChooser(props.getString("directory",""));
				
				// Change the dialog title to "Open Config File"
				
				fc.setDialogTitle("Open Config File");
				
				// Can only open files not directories
				
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY) ;  
				
				// Set the default file name
				
				fc.setSelectedFile(new File("config.xml"));
				
				// Specify file name filter
				
				fc.addChoosableFileFilter(new FileNameExtensionFilter("*.xml","xml")) ;
				
				// Return value if an approve option was chosen

				int rs = fc.showOpenDialog(frame);             
				// The "directory" property holds the absolute path of the chosen file, not just
				// its folder. It is set before the read is tried, so a later Save writes to this
				// path even if the read fails.
				if (rs == JFileChooser.APPROVE_OPTION)
				{

					// If a file was selected then read the file
					// contents and set the configuration paranters
					// described by the contents.  If opening the file
					// causes an exception then report it
					
					File file = fc.getSelectedFile();
					
					// Set the directory property to the selected file
					
					props.setProperty("directory",file.getAbsolutePath()) ;

					// Clear the configuration before reading
					
					Config.setToDefault();

					try
					{
						// The whole file is read into a buffer sized from file.length(), cast to
						// int, and then parsed as a single string.
						FileInputStream fin = new FileInputStream(file);
						int n = (int) file.length();
						byte[] fileContent = new byte[n];
						fin.read(fileContent);
						fin.close();
					
						Config.set(new String(fileContent));
					
						// If the open file succeeded then set the configuration panel
						// from the new config parameters.
						// In any case call validate to make sure that all parameters
						// are within range.  If out of range they are set to the
						// default value.
						
						panelConfig.set();
						Config.validate();

					} catch (Exception e)
					{
						// If a exception was caught while opening the file
						// set a status message and re-set the configuration
						// parameters to what they were before the error opening
						// the file.
						
						StatusBar.set(1,"Exception while reading the file -- " + e.getMessage());
						// This restores the config captured before the open. The status bar keeps
						// the exception message.
						Config.setToDefault();
						Config.set(config);
					}

				}
			}
		});
		mnFile.add(mntmOpen);
		mntmSave = new JMenuItem("Save");

		mntmSave.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				// Hovering shows the file the next Save will write to.
				if (props.getString("directory","").length() > 0)
				{
					StatusBar.set(0, "Previous config save was to "
							+ props.getString("directory",""));
				} else
				{
					StatusBar.set(0,
							"Config has not been saved yet");
				}
			}
			public void mouseExited(MouseEvent e)
			{
				StatusBar.clear();
			}
		});

		mntmSave.setToolTipText("<html>\r\n"
				+ "Save configuration parameters to the file previously<br>\r\n"
				+ "opened or written to.\r\n" + "</html>");
		mntmSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Update the panel config parameters to the
				// local one
				
				panelConfig.get() ;
				
				// Validate the configuration.  The validate method
				// set the out of range values back to default.
				
				if (Config.validate())
				{
					// panelConfig.get() has already copied the panel values into Config. save()
					// then writes Config.get().
					save();
				} else
				{
					StatusBar.set(1,
							"Config would not validate and cannot be written to file");
				}

			}
		});
		mnFile.add(mntmSave);
		mntmSaveAs = new JMenuItem("Save As");

		mntmSaveAs.setToolTipText("<html>\r\n"
				+ "Save configuration parameters to a file.\r\n" + "</html>");
		mntmSaveAs.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				if (props.getString("directory","").length() > 0)
				{
					StatusBar.set(0, "Previous config save was to "
							+ props.getString("directory",""));
				} else
				{
					StatusBar.set(0,
							"Config has not been saved yet");
				}
			}
			public void mouseExited(MouseEvent e)
			{
				StatusBar.clear();
			}
		});

		mntmSaveAs.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				if (props.getString("directory","").length() > 0)
				{
					StatusBar.set(0, "Previous config save was to "
							+ props.getString("directory",""));
				} else
				{
					StatusBar.set(0,
							"Config has not been saved yet");
				}
			}
			public void mouseExited(MouseEvent e)
			{
				StatusBar.clear();
			}
		});

		mntmSaveAs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				
				// Update the panel config parameters to the
				// local one
				
				panelConfig.get() ;
				
				// Validate the configuration.  The validate method
				// set the out of range values back to default.
				
				if (Config.validate())
				{
					// This path validates the same way as Save, but always asks for a file.
					saveAs();
				} else
				{
					StatusBar.set(1,
							"Config would not validate and cannot be written to file");
				}
				
			}
		});
		mnFile.add(mntmSaveAs);
		separator_1 = new JSeparator();
		mnFile.add(separator_1);
		mntmExit = new JMenuItem("Exit");
		mntmExit.setToolTipText("<html>\r\n"
				+ "Exit from the application.  The device connection<br>\r\n"
				+ "will be closed.\r\n" + "</html>");
		mntmExit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				exit();
			}

		});
		mnFile.add(mntmExit);
		
		// Create the "Device" menu item
		
		mnDevice = new JMenu("Device");
		mnDevice.setToolTipText("<html>\r\n"
				+ "Connect to and interact with an attached device.\r\n"
				+ "</html>");
		menuBar.add(mnDevice);
		
		mnConnect = new JMenu("Connect");
		mnConnect.setToolTipText("<html>\r\n"
				+ "Connect to an attached device.\r\n" + "</html>");
		mnDevice.add(mnConnect);
		
		mntmSerial = new JMenuItem("Serial");
		mntmSerial
				.setToolTipText("<html>\r\n"
						+ "Connect to an attached device using a serial port.\r\n"
						+ "</html>");
		mntmSerial.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				
			// Get a list of the available serial ports from
			// the SerialPortList class.  If there are none
			// then set a status message and return.
			
			String[] portNames = SerialPortList.getPortNames();

			// SerialConnect needs at least one port to choose from.
			if (portNames.length == 0) {
					StatusBar.set(1,"There are no serial ports on this computer");
					return;
				}

			// Collect configuration parameters for the serial
			// connection

			SerialConnect dialog = new SerialConnect(portNames);
			// Dialogs open 50 px right of and below the main frame.
			dialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
			dialog.setVisible(true);
		
			}
		});
		mnConnect.add(mntmSerial);
		mntmEthernet = new JMenuItem("Ethernet");
		mntmEthernet.setToolTipText("<html>\r\n"
				+ "Connect to an attached device using ethernet.\r\n"
				+ "</html>");
		mntmEthernet.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				EthConnect dialog = new EthConnect() ;
				dialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				dialog.setVisible(true);
			}
		});
		mnConnect.add(mntmEthernet);
		mntmDisconnect = new JMenuItem("Disconnect");
		mntmDisconnect.setToolTipText("<html>\r\n"
				+ "Disconnect the attached device.\r\n" + "</html>");
		mntmDisconnect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				disconnect();
			}
		});
		mnDevice.add(mntmDisconnect);
		separator_2 = new JSeparator();
		mnDevice.add(separator_2);
		mntmReset = new JMenuItem("Reset");
		mntmReset.setToolTipText("<html>\r\n"
				+ "Reset the attached device.\r\n" + "</html>");
		mntmReset.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Reset does nothing when no device is attached.
				if (device == null) return ;
				
				device.acquire();
				device.flush() ;
				
				device.write("reset\r");
				// The result of the wait is ignored. The device reboots either way, so the code
				// disconnects unconditionally.
				device.wait(">reset", 1000) ;

				device.release();				

				// After a reset the link is gone. disconnect() clears device and restores the
				// unconnected menu state.
				disconnect() ;
				
				StatusBar.set(0,"Reboot in progress, wait 15 seconds then reconnect") ;
			
			}
		});
		mnDevice.add(mntmReset);
		mnConfig = new JMenu("Config");
		mnConfig.setToolTipText("<html>\r\n"
				+ "Configure an attached device.\r\n" + "</html>");
		mnDevice.add(mnConfig);
		mntmRead = new JMenuItem("Read");
		mntmRead.setToolTipText("<html>\r\n"
				+ "Read configuration parameters from the attached device.\r\n"
				+ "</html>");
		mntmRead.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				
				// Read the configuration.
				
				readConfig = new ReadConfig();
				// Reading runs off the event thread, so the window keeps repainting during the
				// serial or ethernet exchange.
				thread = new Thread(readConfig);
				thread.start() ;
			}
		});
		mnConfig.add(mntmRead);
		mntmWrite = new JMenuItem("Write");
		mntmWrite.setToolTipText("<html>\r\n"
				+ "Write configuration parameters to the attached device.\r\n"
				+ "</html>");
		mntmWrite.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Write the configuration
				
				writeConfig = new  WriteConfig() ;
				// Writing runs off the event thread, as reading does.
				thread = new Thread(writeConfig);
				thread.start();
			}
		});
		mnConfig.add(mntmWrite);
		
		configInit = null ;
		mntmInit = new JMenuItem("Init");
		mntmInit.setToolTipText("<html>\r\n"
				+ "Set configuration parameters in the attached device<br>\r\n"
				+ "to default values.\r\n" + "</html>");
		mntmInit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				configInit = new ConfigInit() ;
				configInit.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				configInit.setVisible(true);
				
				// The isOk result is read only after setVisible returns, so the user's choice is
				// seen only if the dialog blocks until it is closed.
				if (configInit == null || configInit.isOk() == false) return ;
				
				// There is no null check on device here. The Init item sits under the Config menu,
				// which only connect() enables, after a device has been set.
				device.acquire() ;
				device.flush() ;
				
				device.write("default\r");
				
				// On a timeout the device must be released before returning. Otherwise every later
				// acquire would wait on a lock nobody frees.
				if (device.wait(">default", 5000) == false)
				{
					device.release() ;
					StatusBar.set(1, "Timed out waiting for device response");
					return ;
				} 
				
				StatusBar.set(0, "Config has been initialized -- auto reboot in progress, wait 15 seconds then reconnect");
				
				// The 15 s wait runs off the event thread, so the window keeps repainting.
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							// The device stays acquired through the 15 s reboot, so no other command
							// reaches it before disconnect() drops the connection.
							Thread.sleep(15000) ;
						} catch (InterruptedException e) {}
						
						device.release() ;
						
						disconnect() ;
					}
				}).start();
			}
		});
		separator_4 = new JSeparator();
		mnConfig.add(separator_4);
		mnConfig.add(mntmInit);
		
		infoDialog = null ;
		mntmInfo = new JMenuItem("Info");
		mntmInfo.setToolTipText("<html>\r\n"
				+ "Display product version, MAC address, reset counter,<br>\r\n"
				+ "and device date/time.  Clear reset counter.  Set date/time.\r\n"
				+ "</html>");
		mntmInfo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				infoDialog = new InfoDialog() ;
				
				infoDialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				infoDialog.setVisible(true);
			}
		});
		mnDevice.add(mntmInfo);
		mntmDiag = new JMenuItem("Monitor");
		mntmDiag.setToolTipText("<html>\r\n"
				+ "Display diagnostic output from the attached device.\r\n"
				+ "</html>");
		mntmDiag.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				
				// Create a Diagnostic dialog window. Locate it
				// 50 pixels right of and below the main frame
				
				monitor = new DiagWindow() ;
				monitor.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				monitor.setVisible(true);
				
				// Disable the device and tools menus so that while 
				// the Monitor dialog is up the device can't be
				// disconnected and the tool to load firmware can't
				// be run.
				
				mnDevice.setEnabled(false);
				// These menus stay disabled while the Monitor window is open. Re-enabling them is
				// left to the monitor, since nothing here turns them back on.
				mnTools.setEnabled(false);
				
			}
		});
		
		separator_3 = new JSeparator();
		mnDevice.add(separator_3);
		mntmLoad = new JMenuItem("Load Firmware");
		mntmLoad.setToolTipText("<html>\r\n"
				+ "Load firmware into the attached device. <br>\r\n"
				+ "<br>\r\n"
				+ "Used to update a device that already has a previous firmware<br> \r\n"
				+ "version installed that supports remote program update.<br>\r\n"
				+ "<br>\r\n"
				+ "After the load is complete the device will reset automatically.<br>\r\n"
				+ "<br>\r\n"
				+ "To load firmware into an attached device that has no firmware<br>\r\n"
				+ "installed or does not support remote program update use the<br>\r\n"
				+ "Tools > Bootstrap Load menu.\r\n"
				+ "</html>");
		
		mntmLoad.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				LoadDialog download = new LoadDialog() ;
				download.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				download.setVisible(true);
			}
		});
		mnDevice.add(mntmLoad);
		
		mntmDigital = new JMenuItem("Digital I/O");
		mntmDigital.setToolTipText("<html>\r\n"
				+ "Sample DI, DO, SW Power, and Relay pins every second.<br>\r\n"
				+ "Turn on/off or pulse DO, SW Power, and Relay.\r\n" + "</html>");
		mntmDigital.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				digitalDialog = new DigitalDialog();
				digitalDialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				digitalDialog.setVisible(true);
				
			}
		});
		mnDevice.add(mntmDigital);
		
		mntmIoBus = new JMenuItem("I/O Bus");
		mntmIoBus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				iobusDialog = new IoBusDialog();
				
				iobusDialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				iobusDialog.setVisible(true);
			}
		});
		mntmIoBus.setToolTipText("<html>\r\n"
				+ "Get list of modules attached<br>\r\n"
				+ "to the I/O bus.\r\n" + "</html>");
		mnDevice.add(mntmIoBus);
		mnDevice.add(mntmDiag);
	
		// Create the tools menu and add a 'Bootstrap Load'
		// menu item to it
		
		mnTools = new JMenu("Tools");
		mnTools.setToolTipText("<html>\r\n"
				+ "Load firmware to the attached device.\r\n" + "</html>");
		menuBar.add(mnTools);

		mntmDownload = new JMenuItem("Bootstrap Load");
		mntmDownload.setToolTipText("<html>\r\n"
				+ "Write firmware to the attached device.  After the<br> \r\n"
				+ "load is complete you must reset the device.\r\n" + "</html>");
		mntmDownload.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
				// Launch the download dialog
			
				DownloadDialog download = new DownloadDialog() ;
				download.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				download.setVisible(true);

			}
		});


		mnTools.add(mntmDownload);
		mnHelp = new JMenu("Help");
		mnHelp.setToolTipText("<html>\r\n"
				+ "Online user guide and how to get further assistance.\r\n"
				+ "</html>");
		menuBar.add(mnHelp);

		mntmContent = new JMenuItem("Contents");
		mntmContent.setToolTipText("<html>\r\n" + "Online user guide.\r\n"
				+ "</html>");
		mnHelp.add(mntmContent);
		
		mntmRegisters = new JMenuItem("Registers");
		mntmRegisters.setToolTipText("Internal register map.");
		mnHelp.add(mntmRegisters);

		mntmSupport = new JMenuItem("Support");
		mntmSupport
				.setToolTipText("<html>\r\n"
						+ "Contact information to get further assistance.\r\n"
						+ "</html>");
		mntmSupport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				Support dialog = new Support() ;
				dialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				dialog.setVisible(true);
			}
		});
		mnHelp.add(mntmSupport);

		separator = new JSeparator();
		mnHelp.add(separator);

		mntmAbout = new JMenuItem("About");
		mntmAbout.setToolTipText("<html>\r\n"
				+ "GUI  version number and release date.\r\n" + "</html>");
		mntmAbout.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				try
				{
					// Create an about dialog and place it 50 pixels right of the
					// main frame
					
					About dialog = new About(appVersion.getFullVersion(),buildDate) ;
					dialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
					dialog.setVisible(true);
				} catch (Exception e)
				{
					StatusBar.set(1, e.getMessage());
				}
			}
		});
		mnHelp.add(mntmAbout);

		menuBar.add(Box.createHorizontalGlue());

		btnHelp = new JButton();
		btnHelp.setMargin(new Insets(0, 0, 0, 0));
		btnHelp.setToolTipText("<html>\r\n"
				+ "Click to get help<br>\r\n" + "on this view.\r\n" + "</html>");
		btnHelp.setIcon(new ImageIcon(getClass().getClassLoader()
				.getResource("help-browser.png")));
		btnHelp.setBorderPainted(false);
		btnHelp.setContentAreaFilled(false);
		btnHelp.setRolloverEnabled(false);
		btnHelp.setFocusPainted(false);
		menuBar.add(btnHelp);

		// Create the content pane
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout());

		// Create a second content pane and place it into the
		// first one.
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout());

		// Add the device configuration parameters panel
		
		panelConfig = new ConfigPanel();
		// Row 0 holds the config panel and row 1 the status strip.
		contentPanel.add(panelConfig, "cell 0 0,grow");

		
		// Add a horizontal strip of JTextFields.  The far left one
		// is used for a status bar to report errors, warnings, and
		// informative messages
		
		statusBar = new JTextField();		
			
		Font f = statusBar.getFont();
		f = f.deriveFont(Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD));
		statusBar.setFont(f);
		
		statusBar.addMouseListener(new MouseAdapter()
		{
			
			public void mouseClicked(MouseEvent arg0)
			{
				StatusBar.clear();
			}
			
		});
		
		statusBar.setEditable(false);
		statusBar.setToolTipText("<html>\r\n"
				+ "<b>Status Bar</b><br>  \r\n"
				+ "Used for errors, warnings, or informative messages.<br>\r\n"
				+ "Cleared by clicking the status bar, clicking an entry<br>\r\n"
				+ "in the navigation pane, or by clicking File > New.<br>\r\n"
				+ "Background colour is red for errors and warnings<br>\r\n"
				+ "and green for informative messages.\r\n" + "</html>");
		contentPanel.add(statusBar, "cell 0 1,growx");

		// Continue with the connect status and connection port JTextFields
		// in the same cell as the status bar.
		
		connectStatus = new JTextField(10);
		connectStatus.setEditable(false);
		connectStatus
				.setToolTipText("<html>\r\n"
						+ "<b>Connection Status</b><br>\r\n"
						+ "Status of the connection between the GUI and the attached<br> \r\n"
						+ "device.  Either  'connected' or 'not connected'.\r\n" + "</html>");
		connectStatus.setText("Not connected");
		// The "cell 0 1" constraint puts these fields in the same row as the status bar.
		contentPanel.add(connectStatus, "cell 0 1");
		connectPort = new JTextField(10);
		connectPort.setEditable(false);
		connectPort
				.setToolTipText("<html>\r\n"
						+ "<b>Connection Port Identifier</b><br>\r\n"
						+ "Port used to connect to the attached device.  If<br>\r\n"
						+ "ethernet the IP address is displayed.  If serial the<br>\r\n"					
						+ "PC port identifier is displayed.\r\n" + "</html>");
		connectPort.setText(null);
		contentPanel.add(connectPort, "cell 0 1");

		
		SwingHelpUtilities.setContentViewerUI( "com.velnedex.datacon.gui.ExternalLinkContentViewerUI" );

		try {
			
			// If the help set fails to load, only the help broker below is skipped. Disabling
			// the device menu items, pack() and the default config run either way.
			hs = new HelpSet(null, getClass().getClassLoader().getResource("gateway-help.hs"));
		
		}
		catch (Exception ee)
		{
			StatusBar.set(1,"The help files have not been installed properly");
		}

		if (hs != null)
		{
			hb = hs.createHelpBroker();
			// Selecting Registers opens the help page with ID "internal-registers".
			hb.enableHelpOnButton(mntmRegisters, "internal-registers", null);
			
			mntmContent.addActionListener(new CSH.DisplayHelpFromSource(hb));
		}
		
		// Disable items on the menu bar until connected
		
		mntmDisconnect.setEnabled(false);
		// These are the items that connect() enables and disconnect() disables. The three lists
		// must stay in step.
		mntmReset.setEnabled(false);
		mntmInfo.setEnabled(false);
		mntmDigital.setEnabled(false);
		mntmIoBus.setEnabled(false) ;
		mnConfig.setEnabled(false);
		mntmDiag.setEnabled(false);
		mntmLoad.setEnabled(false);
	
		pack();
		
		// Set the configuration to default values and
		// copy those values to the panel
		
		Config.setToDefault() ;
		// Config starts at defaults and the panel shows them until a file is opened or a device is
		// read.
		panelConfig.set();
		
	}
	
	// SaveAs
	//
	// Save configuration parameters to the configuration file.
	// Create a filter to only view *.xml files.
	
	private void saveAs()
	{
		
		// Display a file chooser dialog.  First set the initial 
		// directory so that it is the one where the last save
		// was written to.
		
		JFileChooser fc  = new JFileChooser(props.getString("directory",""));

		// Change the dialog title to "Save Config File"
		
		fc.setDialogTitle("Save Config File");
		
		// Can only save to files not directories
		
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY) ;  
		
		// Set the default file name
		
		fc.setSelectedFile(new File("config.xml"));
		
		// Specify file name filter
		
		fc.addChoosableFileFilter(new FileNameExtensionFilter("*.xml","xml")) ;
		
		// Return value if an approve option was chosen

		int rs = fc.showSaveDialog(frame);  
		
		// If the chooser is cancelled, nothing is written and the stored path is left unchanged.
		if (rs == JFileChooser.APPROVE_OPTION)
		{
			// If a file was chosen then write the contents and
			// save the directory path to the properties
			
			File file = fc.getSelectedFile();
			
			// Set the directory property to the selected file
			
			props.setProperty("directory",file.getAbsolutePath()) ;
			
			try
			{
				String fileContent = Config.get();
				// FileWriter replaces any existing file at this path. The chooser does not ask for
				// confirmation.
				BufferedWriter fout = new BufferedWriter(new FileWriter(file));
				fout.write(fileContent);
				fout.close();
				StatusBar.set(0,"Saved to " + file.getAbsolutePath());
			} catch (Exception e)
			{
				StatusBar.set(1,"Exception while writing the file -- " + e.getMessage());			
			}
		}
	}
	
	// Save
	//
	// Save the configuration parameters to the configuration
	// file.  If a file doesn't exist then call the Save As routine.
	
	private void save()
	{
		// If the directory property has a zero length file name
		// then call saveAs
		
		if (props.getString("directory","").length() == 0)
		{
			// When no file has been used yet, there is no target, so the user is asked for one.
			saveAs();
			return;
		}

		// This is the full path of the last file opened or saved, so Save overwrites that file
		// directly without showing a chooser.
		File file = new File(props.getString("directory",""));

		try
		{
			String fileContent = Config.get();
			BufferedWriter fout = new BufferedWriter(new FileWriter(file));
			fout.write(fileContent);
			fout.close();
			StatusBar.set(0,"Saved to " + file.getAbsolutePath());

		} catch (Exception e)
		{
			StatusBar.set(1,"Exception while writing the file -- " + e.getMessage());

		}

	}

	// Connect
	//
	// When this method is called the frame should be connected to the
	// attached serial cable or ethernet connection.  Set the connection
	// status to "Connected", set the connection port to 'port' and
	// enable/disable menu items.
	
	public static void connect(String port)
	{
		connectStatus.setText("Connected");
		connectPort.setText(port);
		
		
		mntmDisconnect.setEnabled(true);
		mntmLoad.setEnabled(true);
		mntmReset.setEnabled(true);
		mntmInfo.setEnabled(true);
		mnConfig.setEnabled(true);
		mntmDigital.setEnabled(true);
		mntmIoBus.setEnabled(true) ;
		mntmDiag.setEnabled(true);
		// Connect is disabled while a device is attached, so only one connection exists at a time.
		mnConnect.setEnabled(false);
	
		// If the Monitor window is already open, its View menu is enabled and the device's
		// diagnostic output is routed to its text area.
		if (monitor != null) {
			monitor.mnView.setEnabled(true);
			device.setDiag(monitor.textArea) ;
		}
		
		
	}
	
	// Disconnect
	//
	// When this method is called the device connection should be
	// closed and any open device dialogs shut down.
    
	public static void disconnect()
	{
		// With no device there is nothing to close, and the dialogs are left as they are.
		if (device == null) return ;

		// Disconnect from the device.  If the monitor, config initialize, info,
		// digital, or iobus dialog is open close it.
		
		if (monitor != null) monitor.exit();
		if (configInit != null) configInit.dispose();
		if (infoDialog != null) infoDialog.dispose();
		if (digitalDialog != null) digitalDialog.dispose();
		if (iobusDialog != null) iobusDialog.dispose() ;

		// The dialog references are cleared so a later disconnect does not dispose them again, and
		// connect() does not send diagnostics to a closed monitor.
		monitor = null ;
		configInit = null;
		infoDialog = null ;
		digitalDialog = null ;
		iobusDialog = null ;
		
		// Tell the device to exit and wait up to 1 second for its response

		device.acquire();
		device.write("exit\r");
		// If ">exit" does not arrive within 1000 ms, the code still closes the link. The result of
		// the wait is not checked.
		device.wait(">exit", 1000) ;
		device.disconnect() ;
		device.release();

		// Once device is null, disconnect() and the Reset handler return early. A second call, for
		// example from exit() after a reset, is therefore harmless.
		device = null ;
		
		connectStatus.setText("Not connected");
		connectPort.setText(null);
		
		mntmLoad.setEnabled(false);
		mntmDisconnect.setEnabled(false);
		mntmReset.setEnabled(false);
		mntmInfo.setEnabled(false);
		mnConfig.setEnabled(false);
		mntmDigital.setEnabled(false);
		mntmIoBus.setEnabled(false) ;
		mntmDiag.setEnabled(false);
		mntmLoad.setEnabled(false);
		// Connect becomes available again only after the device has been released and cleared.
		mnConnect.setEnabled(true);
		
	}

	// Exit
	//
	// Perform the same disconnect operation and then exit the application
	
	private void exit()
	{
		// Disconnecting first sends "exit" to the device and closes the link before the JVM stops.
		disconnect() ;
		
		System.exit(0);
		
	}

	// ReadConfig
	//
	// Read the configuration on its own thread from the attached device,
	// and if successfully read the configuration then 
	// write the config to the local backup files
	
	public class ReadConfig extends Thread
	{
		/**
		 * Only run() is used. An instance is passed to a new Thread rather than started itself.
		 */
		public void run()
		{
			// The backup files are written only when the read reports success.
			if (ConfigReader.read() == true) {   // Read the configuration
				 BackupWriter.write() ;          // Write the backup files
			}
		}
	}

	// WriteConfig
	//
	// Write the configuration on its own thread to the attached device,
	// and if successfully wrote the configuration then 
	// write the config to the local backup files
	//
	
	public class WriteConfig extends Thread
	{
		public void run()
		{
			// The backup files are written only when the write to the device reports success.
			if (ConfigWriter.write() == true) {   // Write the configuration
				 BackupWriter.write() ;          // Write the backup files
			}
		}
	}

	
}
