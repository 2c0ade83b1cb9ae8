/*
 * STAND-IN for the VelneDex DC100 data concentrator, a device that is not here. It is not the
 * device's firmware: it answers the GUI's link as ../shared/device-protocol.md describes it, so the
 * GUI's device jobs can run. Ethernet sessions come in on a TCP port; "serial" sessions come in on
 * a second TCP port, which socat joins to a pseudo-terminal (see the README). The config it is sent
 * is kept in a file, so a later "get" returns it. Its outside world (the DI pin, the I/O bus
 * modules, the monitored traffic) comes from dc100-standin.properties and the command line.
 *
 * Run from the project folder after the build:
 *   java -cp target/dc100-gui.jar stubs/Dc100StandIn.java [key=value ...]
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import com.velnedex.datacon.gui.CRC16;
import com.velnedex.datacon.gui.Config;
import com.velnedex.datacon.gui.Digital;
import com.velnedex.datacon.gui.General;
import com.velnedex.datacon.gui.LZSS;

public class Dc100StandIn
{
	static final int SOH = 0x01;
	static final int EOT = 0x04;
	static final int ACK = 0x06;
	static final int NAK = 0x15;
	static final int CAN = 0x18;
	static final int CTRLZ = 0x1A;
	static final int ESC = 0x1B;

	static Properties settings = new Properties();
	static File configFile;
	static File firmwareFile;

	// Device state shared by all sessions.
	static int resetCount = 0;
	static double voltageScale = 1.0;
	static long clockOffset = 0;
	static int[] outputs = new int[3];		// DO, SW Power, Relay
	static String firmware = "none";

	public static void main(String[] args) throws Exception
	{
		String file = "stubs/dc100-standin.properties";
		for (String arg : args)
		{
			if (arg.startsWith("settings="))
				file = arg.substring(9);
		}
		if (new File(file).exists())
		{
			try (FileInputStream in = new FileInputStream(file))
			{
				settings.load(in);
			}
		}
		for (String arg : args)
		{
			int i = arg.indexOf('=');
			if (i > 0)
				settings.setProperty(arg.substring(0, i), arg.substring(i + 1));
		}
		File data = new File(settings.getProperty("data", "stubs"));
		data.mkdirs();
		configFile = new File(data, "dc100-config.xml");
		firmwareFile = new File(data, "dc100-firmware.bin");
		if (firmwareFile.exists())
			firmware = describe(Files.readAllBytes(firmwareFile.toPath()));
		setOutputsToBase();

		listen(Integer.parseInt(settings.getProperty("eth.port", "49771")), false);
		int serialPort = Integer.parseInt(settings.getProperty("serial.port", "0"));
		if (serialPort > 0)
			listen(serialPort, true);
		log("stored config: " + (configFile.exists() ? configFile : "none") + ", firmware: " + firmware);
	}

	static void listen(int port, boolean serial) throws IOException
	{
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		log("listening for " + (serial ? "serial" : "ethernet") + " on 127.0.0.1:" + server.getLocalPort());
		new Thread(() -> {
			while (true)
			{
				try
				{
					Socket socket = server.accept();
					new Thread(new Session(socket, serial)).start();
				}
				catch (IOException e)
				{
					log("accept failed: " + e);
					return;
				}
			}
		}).start();
	}

	static synchronized void log(String s)
	{
		System.out.println("stand-in: " + s);
		System.out.flush();
	}

	/**
	 * The stored config's fields, read with the GUI's own parser; defaults when none is stored.
	 */
	static synchronized String storedConfig() throws IOException
	{
		Config.setToDefault();
		if (!configFile.exists())
			return null;
		String xml = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
		Config.set(xml);
		return xml;
	}

	static synchronized void setOutputsToBase()
	{
		try
		{
			storedConfig();
		}
		catch (IOException e)
		{
			log("can't read stored config: " + e);
		}
		for (int i = 0; i < 3; i++)
			outputs[i] = Digital.base[i];
	}

	static String describe(byte[] b)
	{
		CRC16 crc = new CRC16();
		crc.update(b, 0, b.length);
		return String.format("%d bytes, crc %04X", b.length, crc.getValue());
	}

	static class Session implements Runnable
	{
		Socket socket;
		boolean serial;
		InputStream in;
		OutputStream out;
		boolean awake;			// serial: woken by ESC since the last reboot
		boolean loggedOn;		// ethernet: logged on since the last reboot
		boolean open = true;
		int monitorPort = -1;
		boolean monitorOn;
		boolean full;

		Session(Socket socket, boolean serial)
		{
			this.socket = socket;
			this.serial = serial;
		}

		public void run()
		{
			log((serial ? "serial" : "ethernet") + " session opened");
			try
			{
				in = socket.getInputStream();
				out = socket.getOutputStream();
				new Thread(this::monitor).start();
				StringBuilder line = new StringBuilder();
				boolean lastEsc = false;
				while (open)
				{
					int c = in.read();
					if (c < 0)
						break;
					if (c == ESC)
					{
						// A burst of escapes wakes the device and clears the line.
						line.setLength(0);
						if (!lastEsc)
						{
							awake = true;
							send("VelneDex DC100 stand-in ready");
						}
						lastEsc = true;
						continue;
					}
					lastEsc = false;
					if (c != '\r' && c != '\n')
					{
						line.append((char) c);
						continue;
					}
					// A bare "\r" is the GUI's keep-alive: an awake or logged-on device answers it
					// with an empty line.
					try
					{
						if (line.length() > 0)
							command(line.toString());
						else if (c == '\r' && (serial ? awake : loggedOn))
							send("");
					}
					catch (RuntimeException e)
					{
						log("command failed: " + e);
						send("invalid command");
					}
					line.setLength(0);
				}
			}
			catch (IOException e)
			{
				log("session error: " + e);
			}
			finally
			{
				open = false;
				try
				{
					socket.close();
				}
				catch (IOException e) {}
				log((serial ? "serial" : "ethernet") + " session closed");
			}
		}

		synchronized void send(String s) throws IOException
		{
			out.write((s + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}

		void echo(String cmd) throws IOException
		{
			send(">" + cmd);
		}

		void command(String line) throws IOException
		{
			if (serial && !awake)
				return;		// still booting: only escapes are heard
			String cmd = line.trim();
			String name = cmd.split(" ")[0];
			String arg = cmd.substring(name.length()).trim();
			if (!serial && !loggedOn && !name.equals("logon") && !name.equals("exit"))
			{
				send("not logged on");
				return;
			}
			log("command: " + (name.equals("logon") ? "logon ..." : cmd));
			switch (name)
			{
			case "logon":
				echo("logon");
				String password;
				synchronized (Dc100StandIn.class)
				{
					storedConfig();
					password = General.password;
				}
				if (arg.equals(password))
				{
					loggedOn = true;
					send("logged on");
				}
				else
				{
					// The GUI shows this line from character 24 on as the MAC address.
					send("invalid password, MAC = " + mac());
				}
				return;
			case "exit":
				echo(cmd);
				if (serial)
					awake = false;
				else
					open = false;
				return;
			case "get":
				echo(cmd);
				get();
				return;
			case "set":
				echo(cmd);
				set();
				return;
			case "load":
				echo(cmd);
				load();
				return;
			case "default":
				echo(cmd);
				synchronized (Dc100StandIn.class)
				{
					configFile.delete();
				}
				log("stored config forgotten");
				reboot();
				return;
			case "reset":
				echo(cmd);
				reboot();
				return;
			case "time":
				echo(cmd);
				time(arg);
				return;
			case "version":
				echo(cmd);
				send("VelneDex DC100 stand-in release 1.0, firmware received: " + firmware);
				return;
			case "mac":
				echo(cmd);
				send(mac());
				return;
			case "count":
				echo(cmd);
				if (arg.equals("clear"))
					resetCount = 0;
				else
					send(String.valueOf(resetCount));
				return;
			case "voltage":
				echo(cmd);
				send(String.valueOf(Math.round(adc() * voltageScale)));
				return;
			case "calibrate":
				echo(cmd);
				voltageScale = Integer.parseInt(arg) / (double) adc();
				return;
			case "iobus":
				echo(cmd);
				send(settings.getProperty("iobus", "0,0,0,0,0,0,0,0"));
				return;
			case "com":
				echo(cmd);
				monitorPort = arg.equals("off") ? -1 : Integer.parseInt(arg);
				return;
			case "on":
			case "off":
				echo(cmd);
				monitorOn = name.equals("on");
				return;
			case "brief":
			case "full":
				echo(cmd);
				full = name.equals("full");
				return;
			case "digital":
				if (digital(arg))
					return;
				break;
			}
			send("invalid command");
		}

		boolean digital(String arg) throws IOException
		{
			String[] pins = { "do", "pwr", "relay" };
			if (arg.isEmpty())
			{
				echo("digital");
				send(settings.getProperty("di", "0") + "," + outputs[0] + "," + outputs[1] + "," + outputs[2]);
				return true;
			}
			String[] a = arg.split(" ");
			int pin = a.length == 2 ? Arrays.asList(pins).indexOf(a[0]) : -1;
			if (pin < 0 || !(a[1].equals("on") || a[1].equals("off") || a[1].equals("pulse")))
				return false;
			echo("digital " + arg);
			if (!a[1].equals("pulse"))
			{
				outputs[pin] = a[1].equals("on") ? 1 : 0;
				return true;
			}
			// A pulse is the complement of the configured base for the configured duration.
			int base;
			int duration;
			synchronized (Dc100StandIn.class)
			{
				storedConfig();
				base = Digital.base[pin];
				duration = Digital.duration[pin];
			}
			outputs[pin] = 1 - base;
			new Thread(() -> {
				try
				{
					Thread.sleep(duration * 1000L);
				}
				catch (InterruptedException e) {}
				outputs[pin] = base;
			}).start();
			return true;
		}

		void time(String arg) throws IOException
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			sdf.setLenient(false);
			if (arg.isEmpty())
			{
				send(sdf.format(new Date(System.currentTimeMillis() + clockOffset)));
				return;
			}
			try
			{
				clockOffset = sdf.parse(arg).getTime() - System.currentTimeMillis();
			}
			catch (ParseException e)
			{
				send("invalid time");
			}
		}

		void get() throws IOException
		{
			String xml;
			synchronized (Dc100StandIn.class)
			{
				xml = storedConfig();
			}
			if (xml == null)
			{
				send("no data");
				return;
			}
			byte[] b = new LZSS(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).compress().toByteArray();
			send("ready for xmodem receive " + b.length);
			log("sending config, " + b.length + " bytes compressed: " + (xmodemSend(b) ? "done" : "failed"));
		}

		void set() throws IOException
		{
			send("ready for xmodem transmit");
			byte[] b = xmodemReceive();
			if (b == null)
			{
				log("config transfer failed");
				return;
			}
			String xml = new LZSS(new ByteArrayInputStream(b)).uncompress().toString(StandardCharsets.UTF_8);
			synchronized (Dc100StandIn.class)
			{
				Files.write(configFile.toPath(), xml.getBytes(StandardCharsets.UTF_8));
			}
			log("config stored, " + xml.length() + " characters, in " + configFile);
			reboot();
		}

		void load() throws IOException
		{
			send("ready for xmodem transmit");
			byte[] b = xmodemReceive();
			if (b == null)
			{
				log("firmware transfer failed");
				return;
			}
			Files.write(firmwareFile.toPath(), b);
			firmware = describe(b);
			log("firmware received, " + firmware + ", in " + firmwareFile);
			reboot();
		}

		/**
		 * The reset counter goes up and the session drops back to its waking state. The socket
		 * stays open: the GUI closes its own side.
		 */
		void reboot()
		{
			resetCount++;
			awake = false;
			loggedOn = false;
			monitorOn = false;
			monitorPort = -1;
			setOutputsToBase();
			log("reboot, reset counter " + resetCount);
		}

		String mac()
		{
			return settings.getProperty("mac", "00:90:C2:DC:01:00");
		}

		int adc()
		{
			return Integer.parseInt(settings.getProperty("adc", "2412"));
		}

		/**
		 * Sends one ">COMn" line a second about port n's traffic while the monitor is on. The
		 * traffic is comN.traffic in the settings: frames of hex bytes separated by ';', taken in
		 * turn as requests sent (TX) and answers received (RX).
		 */
		void monitor()
		{
			int frame = 0;
			while (open)
			{
				try
				{
					Thread.sleep(1000);
					int port = monitorPort;
					String[] frames = settings.getProperty("com" + port + ".traffic", "").split(";");
					if (!monitorOn || port < 0 || frames[0].isBlank())
						continue;
					String bytes = frames[frame % frames.length].trim();
					String dir = frame % 2 == 0 ? "TX" : "RX";
					frame++;
					if (full)
						send(">COM" + port + " " + dir + " " + bytes);
					else
						send(">COM" + port + " " + dir + " " + bytes.split("\\s+").length + " bytes");
				}
				catch (Exception e)
				{
					return;
				}
			}
		}

		// ---------------------------------------------------------------------------------------
		// XMODEM: 128-byte blocks, CRC-16 when the receiver asks with 'C', 8-bit sum after NAK.

		int readByte(int ms) throws IOException
		{
			socket.setSoTimeout(ms);
			try
			{
				return in.read();
			}
			catch (SocketTimeoutException e)
			{
				return -2;
			}
			finally
			{
				socket.setSoTimeout(0);
			}
		}

		boolean readFully(byte[] b, int ms) throws IOException
		{
			for (int i = 0; i < b.length; i++)
			{
				int c = readByte(ms);
				if (c < 0)
					return false;
				b[i] = (byte) c;
			}
			return true;
		}

		byte[] check(byte[] block, boolean crc)
		{
			if (crc)
			{
				CRC16 crc16 = new CRC16();
				crc16.update(block, 0, block.length);
				return new byte[] { (byte) (crc16.getValue() >> 8), (byte) crc16.getValue() };
			}
			int sum = 0;
			for (byte b : block)
				sum += b;
			return new byte[] { (byte) sum };
		}

		/**
		 * Sends b, then a CTRL-Z and zeros to fill the last block, as the GUI's sender does.
		 */
		boolean xmodemSend(byte[] b) throws IOException
		{
			boolean crc;
			while (true)
			{
				int c = readByte(60000);
				if (c == 'C' || c == NAK)
				{
					crc = c == 'C';
					break;
				}
				if (c == CAN || c < 0)
					return false;
			}
			int blocks = b.length / 128 + 1;
			for (int n = 0; n < blocks; n++)
			{
				byte[] block = new byte[128];
				int len = Math.min(128, b.length - n * 128);
				System.arraycopy(b, n * 128, block, 0, len);
				if (len < 128)
					block[len] = CTRLZ;
				ByteArrayOutputStream packet = new ByteArrayOutputStream();
				packet.write(SOH);
				packet.write(n + 1);
				packet.write(~(n + 1));
				packet.write(block);
				packet.write(check(block, crc));
				int tries = 0;
				while (true)
				{
					synchronized (this)
					{
						out.write(packet.toByteArray());
						out.flush();
					}
					int c = readByte(10000);
					if (c == ACK)
						break;
					if (c == CAN || c == -1 || ++tries == 10)
						return false;
				}
			}
			for (int tries = 0; tries < 10; tries++)
			{
				synchronized (this)
				{
					out.write(EOT);
					out.flush();
				}
				if (readByte(10000) == ACK)
					return true;
			}
			return false;
		}

		/**
		 * Receives blocks until EOT and returns the data without the sender's CTRL-Z and zero pad,
		 * or null when the transfer fails.
		 */
		byte[] xmodemReceive() throws IOException
		{
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			boolean crc = true;
			int expected = 1;
			int c = -2;
			// Asks once a second, three times with 'C', then with NAK.
			for (int tries = 0; tries < 10 && c != SOH; tries++)
			{
				crc = tries < 3;
				synchronized (this)
				{
					out.write(crc ? 'C' : NAK);
					out.flush();
				}
				c = readByte(1000);
				if (c == -1 || c == CAN)
					return null;
			}
			int errors = 0;
			while (c == SOH)
			{
				byte[] head = new byte[2];
				byte[] block = new byte[128];
				byte[] sum = new byte[crc ? 2 : 1];
				int reply = NAK;
				if (readFully(head, 10000) && readFully(block, 10000) && readFully(sum, 10000)
						&& (head[0] & 0xFF) == (~head[1] & 0xFF)
						&& Arrays.equals(sum, check(block, crc)))
				{
					if ((head[0] & 0xFF) == (expected & 0xFF))
					{
						data.write(block);
						expected++;
						reply = ACK;
					}
					else if ((head[0] & 0xFF) == ((expected - 1) & 0xFF))
						reply = ACK;		// a block sent again
				}
				if (reply == NAK && ++errors == 10)
					return null;
				synchronized (this)
				{
					out.write(reply);
					out.flush();
				}
				do
				{
					c = readByte(10000);
				}
				while (c != SOH && c != EOT && c != CAN && c >= 0);
			}
			if (c != EOT)
				return null;
			synchronized (this)
			{
				out.write(ACK);
				out.flush();
			}
			byte[] b = data.toByteArray();
			int end = b.length;
			int i = end - 1;
			while (i >= end - 128 && i >= 0 && b[i] == 0)
				i--;
			if (i >= end - 128 && i >= 0 && b[i] == CTRLZ)
				end = i;
			return Arrays.copyOf(b, end);
		}
	}
}
