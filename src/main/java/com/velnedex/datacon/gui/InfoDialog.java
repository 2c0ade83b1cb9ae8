/*
 * Modal "Info" dialog that exchanges commands with the attached device through DataconUI.device,
 * mostly in one pattern: flush, write a command ending in "\r", wait for ">command" with a 3000
 * timeout, then read the reply. The constructor queries time, version, MAC, reset counter and
 * voltage in that order and, once all five answer, starts an UpdateTime thread to refresh the PC
 * clock field; a failure goes to the status bar and disposes the dialog. Buttons get or set the
 * device time, clear the counter, and sample or calibrate the supply voltage; the volatile finish
 * flag, set by dispose, stops the clock thread.
 */
package com.velnedex.datacon.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class InfoDialog extends JDialog {

	private static final long serialVersionUID = -1603862340390976059L;
	private JFormattedTextField txtDateTime;
	private JTextField txtVersion;
	private JTextField txtMAC;
	private JTextField txtPC;
	private UpdateTime timer;
	private JTextField txtCounter;
    /**
     * Used by the device date/time field to parse and format, and by the Get and Set to PC
     * buttons; the clock thread works from its own clone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
	/**
	 * Written by dispose and the constructor's failure path, and read in a loop by UpdateTime on
	 * another thread; volatile makes each write visible to that loop without locking.
	 */
	private volatile boolean finish;
	private JSpinner txtPower;
	
	/**
	 * Create the dialog.
	 */
	public InfoDialog() {
		// Strict parsing makes commitEdit reject out-of-range fields, such as month 13 or minute
		// 60, instead of rolling them into the next year or hour.
		sdf.setLenient( false );
		StatusBar.clear();
		this.setModalityType( ModalityType.APPLICATION_MODAL );
		this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		this.setResizable( false );
		this.setIconImage( 
				Toolkit.getDefaultToolkit().getImage( 
						this.getClass().getClassLoader().getResource( 
								"logo.gif" )));
		this.setTitle( "Info" );
		this.getContentPane().setLayout( new MigLayout());
		
		JLabel lblVersion = new JLabel("Version");
		lblVersion.setToolTipText( 
				"<html>\r\n" + 
				"Attached device firmware product name<br>\r\n" + 
				"and product release number.\r\n" + 
				"</html>\r\n" );
		getContentPane().add(lblVersion, "cell 0 0,alignx left");

		txtVersion = new JTextField();
		this.txtVersion.setEditable( false );
		this.getContentPane().add( this.txtVersion, "flowx,cell 1 0,growx" );
		
		JLabel lblMac = new JLabel("MAC Address");
		lblMac.setToolTipText( 
				"<html>\r\n" + 
				"Device MAC address that is obtained from<br>\r\n" + 
				"the device ID block.\r\n" + 
				"</html>" );
		getContentPane().add(lblMac, "cell 0 1,alignx left");

		txtMAC = new JTextField();
		this.txtMAC.setEditable( false );
		this.getContentPane().add( this.txtMAC, "cell 1 1,growx" );		
		
		JLabel lblPower = new JLabel("Supply Voltage");
		lblPower.setToolTipText( 
			"<html>\r\n" + 
			"Supply voltage obtained from the PWR pin using<br>\r\n" + 
			"the ADC converter.  Volts.<br>\r\n" + 
			"When entering a value for calibration the value must<br>\r\n" +
			"be in the range 10.00 to 30.00 V.\r\n" + 
			"</html>" );
		getContentPane().add(lblPower, "cell 0 2,alignx left");

		txtPower = new JSpinner();
		// Starts at 30.0 with a range of 10.0 to 30.0 and a 0.01 step, matching the calibration
		// range given in the tooltip.
		this.txtPower.setModel( new SpinnerNumberModel( 30.0, 10.0, 30.0, 0.01 ));
		this.getContentPane().add( this.txtPower, "flowx,cell 1 2,growx" );		
		
		JLabel lblResetCounter = new JLabel("Reset Counter");
		lblResetCounter.setToolTipText( 
				"<html>\r\n" + 
				"Device MAC address that is obtained from<br>\r\n" + 
				"the device ID block.\r\n" + 
				"</html>" );
		getContentPane().add(lblResetCounter, "cell 0 3,alignx left");

		txtCounter = new JTextField();
		this.txtCounter.setEditable( false );
		this.getContentPane().add( this.txtCounter, "flowx,cell 1 3,growx" );
		
		JLabel lblCurrentDatetime = new JLabel("PC Date/Time");
		lblCurrentDatetime.setToolTipText( 
				"<html>\r\n" + 
				"PC date and time in W3C format.<br>\r\n" + 
				"yyyy-mm-ddThh:mm:ss<br>\r\n" + 
				"The 'T' separates date and time.\r\n" + 
				"</html>" );
		getContentPane().add(lblCurrentDatetime, "cell 0 4,alignx left");

		txtPC = new JTextField();
		this.txtPC.setEditable( false );
		this.getContentPane().add( this.txtPC, "flowx,cell 1 4,growx" );
		
		JLabel lblDatetime = new JLabel("Device Date/Time");
		lblDatetime.setToolTipText( 
				"<html>\r\n" + 
				"Device date and time in W3C format.<br>\r\n" + 
				"yyyy-mm-ddThh:mm:ss<br>\r\n" + 
				"The 'T' separates date and time.\r\n" + 
				"</html>\r\n" );
		getContentPane().add(lblDatetime, "cell 0 5,alignx left");

		// Giving the field sdf as its format makes commitEdit in the Set handler parse the text
		// with the strict pattern, and makes setValue format a Date back with it.
		txtDateTime = new JFormattedTextField( sdf );
		this.getContentPane().add(this.txtDateTime, "flowx,cell 1 5,growx");
		
		// Filled with the PC time first; the constructor's "time" query further down overwrites it
		// with the device's reply.
		this.txtDateTime.setText( sdf.format( new Date()));
		
		JButton btnGet = new JButton( "Get" );
		btnGet.setToolTipText( "<html>\r\n" + 
				"Get date/time from the attached device.\r\n" + 
				"</html>" );
		btnGet.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent event ) {
				DataconUI.device.flush();
				DataconUI.device.write( "time\r" );
				if( ! DataconUI.device.wait( ">time", 3000 )) {
					StatusBar.set( 1, "Can't get device date/time" );
				} else {
					String s = DataconUI.device.read( 3000 );
					try {
						// Only a reply containing the 'T' separator is parsed; otherwise, or if
						// strict parsing fails, the field keeps its old value and the status bar
						// is still cleared.
						if( s.indexOf( "T" ) != -1 ) {
							txtDateTime.setValue( sdf.parse( s ));
						}
					} catch( ParseException e ) {}
					StatusBar.clear();
				}
			}
		});
		getContentPane().add(btnGet, "flowx,cell 1 6,growx");
		
		JButton btnSet = new JButton( "Set" );
		btnSet.setToolTipText( "<html>\r\n" + 
				"Set date/time of the attached device to<br>\r\n" + 
				"the value in the device date/time text field.\r\n" + 
				"</html>" );
		btnSet.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent event ) {
				try {
					StatusBar.clear();
					// commitEdit parses the text with sdf; a bad entry stops here with a status
					// message, so only text that matches the pattern goes out in the "time <value>
					// " command.
					txtDateTime.commitEdit();
				} catch( ParseException e ) {
					StatusBar.set( 1, "Date/time is not valid" );
					return;
				}
				DataconUI.device.write( "time " + txtDateTime.getText() + " \r" );
				if( ! DataconUI.device.wait( ">time", 3000 )) {
					StatusBar.set( 1, "Can't set device date/time" );
				}
			}
		});
		getContentPane().add(btnSet, "cell 1 6,growx");
		
		JButton btnClear = new JButton("Clear");
		btnClear.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent event ) {
				StatusBar.clear();
				DataconUI.device.flush();
				// The counter field is set to "0" locally once the ">count" echo arrives; it is
				// not re-read from the device.
				DataconUI.device.write( "count clear\r" );
				if( DataconUI.device.wait( ">count", 3000 )) {
					txtCounter.setText( "0" );
				} else {
					StatusBar.set( 1, "Can't clear device's reset counter" );
				}
			}
		});
		btnClear.setToolTipText( "<html>\r\n" + 
				"Set the reset counter of the<br>\r\n" + 
				"attached device to zero.\r\n" + 
				"</html>" );
		getContentPane().add(btnClear, "cell 1 3");
		
		JButton btnSetPC = new JButton("Set to PC");
		btnSetPC.setToolTipText( 
				"<html>\r\n" + 
				"Set date/time of the attached device to<br>\r\n" + 
				"the value in the PC date/time text field.\r\n" + 
				"</html>" );
		getContentPane().add(btnSetPC, "cell 1 5,growx");
		btnSetPC.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent event ) {
				StatusBar.clear();
				Date date = new Date();
				// The field shows the current PC time, but the command carries that time plus 500
				// ms: at 12:00:00.000 the device is sent 12:00:00, and at 12:00:00.600 it is sent
				// 12:00:01, since sdf drops milliseconds.
				txtDateTime.setText( sdf.format( date ));
				date = new Date( date.getTime() + 500 );
				DataconUI.device.write( "time " + sdf.format( date )+ " \r" );
				if( ! DataconUI.device.wait( ">time", 3000 )) {
					StatusBar.set( 1,  "Can't set device date/time" );
				}
			}				
		});
		
		JButton btnClose = new JButton("Close");
		btnClose.setToolTipText( 
				"<html>\r\n" + 
				"Close the info window.\r\n" + 
				"</html>" );
		btnClose.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent event ) {
				finish = true;
				dispose();
			}			
		});
		getContentPane().add(btnClose, "cell 1 6,alignx left");
		
		JButton btnGetPower = new JButton( "Get" );
		btnGetPower.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent event ) {
				DataconUI.device.flush();
				DataconUI.device.write( "voltage\r" );
				if( DataconUI.device.wait( ">voltage", 3000 )) {
					// The reply is divided by 100, so a reply of 1250 shows as 12.50 V in the
					// spinner.
					txtPower.setValue( Float.parseFloat( DataconUI.device.read( 1000 ))/100.0 );
				} else {
					StatusBar.set( 1,  "Can't get voltage from device" );
				}
			}				
		});
		btnGetPower.setToolTipText( 
				"<html>\r\n" + 
				"Sample the supply voltage.\r\n" + 
				"</html>" );
		getContentPane().add(btnGetPower, "cell 1 2");
		
		JButton btnCalib = new JButton( "Calibrate" );
		btnCalib.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent event ) {
				CalibrateDialog dialog = new CalibrateDialog();
				// The calibration dialog opens 175 to the right of and 70 below this dialog;
				// calibrateOk() is read as soon as setVisible returns.
				dialog.setLocation( 
						175 + InfoDialog.this.getLocation().x, 
						70 + InfoDialog.this.getLocation().y );
				dialog.setVisible( true );
				if( ! dialog.calibrateOk()) {
					// Status level 1 goes with every failure message in this dialog, and 0 with
					// the two calibration outcome notices.
					StatusBar.set( 0, "Supply voltage calibration was cancelled" );
				} else {
					try {
						StatusBar.clear();
						// commitEdit takes any value still being typed in the spinner's editor
						// before getValue is read, so an entry outside 10.00 to 30.00, or one that
						// is not a number, is reported instead of sent.
						txtPower.commitEdit();
					} catch( ParseException e ) {
						StatusBar.set( 1, "Supply voltage is not valid" );
						return;
					}
					
					DataconUI.device.flush();
					// The value in volts is scaled to hundredths and truncated to an int, so 12.5
					// in the spinner sends "calibrate 1250 ".
					DataconUI.device.write( "calibrate " + 
							(int)(((Number)txtPower.getValue()).floatValue()*100) + " \r" );
					if( ! DataconUI.device.wait( ">calibrate", 3000 )) {
						StatusBar.set( 1,  "Couldn't calibrate supply voltage" );
					} else {
						StatusBar.set( 0, "Supply voltage calibration was completed" );
					}
				}
			}				
		});
		btnCalib.setToolTipText( 
				"<html>\r\n" + 
				"Calibrate the supply voltage.\r\n" + 
				"</html>" );
		getContentPane().add(btnCalib, "cell 1 2");
		
		// Read the current info from the device; close the dialog if any query fails.
		try {
			// The first missing echo throws, which skips the later queries and means the clock
			// thread is never started.
			DataconUI.device.flush();
			DataconUI.device.write( "time\r" );
			if( ! DataconUI.device.wait( ">time", 3000 )) {
				throw new Exception( "Can't get date/time from device" );
			} else {
				this.txtDateTime.setText( DataconUI.device.read( 1000 ));
			}
			
			DataconUI.device.flush();
			DataconUI.device.write( "version\r" );
			if( ! DataconUI.device.wait( ">version", 3000 )) {
				throw new Exception( "Can't get version from device" );
			} else {
				this.txtVersion.setText( DataconUI.device.read( 1000 ));
			}
		
			DataconUI.device.flush();
			DataconUI.device.write( "mac\r" );
			if( ! DataconUI.device.wait( ">mac", 3000 )) {
				throw new Exception( "Can't get MAC address from device" );
			} else {
				this.txtMAC.setText( DataconUI.device.read( 1000 ));
			}

			DataconUI.device.flush();
			DataconUI.device.write( "count\r" );
			if( ! DataconUI.device.wait( ">count", 3000 )) {
				throw new Exception( "Can't get reset counter from device" );
			} else {
				this.txtCounter.setText( DataconUI.device.read( 1000 ));
			}
			
			DataconUI.device.flush();
			DataconUI.device.write( "voltage\r" );
			if( ! DataconUI.device.wait( ">voltage", 3000 )) {
				throw new Exception( "Can't get voltage from device" );
			} else {
				this.txtPower.setValue( Float.parseFloat( DataconUI.device.read( 1000 ))/100.0 );
			}
			
			// finish is cleared just before the thread starts so its loop runs, and the thread
			// starts only after all five queries succeed.
			finish = false;
			timer = new UpdateTime();
			new Thread( timer ).start();
		} catch( Exception e ) {
			finish = true;
			StatusBar.set( 1,  e.getMessage());
			dispose();
		}
		this.pack();
	}
	
	/**
	 * Stops the UpdateTime loop however the dialog goes: Close, the title bar or disconnect().
	 */
	@Override
	public void dispose() {
		finish = true;
		super.dispose();
	}
	
	public class UpdateTime implements Runnable {
		
		// Own copy: SimpleDateFormat is not thread-safe, and the dialog parses with sdf.
		private SimpleDateFormat pcFormat = (SimpleDateFormat) sdf.clone();
		
		public UpdateTime() {}
				
		/**
		 * Refreshes the PC time every 10 ms. The loop ends when finish is set by dispose, however
		 * the dialog is closed, or by a failed start-up query.
		 */
		public void run() {
			
			while( !finish ) {
				txtPC.setText( pcFormat.format( new Date()));
				try {
					Thread.sleep( 10 );
				} catch( InterruptedException e ) {}
			}
		}		
	}
}
