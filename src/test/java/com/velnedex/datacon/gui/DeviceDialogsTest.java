/*
 * Runs the Device menu dialogs against a StandIn device that is connected over Ethernet before the
 * first test. The tests run in a fixed order because each builds on the device state the previous
 * one leaves. The firmware load drops the connection and reconnects at its end, and it leaves a
 * reboot count of 1 for the Info test. Results are read from the status bar, dialog fields reached
 * by reflection, and the StandIn's log of what it received.
 */
package com.velnedex.datacon.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Device menu's dialogs against the device stand-in: Load Firmware, Info, I/O Bus, Digital
 * I/O and Monitor.
 */
@TestMethodOrder(OrderAnnotation.class)
class DeviceDialogsTest
{
	/**
	 * One StandIn serves the whole class. It is created before the first connect and stopped only
	 * after the final disconnect.
	 */
	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception
	{
		Gui.start();
		standIn = new StandIn();
		// An empty password is used because the StandIn holds no config yet.
		DeviceLinkTest.connect("");
	}

	@AfterAll
	static void stop() throws Exception
	{
		Gui.click(DataconUI.mntmDisconnect);
		standIn.stop();
	}

	/**
	 * Matches the tooltip exactly, HTML tags and \r\n included. It returns null when nothing
	 * matches, so a changed tooltip makes the following click throw.
	 */
	static AbstractButton tipped(java.awt.Container c, String tip)
	{
		return Gui.find(c, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	static File zip(File file, String entry, byte[] content) throws Exception
	{
		// Closing the stream writes the zip's central directory; without it the file would not
		// open as a zip.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
		{
			out.putNextEntry(new ZipEntry(entry));
			out.write(content);
		}
		return file;
	}

	static void load(File zip) throws Exception
	{
		// Load Firmware is modal, so it is clicked without waiting.
		Gui.clickLater(DataconUI.mntmLoad);
		LoadDialog dialog = Gui.window(LoadDialog.class);
		Gui.edt(() -> Gui.find(dialog, JTextField.class).setText(zip.getAbsolutePath()));
		// A second press while the load runs starts no second load.
		AbstractButton ok = Gui.button(dialog, "OK");
		// Both clicks run in one event-thread task, so the second lands before anything the first
		// starts can finish.
		Gui.edt(() -> {
			ok.doClick();
			ok.doClick();
		});
		// This waits up to 60 s, the limit in Gui.waitClosed, for the load to end and close the
		// dialog.
		Gui.waitClosed(dialog);
	}

	@Test
	@Order(1)
	void loadFirmwareSendsEveryByte(@TempDir File dir) throws Exception
	{
		// The zip holds no dc100.bin entry, so it is rejected as the wrong file.
		load(zip(new File(dir, "other.zip"), "readme.txt", "no firmware".getBytes()));
		assertEquals("Firmware file is corrupted or you have selected an incorrect file", Gui.status());

		byte[] firmware = new byte[3000];
		// Seed 1 gives the same 3000 bytes every run. The CRC computed here is then compared with
		// the StandIn's log as four uppercase hex digits.
		new Random(1).nextBytes(firmware);
		CRC16 crc = new CRC16();
		crc.update(firmware, 0, firmware.length);
		File zip = zip(new File(dir, "dc100_fwr.zip"), "dc100.bin", firmware);
		// A cut-off zip is refused before anything is sent.
		File cut = new File(dir, "cut.zip");
		// Keeping 2000 bytes cuts off part of the 3000-byte entry and the zip directory at the end
		// of the file.
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 2000));
		load(cut);
		assertEquals("Firmware file must be a valid zip file", Gui.status());
		// The cut zip is refused before anything reaches the device, so the StandIn never logs a
		// firmware receipt.
		assertTrue(!standIn.logged("firmware received"));

		load(zip);
		// After a full load the device reboots and the program disconnects. The dc100.bin
		// extracted into the working folder is also gone.
		assertTrue(standIn.logged(String.format("firmware received, 3000 bytes, crc %04X", crc.getValue())));
		assertEquals("Not connected", DataconUI.connectStatus.getText());
		assertTrue(!new File("dc100.bin").exists());
		// Reconnecting here lets the later ordered tests start connected.
		DeviceLinkTest.connect("");
	}

