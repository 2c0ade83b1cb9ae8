/*
 * Drives the main window that Gui.start brings up, checking three areas: the configuration tree
 * and its help pages, the Help menu's windows, and a File menu round trip through a real file
 * chooser. All three tests share one running program and its static Config state, so the round
 * trip test first clears the config with File > New. Modal dialogs are opened with Gui.clickLater
 * and then found with Gui.window, because a blocking click would hold the event thread until the
 * dialog closed.
 */
package com.velnedex.datacon.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window as DataconUI.main builds it: its cards, its Help menu and its File menu.
 */
class DataconUITest
{
	/**
	 * Gui.start returns at once when the frame already exists, so every test class in the run
	 * shares this one program.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		Gui.start();
	}

	@Test
	void everyCardOpensWithItsHelp() throws Exception
	{
		// The map has 13 entries for 14 tree rows, so at least one row has no entry. Such rows
		// fall back to "dc100-gui". Node text is trimmed before the lookup, so padded node labels
		// still match.
		Map<String, String> help = Map.ofEntries(Map.entry("General", "general"), Map.entry("Network", "network"),
				Map.entry("Serial", "serial"), Map.entry("Digital I/O", "digital-io"),
				Map.entry("Slave Fail Safe", "failsafe"), Map.entry("Data Transfer", "data-transfer"),
				Map.entry("Polls", "polls"), Map.entry("Connections", "connections"), Map.entry("IP Mux", "modbus-ip"),
				Map.entry("Serial Mux", "serial-mux"), Map.entry("Modbus RTU", "modbus-internal"),
				Map.entry("Modbus IP Slave", "modbus-ip-slave"), Map.entry("Modbus Serial Slave", "modbus-ser-slave"));
		JTree tree = Gui.find(DataconUI.panelConfig, JTree.class);
		// All 14 rows are counted, so the tree must open fully expanded.
		assertEquals(14, tree.getRowCount());
		for (int row = 0; row < 14; row++)
		{
			final int r = row;
			// invokeAndWait returns only after the selection and the card switch it triggers have
			// run on the event thread.
			Gui.edt(() -> tree.setSelectionRow(r));
			String node = tree.getPathForRow(row).getLastPathComponent().toString();
			// The card on show is the one added under the node's text.
			Component card = Gui.find(DataconUI.panelConfig, JPanel.class,
					p -> p.isShowing() && p.getParent().getLayout() instanceof java.awt.CardLayout);
			// getField sees only public fields, so a card class without a public panelName throws
			// and fails the test.
			assertEquals(node, card.getClass().getField("panelName").get(card));
			// componentShown pointed the help button at the card's own page.
			Gui.edt(() -> {});
			Gui.click(DataconUI.btnHelp);
			assertEquals(help.getOrDefault(node.trim(), "dc100-gui"), DataconUI.hb.getCurrentID().id);
		}
		// Hiding the help viewer keeps it from carrying over into the next test.
		Gui.edt(() -> DataconUI.hb.setDisplayed(false));
	}

	@Test
	void helpMenuOpensContentsRegistersSupportAndAbout() throws Exception
	{
		Gui.click(Gui.menu("Help", "Contents"));
		// Contents may show the viewer later than the click, so this polls for up to 10 s.
		Gui.waitFor(DataconUI.hb::isDisplayed, 10000);
		Gui.click(Gui.menu("Help", "Registers"));
		assertEquals("internal-registers", DataconUI.hb.getCurrentID().id);
		Gui.edt(() -> DataconUI.hb.setDisplayed(false));

		Gui.click(Gui.menu("Help", "Support"));
		// Gui.window waits up to 20 s for a showing Support window; disposing it leaves only About
		// to be found next.
		Gui.window(Support.class).dispose();

		Gui.click(Gui.menu("Help", "About"));
		About about = Gui.window(About.class);
		// The text after the "build.date=" prefix is the date the About box should show. This
		// assumes the file starts with that key; Gui.start copies the file from the parent folder
		// when it exists there.
		String date = Files.readString(new File("datacon.version").toPath()).trim().substring("build.date=".length());
		assertNotNull(Gui.find(about, JLabel.class, l -> l.getText().equals("3.3.1")));
		assertNotNull(Gui.find(about, JLabel.class, l -> l.getText().equals(date)));
		about.dispose();
	}

	@Test
	void savedConfigOpensTheSame(@TempDir File dir) throws Exception
	{
		Gui.click(Gui.menu("File", "New"));
		// The site text holds & and <, which are special in XML, so the round trip shows they come
		// back unchanged.
		Gui.edt(() -> {
			General.siteInfo = "Pump & <station> 7";
			Digital.mode[1] = 1;
			Poll poll = new Poll();
			poll.fastScan = true;
			poll.comment = "tank level";
			poll.scalingTable.clear();
			try
			{
				// append throws a checked Exception, for example when a group is full, and a
				// Runnable cannot throw it, so it is wrapped.
				Config.pollTable.append(poll);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			DataconUI.panelConfig.set();
		});
		File file = new File(dir, "site.xml");
		// Save As opens a modal chooser; clickLater returns at once so choose can find and drive
		// the chooser.
		Gui.clickLater(Gui.menu("File", "Save As"));
		choose(file);
		Gui.waitForStatus("Saved to " + file.getAbsolutePath(), 10000);
		String saved = Config.get();
		// The file must hold exactly the text Config.get returns, with nothing added or
		// reformatted.
		assertEquals(saved, Files.readString(file.toPath()));

		Gui.click(Gui.menu("File", "New"));
		assertEquals(0, Config.pollTable.size());
		Gui.clickLater(Gui.menu("File", "Open"));
		choose(file);
		// Open loads the file after the chooser closes, so the test polls until the one saved poll
		// is back.
		Gui.waitFor(() -> Config.pollTable.size() == 1, 10000);
		assertEquals(saved, Config.get());
		assertTrue(Config.pollTable.get(0).fastScan);
		assertTrue(Config.validate());

		// Open, then Cancel, leaves the config as it was: Save writes the poll again.
		Gui.clickLater(Gui.menu("File", "Open"));
		JDialog chooser = Gui.window(JDialog.class, w -> Gui.find(w, JFileChooser.class) != null);
		// cancelSelection closes the chooser without choosing a file.
		Gui.edt(() -> Gui.find(chooser, JFileChooser.class).cancelSelection());
		Gui.waitClosed(chooser);
		// The file is deleted first, so the next check passes only if Save writes it again to the
		// path opened earlier.
		Files.delete(file.toPath());
		Gui.click(Gui.menu("File", "Save"));
		assertEquals(saved, Files.readString(file.toPath()));

		// A file that is not well-formed is refused, and the config stays as it was.
		File bad = new File(dir, "bad.xml");
		// Dropping the closing polls tag makes the XML not well formed.
		Files.writeString(bad.toPath(), saved.replace("</polls>", ""));
		Gui.clickLater(Gui.menu("File", "Open"));
		choose(bad);
		Gui.waitForStatus("Exception while reading the file", 10000);
		assertEquals(saved, Config.get());
	}

	/**
	 * Picks file in the file chooser that the menu opened.
	 */
	static void choose(File file) throws Exception
	{
		// A chooser is recognised as any showing JDialog that contains a JFileChooser. Setting the
		// file and approving it in one event-thread task closes the dialog as if the user had
		// picked that file.
		JDialog dialog = Gui.window(JDialog.class, w -> Gui.find(w, JFileChooser.class) != null);
		JFileChooser fc = Gui.find(dialog, JFileChooser.class);
		Gui.edt(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}
}
