/*
 * Runs Tools > Bootstrap Load with a stub loader copied into the working folder as clrfu.exe. A
 * document listener records every status-bar text, so progress steps can be counted as well as the
 * final message. The test covers an empty file name, a valid load while connected, and a zip whose
 * entry is not dc100.bin.
 */
package com.velnedex.datacon.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools > Bootstrap Load with the loader stand-in, stubs/clrfu.exe, in the folder the program runs
 * from.
 */
class DownloadDialogTest
{
	static void bootstrapLoad(String file) throws Exception
	{
		Gui.clickLater(Gui.menu("Tools", "Bootstrap Load"));
		DownloadDialog dialog = Gui.window(DownloadDialog.class);
		Gui.edt(() -> {
			Gui.find(dialog, JTextField.class).setText(file);
			JComboBox<String> port = Gui.find(dialog, JComboBox.class);
			// The test adds its own port name and selects it, so it does not depend on the
			// machine's real serial ports.
			port.addItem("/dev/ttyS90");
			port.setSelectedItem("/dev/ttyS90");
		});
		// A second press while the load runs starts no second loader.
		AbstractButton ok = Gui.button(dialog, "OK");
		// Both presses run in one event-thread task, so a second loader would start only if OK
		// ignored presses during a load.
		Gui.edt(() -> {
			ok.doClick();
			ok.doClick();
		});
		// With no file name the dialog shows an error and stays open, so the test closes it
		// itself.
		if (file.isEmpty())
		{
			Gui.edt(dialog::dispose);
		}
		Gui.waitClosed(dialog);
	}

	@Test
	void loaderProgressEndsTheLoad(@TempDir File dir) throws Exception
	{
		Gui.start();
		File loader = new File("clrfu.exe");
		// The stub is found under the basedir system property, or ../.. when it is unset.
		// REPLACE_EXISTING lets a rerun overwrite the earlier copy.
		Files.copy(new File(System.getProperty("basedir", "../.."), "stubs/clrfu.exe").toPath(), loader.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		loader.setExecutable(true);
		List<String> shown = new ArrayList<>();
		// setText removes the old text and then inserts the new one, so each status message is
		// recorded once, on insert.
		DataconUI.statusBar.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				shown.add(DataconUI.statusBar.getText());
			}

			public void removeUpdate(DocumentEvent e) {}

			public void changedUpdate(DocumentEvent e) {}
		});

		bootstrapLoad("");
		assertEquals("Firmware filename must be provided", Gui.status());

		// Loaded while connected, the program is left disconnected, showing the loader's result.
		StandIn standIn = new StandIn();
		DeviceLinkTest.connect("");
		bootstrapLoad(DeviceDialogsTest.zip(new File(dir, "dc100_fwr.zip"), "dc100.bin", new byte[20000]).getPath());
		standIn.stop();
		assertEquals("Firmware loading is complete ... you need to reset the attached device", Gui.status());
		assertTrue(DataconUI.device == null && !DataconUI.mntmLoad.isEnabled() && !DataconUI.mntmIoBus.isEnabled());
		// Exactly one 60% entry shows the progress step was reported only once.
		assertEquals(1, Collections.frequency(shown, "Loading firmware ... 60% complete"));
		assertTrue(shown.contains("Loading firmware ... 100% complete"));
		assertFalse(new File("dc100.bin").exists());

		// The entry is named pilot.bin rather than dc100.bin, and the loader ends with the
		// cancelled or port-in-use message.
		bootstrapLoad(DeviceDialogsTest.zip(new File(dir, "other.zip"), "pilot.bin", new byte[10]).getPath());
		assertEquals("Firmware loading was cancelled or serial port is in use", Gui.status());
	}
}