	@Test
	@Order(2)
	void infoReadsAndSetsTheDevice() throws Exception
	{
		Gui.clickLater(DataconUI.mntmInfo);
		InfoDialog info = Gui.window(InfoDialog.class);
		assertTrue(Gui.<JTextField>field(info, "txtVersion").getText().contains("stand-in"));
		assertEquals("00:90:C2:DC:01:00", Gui.<JTextField>field(info, "txtMAC").getText());
		// The firmware load rebooted the device once.
		assertEquals("1", Gui.<JTextField>field(info, "txtCounter").getText());
		JSpinner power = Gui.field(info, "txtPower");
		// The power spinner's value comes back as a Number, compared to within 0.001.
		assertEquals(24.12, ((Number) power.getValue()).doubleValue(), 0.001);

		JFormattedTextField time = Gui.field(info, "txtDateTime");
		Gui.edt(() -> time.setText("2025-01-02T03:04:05"));
		Gui.click(Gui.button(info, "Set"));
		Gui.click(tipped(info, "<html>\r\nGet date/time from the attached device.\r\n</html>"));
		// The prefix leaves the last seconds digit free, so a read from 05 to 09 s, up to four
		// seconds after Set, still passes.
		assertTrue(time.getText().startsWith("2025-01-02T03:04:0"), time.getText());
		// Month 13 is invalid, so Set is refused with a status message.
		Gui.edt(() -> time.setText("2025-13-02T03:04:05"));
		Gui.click(Gui.button(info, "Set"));
		assertEquals("Date/time is not valid", Gui.status());

		Gui.click(Gui.button(info, "Clear"));
		assertEquals("0", Gui.<JTextField>field(info, "txtCounter").getText());

		// The test calibrates at 24.0, then sets the spinner to 10.0 and samples again. Reading
		// back 24.0 shows the value came from the device.
		Gui.edt(() -> power.setValue(24.0));
		Gui.clickLater(Gui.button(info, "Calibrate"));
		CalibrateDialog calibrate = Gui.window(CalibrateDialog.class);
		Gui.click(Gui.button(calibrate, "OK"));
		Gui.waitForStatus("Supply voltage calibration was completed", 10000);
		Gui.edt(() -> power.setValue(10.0));
		Gui.click(tipped(info, "<html>\r\nSample the supply voltage.\r\n</html>"));
		assertEquals(24.0, ((Number) power.getValue()).doubleValue(), 0.001);
		Gui.click(Gui.button(info, "Close"));

		// The counter was cleared in the device, not only in the dialog.
		Gui.clickLater(DataconUI.mntmInfo);
		InfoDialog again = Gui.window(InfoDialog.class);
		assertEquals("0", Gui.<JTextField>field(again, "txtCounter").getText());
		// Closed from the title bar, its clock stops too.
		Gui.edt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
		Gui.waitClosed(again);
		// The field is still reachable after the dialog is disposed. Its text staying the same
		// over 1.5 s shows the dialog's clock timer stopped.
		JTextField pc = Gui.field(again, "txtPC");
		String shown = pc.getText();
		Thread.sleep(1500);
		assertEquals(shown, pc.getText());
	}

	@Test
	@Order(3)
	void ioBusShowsTheModules() throws Exception
	{
		Gui.clickLater(DataconUI.mntmIoBus);
		IoBusDialog dialog = Gui.window(IoBusDialog.class);
		JTable table = Gui.find(dialog, JTable.class);
		// Row 5 reading PI4 marks the table as filled from the device. After that, all 8 slots are
		// checked in order.
		Gui.waitFor(() -> "PI4".equals(table.getValueAt(5, 1)), 10000);
		String[] types = { "DI8", "DO8", "AI4", "AO4", "None", "PI4", "None", "None" };
		for (int i = 0; i < 8; i++)
		{
			assertEquals(types[i], table.getValueAt(i, 1));
		}
		Gui.click(Gui.button(dialog, "Close"));
	}

