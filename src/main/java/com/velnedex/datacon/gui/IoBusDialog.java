/*
 * Modal "I/O Bus" dialog showing an eight-row table of module slots, filled by an IoBusRead thread
 * that the constructor starts. That thread polls about once a second with "iobus", holding
 * DataconUI.device between acquire and release for each exchange, and writes each slot's module
 * type into column 1. Close and the window-close event set the shared finish flag and interrupt
 * the thread. A missing reply also sets finish, which stops polling while the dialog stays open.
 */
package com.velnedex.datacon.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that polls the device and shows the modules on the I/O bus.
 */
public class IoBusDialog extends JDialog {
	
	private static final long serialVersionUID = 3986166657889789752L;
	private JTable table;
	private String tip;
	private JButton btnClose;
	private boolean finish;
	private IoBusRead runnable;
	private Thread thread;
	
	/**
	 * Create the dialog.
	 */
	public IoBusDialog() {
		this.addWindowListener( new WindowAdapter() {
			@Override
			public void windowClosing( WindowEvent event ) {
				// The interrupt cuts the one-second sleep short, so the loop sees finish without
				// waiting out the pause.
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
		this.setTitle( "I/O Bus" );
		this.getContentPane().setLayout( new MigLayout() );
		
		this.tip = "<html>The I/O bus summary shows the modules in use."  + 
				"<br><b>#: </b> Module number set by the rotary switches on each unit." +
				"<br><b>Type: </b> Module type: AI4, AO4, DI8, DO8, PI4, or blank if not installed." +
				"<br></html>";
		Vector<String> columns = new Vector<String>();
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		
		columns.addElement( "#" );
		columns.addElement( "Type" );
				
		// The eight rows, numbered 1 to 8 with a blank type, match the eight comma-separated
		// fields the poll expects.
		for( int mod = 0; mod < 8; mod++ ) {
			Vector<String> row = new Vector<String>();
			row.addElement( String.valueOf( mod + 1 ));
			row.addElement( "" );
			rows.addElement( row );
		}
		this.table = new JTable( rows, columns );
		this.table.setBorder( new LineBorder( new Color( 0, 0, 0 )));
		TableColumn col = table.getColumnModel().getColumn( 0 );
		col.setPreferredWidth( 30 );
		col = table.getColumnModel().getColumn( 1 );
		col.setPreferredWidth( 200 );
		this.table.getTableHeader().setToolTipText( this.tip );
		this.table.setIntercellSpacing( new Dimension( 4, 0 ));
		// A JTable shows its header by itself only inside a JScrollPane, so the header is added by
		// hand above the table in the same flowy cell.
		this.getContentPane().add( table.getTableHeader(), "cell 0 0,flowy" );
		this.getContentPane().add( table, "cell 0 0,flowy" );
		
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
		this.getContentPane().add( this.btnClose, "cell 0 0,alignx right" );
		this.pack();
		this.runnable = new IoBusRead();
		this.thread = new Thread( this.runnable );
		this.thread.start();
	}

	public class IoBusRead implements Runnable {
		
		public void run() {
			String[] moduleType = { "None", "DI8", "DO8", "AI4", "AO4", "PI4" };
			finish = false;
			while( ! finish ) {
				DataconUI.device.acquire();
				DataconUI.device.flush();
				DataconUI.device.write( "iobus\r" );
				if( ! DataconUI.device.wait( ">iobus", 3000 )) {
					DataconUI.device.release();
					finish = true;
					continue;
				} else {
					// The lock is released before parsing, so the device is held only for the
					// write, wait and read.
					String[] s = DataconUI.device.read( 1000 ).split( "," );
					DataconUI.device.release();
					// A reply without exactly eight fields is dropped, and continue skips the
					// sleep, so the next poll goes out at once.
					if( s.length != 8 ) continue;
					try {
						for( int i = 0; i < 8; i++ ) {
							// Each field indexes moduleType: "0,1,3,0,0,0,0,5" gives None in rows
							// 1 and 4 to 7, DI8 in row 2, AI4 in row 3 and PI4 in row 8.
							table.setValueAt( moduleType[Integer.parseInt( s[i].trim() )], i, 1 );
						}
					} catch( NumberFormatException e ) {
						// A non-numeric field stops the loop part-way, so earlier rows keep their
						// new types and later rows their old ones; the whole reply is shown on the
						// status bar.
						StatusBar.set( 1, "IO bus poll returned invalid values " + String.join( ",", s ));
					}
				}
				try {
					Thread.sleep( 1000 );
				} catch( InterruptedException e ) {
					// Restoring the interrupt flag keeps the interrupt visible; the loop then ends
					// because Close set finish before interrupting.
					Thread.currentThread().interrupt();
				}
			}
		}

	}
}
