package com.velnedex.datacon.gui;

import java.net.InetAddress;
import java.util.Arrays;

/*------
 * An IPv4 address.
 */
public class IpAddress {

	// The IP address
	private int[] ipAddress;
	
	/*------
	 * Default constructor.
	 */
	public IpAddress() {
		this.ipAddress = new int[4];
		Arrays.fill( this.ipAddress, 0 );
	}
	
	/*------
	 * Construct an IP address from an IP address array.
	 * The ipAddress is:
	 * ipAddress[0]: LSB
	 * ipAddress[1]
	 * ipAddress[2]
	 * ipAddress[3]: MSB
	 * 
	 * @param ipAddress		The address as an array of bytes.
	 * 
	 */
	public IpAddress( int[] ipAddress ) {
		// Cloned so that later changes to the caller's array do not alter this address.
		this.ipAddress = ipAddress.clone();
	}
	
	/*------
	 * Construct an IP address from a string.
	 * @param ipAddress		The address as a string xxx.xxx.xxx.xxx
	 * @throws Exception	If there's a problem parsing the string.
	 */
	public IpAddress( String ipAddress ) throws Exception {
		this.ipAddress = new int[4];
		// "[.]" matches a literal dot. split drops trailing empty fields, so "1.2.3.4." still
		// yields four fields.
		String[] fields = ipAddress.split( "[.]" );
		if( fields.length != 4 ) {
			throw new Exception( "IP address must have four fields" );
		}
		
		// Java doesn't have unsigned so we have to use
		// integers which is a waste.
		try {
		for( int i = 0; i < 4; i++ ) {
			this.ipAddress[i] = Integer.parseInt( fields[3-i] );
			if( this.ipAddress[i] < 0 || this.ipAddress[i] > 255 ) {
				throw new Exception();
			}
		}
		} catch( Exception e ) {
			// Any failure, including non-numeric text, is reported with this range message.
			throw new Exception( "IP address fields must be in the range 0..255" );
		}
	}
	
	public int[] getBytes() {
		// Returns the internal array itself, so changes made through it alter this address.
		return this.ipAddress;
	}

	
	/*------
	 * Override Object.toString()
	 * @return Dotted address string.
	 */	
	@Override
	public String toString() {
		return String.format( "%d.%d.%d.%d", 
				this.ipAddress[3],
				this.ipAddress[2],
				this.ipAddress[1],
				this.ipAddress[0] );
	}
	
	
	/*------
	 * Get InetAddress for the IP address instance.
	 * @return InetAddress object
	 * @throws Exception 
	 */
	public InetAddress getInetAddress() throws Exception {
		// InetAddress expects the MSB first, so the order is reversed back. Values 128 to 255
		// become negative bytes with the same bit pattern.
		byte[] addr = 
			{
				(byte)ipAddress[3], 
				(byte)ipAddress[2], 
				(byte)ipAddress[1], 
				(byte)ipAddress[0] 
			};
		return InetAddress.getByAddress( addr );
	}
}