	@Test
	@Order(4)
	void digitalDialogTurnsAndPulsesOutputs() throws Exception
	{
		Gui.clickLater(DataconUI.mntmDigital);
		DigitalDialog dialog = Gui.window(DigitalDialog.class);
		// The dialog keeps its output state fields as an array; index 0 starts On, 1 Off, and 3 is
		// the relay.
		JTextField[] state = Gui.field(dialog, "state");
		Gui.waitFor(() -> state[0].getText().equals("On") && state[1].getText().equals("Off"), 10000);

		Gui.click(tipped(dialog, "Send 'digital do on' to the device."));
		Gui.waitFor(() -> state[1].getText().equals("On"), 5000);
		Gui.click(tipped(dialog, "Send 'digital do off' to the device."));
		Gui.waitFor(() -> state[1].getText().equals("Off"), 5000);
		// Relay base 0 and duration 1 s when the device holds no config.
		Gui.click(tipped(dialog, "Send 'digital relay pulse' to the device."));
		// The relay has to turn On and then back Off, each within 5 s.
		Gui.waitFor(() -> state[3].getText().equals("On"), 5000);
		Gui.waitFor(() -> state[3].getText().equals("Off"), 5000);

		Gui.click(Gui.button(dialog, "Close"));
		// The first wait lets any poll already under way finish. If the digital command count
		// stays the same over the next 2.5 s, the closed dialog has stopped polling the device.
		Thread.sleep(1500);
		long samples = standIn.log.stream().filter(l -> l.endsWith("command: digital")).count();
		Thread.sleep(2500);
		assertEquals(samples, standIn.log.stream().filter(l -> l.endsWith("command: digital")).count());
	}

	@Test
	@Order(5)
	void monitorShowsTheChosenPort(@TempDir File dir) throws Exception
	{
		Gui.click(DataconUI.mntmDiag);
		DiagWindow monitor = Gui.window(DiagWindow.class);
		// The Device menu stays disabled for as long as the monitor is open.
		assertTrue(!DataconUI.mnDevice.isEnabled());
		JTextArea text = monitor.textArea;
		Gui.click(Gui.find(monitor.getJMenuBar(), JMenuItem.class, m -> m.getText().equals("COM1")));
		// By default a COM1 frame is shown as a byte count; after Full, the same frame is shown
		// byte by byte in hex.
		Gui.waitFor(() -> text.getText().contains(">COM1 TX 8 bytes"), 10000);
		Gui.click(Gui.find(monitor.getJMenuBar(), JMenuItem.class, m -> m.getText().equals("Full")));
		Gui.waitFor(() -> text.getText().contains(">COM1 TX 01 03 00 00 00 0A C5 CD"), 10000);
		Gui.click(Gui.find(monitor.getJMenuBar(), JMenuItem.class, m -> m.getText().equals("OFF")));
		// After OFF, the text must stay the same over 2.5 s once the first 1.5 s has let pending
		// lines arrive.
		Thread.sleep(1500);
		String shown = text.getText();
		Thread.sleep(2500);
		assertEquals(shown, text.getText());

		File file = new File(dir, "diag.txt");
		Gui.clickLater(Gui.find(monitor.getJMenuBar(), JMenuItem.class, m -> m.getText().equals("Save As")));
		DataconUITest.choose(file);
		Gui.click(Gui.find(monitor.getJMenuBar(), JMenuItem.class, m -> m.getText().equals("New")));
		assertEquals("", text.getText());
		Gui.clickLater(Gui.find(monitor.getJMenuBar(), JMenuItem.class, m -> m.getText().equals("Open")));
		DataconUITest.choose(file);
		// Open must restore exactly the text that was saved before New cleared it.
		Gui.waitFor(() -> text.getText().equals(shown), 10000);

		Gui.click(Gui.find(monitor.getJMenuBar(), JMenuItem.class, m -> m.getText().equals("Close")));
		// Closing the monitor enables both the Device and Tools menus again.
		assertTrue(DataconUI.mnDevice.isEnabled() && DataconUI.mnTools.isEnabled());
	}
}
