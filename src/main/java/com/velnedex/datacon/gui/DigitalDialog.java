package com.velnedex.datacon.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that samples the DI, DO, SW Power and Relay pins every second and turns DO, SW Power and
 * Relay on, off or pulses them.
 */
public class DigitalDialog extends JDialog {

	private static final long serialVersionUID = -4406517381305514934L;
	// Pin names as the device's "digital" answer orders them, and as its commands name them.
	private static final String[] pins = { "DI", "DO", "SW Power", "Relay" };
	private static final String[] commands = { "di", "do", "pwr", "relay" };
	private JTextField[] state = new JTextField[4];
	private JButton btnClose;
	private boolean finish;
	private DigitalRead runnable;
	private Thread thread;

	/**
	 * Create the dialog.
	 */
	public DigitalDialog() {
		// Closing the window interrupts the poll thread so that it leaves its one-second sleep and
		// sees finish.
		this.addWindowListener( new WindowAdapter() {
			@Override
			public void windowClosing( WindowEvent event ) {
				finish = true;
				if( thread != null ) {
					thread.interrupt();
				}
				dispose();
			}
		});
		this.setResizable( false );
		this.setModalityType( ModalityType.APPLICATION_MODAL );
		this.setIconImage( 
				Toolkit.getDefaultToolkit().getImage( 
						this.getClass().getClassLoader().getResource( 
								"logo.gif" )));
		this.setTitle( "Digital I/O" );
		this.getContentPane().setLayout( new MigLayout() );

		JLabel lblState = new JLabel( "State" );
		lblState.setToolTipText( "<html>\r\n" + 
				"Pin state sampled every second.\r\n" + 
				"</html>" );
		this.getContentPane().add( lblState, "cell 1 0" );

		for( int pin = 0; pin < 4; pin++ ) {
			JLabel lblPin = new JLabel( pins[pin] );
			this.getContentPane().add( lblPin, "cell 0 " + ( pin + 1 ));
			this.state[pin] = new JTextField( 4 );
			this.state[pin].setEditable( false );
			this.getContentPane().add( this.state[pin], "cell 1 " + ( pin + 1 ));
			// DI is an input only; the three outputs get On, Off and Pulse.
			if( pin == 0 ) {
				lblPin.setToolTipText( "Digital input." );
				continue;
			}
			lblPin.setToolTipText( "<html>\r\n" + 
					"Output. Pulse sets it to the complement of its configured<br>\r\n" + 
					"base for its configured duration, then back.\r\n" + 
					"</html>" );
			this.addButton( "On", pin, "on" );
			this.addButton( "Off", pin, "off" );
			this.addButton( "Pulse", pin, "pulse" );
		}

		this.btnClose = new JButton( "Close" );
		this.btnClose.setToolTipText( "<html>\r\n" + 
				"Close this window.\r\n" + 
				"</html>" );
		this.btnClose.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				finish = true;
				if( thread != null ) {
					thread.interrupt();
				}
				dispose();
			}
		});
		this.getContentPane().add( this.btnClose, "cell 0 5 5 1,alignx right" );
		this.pack();
		this.runnable = new DigitalRead();
		this.thread = new Thread( this.runnable );
		// Sampling starts after pack(), so the fields are laid out before the first update arrives.
		this.thread.start();
	}

	private void addButton( String text, int pin, String action ) {
		final String command = "digital " + commands[pin] + " " + action;
		JButton btn = new JButton( text );
		btn.setToolTipText( "Send '" + command + "' to the device." );
		btn.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				// Holds the device only for the command and its echo, as the sampling does.
				DataconUI.device.acquire();
				DataconUI.device.flush();
				DataconUI.device.write( command + "\r" );
				boolean echoed = DataconUI.device.wait( ">" + command, 3000 );
				DataconUI.device.release();
				if( ! echoed ) {
					StatusBar.set( 1, "Device did not answer '" + command + "'" );
				}
			}
		});
		this.getContentPane().add( btn, "cell 1 " + ( pin + 1 ));
	}

	public class DigitalRead implements Runnable {

		public void run() {
			finish = false;
			while( ! finish ) {
				DataconUI.device.acquire();
				DataconUI.device.flush();
				DataconUI.device.write( "digital\r" );
				if( ! DataconUI.device.wait( ">digital", 3000 )) {
					DataconUI.device.release();
					// A missing reply ends sampling, and the dialog stays open with the last
					// values.
					finish = true;
					continue;
				} else {
					String[] s = DataconUI.device.read( 1000 ).split( "," );
					DataconUI.device.release();
					if( s.length != 4 ) continue;
					for( int i = 0; i < 4; i++ ) {
						state[i].setText( s[i].trim().equals( "1" ) ? "On" : "Off" );
					}
				}
				try {
					Thread.sleep( 1000 );
				} catch( InterruptedException e ) {
					Thread.currentThread().interrupt();
				}
			}
		}

	}
}
