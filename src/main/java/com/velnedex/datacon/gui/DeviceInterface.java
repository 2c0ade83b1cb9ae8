package com.velnedex.datacon.gui;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared base for device links: text lines travel through two queues, and one semaphore keeps a
 * multi-command sequence from being interleaved with other writers.
 */
public abstract class DeviceInterface {

	private static final Logger logger = LogManager.getLogger(DeviceInterface.class);

	/**
	 * The queues and timing values are static, so all instances share them, and each new instance
	 * replaces both queues and resets both values to 10000.
	 */
	protected static ConcurrentLinkedQueue<String> outQ;
	protected static ConcurrentLinkedQueue<String> inQ;
	protected Semaphore sem;

	protected static int timeout;
	protected static int keepAliveInterval;

	public DeviceInterface() {
		super();
		inQ = new ConcurrentLinkedQueue<String>();
		outQ = new ConcurrentLinkedQueue<String>();
		sem = new Semaphore(1);
		timeout = 10000;
		keepAliveInterval = 10000;
	}
	
	public void setTimeout(int t) {
		timeout = t;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setKeepAlive(int ka) {
		keepAliveInterval = ka;
	}

	public int getKeepAlive() {
		return keepAliveInterval;
	}

	abstract void connect() throws Exception;

	abstract void disconnect();

	public void write(String s) {
		outQ.add(s);
	}

	public String read() {
		String s;
		// Never returns null; an empty queue gives "".
		if (inQ.isEmpty()) {
			// this is an error case. no data available.
			s = "";
		} else {
			s = inQ.remove();
		}
		return s;
	}

	public String read(int msec) {
		wait(msec);
		return read();
	}

	// wait for anything to arrive into the incoming data queue.
	public boolean wait(int msec) {
		// Returns at once if data is already queued; with msec <= 0 and nothing queued it returns
		// false straight away.
		if (!inQ.isEmpty()) {
			return true;
		}
		try {
			for (int i = 0; i < msec; i++) {
				// wake up every millisecond to check the data queue.
				Thread.sleep(1);
				if (!inQ.isEmpty()) {
					return true;
				}
			}
		} catch (InterruptedException e) {
			// interrupted; give up waiting.
		}
		return false;
	}

	// wait for a specific string to arrive into the incoming data queue.
    public boolean wait(String expected, int msec) {
		try {
			for (int i = 0; i < msec; i++) {
				if (!inQ.isEmpty()) {
					// grab the contents of the queue entry and test to see it
					// contains the expected string.
					String s = read();
					// Entries that do not match are read and discarded, and so is the matching
					// one.
					if (s.indexOf(expected) != -1) {
						return true;
					}
				}
				// wake up every millisecond to check the data queue again.
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
			// interrupted; give up waiting.
		}
		return false;
    }

	// flush existing data from the incoming queue.
	public void flush() {
		// Keeps draining until 100 ms pass with nothing new arriving.
		while (wait(100)) {
			read();
		}
	}

	public void acquire() {
		try {
			sem.acquire();
		} catch (InterruptedException e) {
			StatusBar.set(1, "Can't acquire device semaphore");
		}
	}

	public boolean tryAcquire() {
		try {
			return sem.tryAcquire();
		} catch (Exception e) {
			StatusBar.set(1, "Can't acquire device semaphore");
		}
		return false;
	}

	public void release() {
		sem.release();
	}

	// return the next incoming data byte from the device.
	public abstract int inByte();

	// send a single byte to the device.
	public abstract void outByte(int c);

	public abstract void outBuf(byte[] bb, int len);

	public abstract void pause(boolean pause);

	// send diagnostic output to this window.
	public abstract void setDiag(JTextArea diag);
}
