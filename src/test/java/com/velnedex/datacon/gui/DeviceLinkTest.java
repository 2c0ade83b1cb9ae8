/*
 * Connects to a StandIn device over Ethernet and checks password logon, then a config write,
 * read-back and init. The tests run in a fixed order: the second stores a config whose password
 * "pw" the third logs on with, and init takes the device back to an empty password. Every test
 * ends with Disconnect, and connect and read are also used by the other device test classes.
 */
package com.velnedex.datacon.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Connect, config write, read and init over Ethernet to the device stand-in.
 */
@TestMethodOrder(OrderAnnotation.class)
class DeviceLinkTest
{
	/**
	 * A single StandIn serves all tests, so config stored by one test is still in it for the next.
	 */
	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception
	{
		Gui.start();
		standIn = new StandIn();
	}

	@AfterAll
	static void stop()
	{
		standIn.stop();
	}

	@AfterEach
	void disconnect() throws Exception
	{
		// Pressing Disconnect after every test means each one starts disconnected.
		Gui.click(DataconUI.mntmDisconnect);
	}

	/**
	 * Device > Connect > Ethernet with the stand-in's address from datacon.properties.
	 */
	static void connect(String password) throws Exception
	{
		DataconUI.props.setProperty("eth.readconfig", false);
		// The Ethernet dialog is modal, so it is opened without waiting and then found.
		Gui.clickLater(DataconUI.mntmEthernet);
		EthConnect dialog = Gui.window(EthConnect.class);
		Gui.edt(() -> Gui.find(dialog, JPasswordField.class).setText(password));
		Gui.click(Gui.button(dialog, "OK"));
		Gui.waitClosed(dialog);
	}

	static void read() throws Exception
	{
		// Clearing the status first means the wait below ends only on a message from this read. It
		// ends on a non-empty status that is neither "Reading" nor a percent-complete update.
		Gui.edt(() -> DataconUI.statusBar.setText(null));
		Gui.click(DataconUI.mntmRead);
		Gui.waitFor(() -> !Gui.status().isEmpty() && !Gui.status().contains("Reading") && !Gui.status().contains("% complete"), 30000);
	}

	@Test
	@Order(1)
	void ethernetLogonRefusesAWrongPassword() throws Exception
	{
		connect("wrong");
		// A wrong password leaves no device. The Connect submenu, which holds the Serial item,
		// stays enabled.
		assertEquals("Invalid password for device with MAC address 00:90:C2:DC:01:00", Gui.status());
		assertNull(DataconUI.device);
		assertTrue(DataconUI.mntmSerial.getParent().isEnabled());

		// The device holds no config yet, so its password is empty.
		connect("");
		assertEquals("Connected", DataconUI.connectStatus.getText());
		assertEquals("127.0.0.1", DataconUI.connectPort.getText());
		assertTrue(DataconUI.mntmRead.isEnabled() || DataconUI.mnConfig.isEnabled());
	}

	@Test
	@Order(2)
	void writtenConfigReadsBack() throws Exception
	{
		connect("");
		Gui.click(Gui.menu("File", "New"));
		Gui.edt(() -> {
			General.siteInfo = "Pump station 7";
			General.password = "pw";
			Serial.baudRate[1] = 7;
			DataconUI.panelConfig.set();
		});
		Gui.click(DataconUI.mntmWrite);
		// Write first asks for confirmation in a ConfigWriteAlert.
		ConfigWriteAlert alert = Gui.window(ConfigWriteAlert.class);
		Gui.click(Gui.button(alert, "OK"));
		Gui.waitForStatus("Config written to device", 30000);
		String written = Config.get();
		// The device reboots and the program lets go of it.
		Gui.waitFor(() -> DataconUI.connectStatus.getText().equals("Not connected"), 30000);
		assertTrue(standIn.logged("config stored"));
		// Then it keeps a backup of what it wrote.
		Gui.waitFor(() -> {
			// The backup folder is relative to the working folder. The wait succeeds once any file
			// in it has exactly the written text, and a file that cannot be read counts as no
			// match.
			File[] backups = new File("backup").listFiles();
			return backups != null && Arrays.stream(backups).anyMatch(f -> {
				try
				{
					return written.equals(Files.readString(f.toPath()));
				}
				catch (Exception e)
				{
					return false;
				}
			});
		}, 10000);

		// The stored config's password is now the logon password.
		connect("pw");
		// New clears the local config, so a matching config afterwards can only have come from the
		// device.
		Gui.click(Gui.menu("File", "New"));
		read();
		assertEquals("Config has been read from device", Gui.status());
		assertEquals(written, Config.get());
	}

	@Test
	@Order(3)
	void initForgetsTheConfig() throws Exception
	{
		connect("pw");
		Gui.clickLater(DataconUI.mntmInit);
		ConfigInit init = Gui.window(ConfigInit.class);
		Gui.clickLater(Gui.button(init, "OK"));
		Gui.waitForStatus("Config has been initialized", 10000);
		// The window stays live while the device reboots.
		long start = System.currentTimeMillis();
		// The empty task returns only once the event thread is free. Getting it back within 5 s
		// shows the reboot wait is not blocking that thread.
		Gui.edt(() -> {});
		assertTrue(System.currentTimeMillis() - start < 5000);
		Gui.waitFor(() -> DataconUI.connectStatus.getText().equals("Not connected"), 30000);

		// Init has cleared the device's config, so its password is empty again.
		connect("");
		read();
		assertEquals("Device flash has previously been set to default - you should write a new config", Gui.status());
	}
}
