package com.velnedex.datacon.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test run, as DataconUI.main does, and finds and drives its windows.
 */
class Gui
{
	static synchronized void start() throws Exception
	{
		if (DataconUI.frame != null)
		{
			return;
		}
		// The build writes datacon.version beside the jar; the program reads it where it runs.
		File version = new File("../datacon.version");
		if (version.exists())
		{
			Files.copy(version.toPath(), new File("datacon.version").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		new File("datacon.properties").delete();
		DataconUI.main(new String[0]);
		waitFor(() -> DataconUI.frame != null && DataconUI.frame.isShowing(), 20000);
	}

	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Clicks without waiting, for buttons that open a modal dialog.
	 */
	static void clickLater(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	static void click(AbstractButton b) throws Exception
	{
		edt(b::doClick);
	}

	static void waitFor(BooleanSupplier condition, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out; status bar: " + status());
			}
			Thread.sleep(50);
		}
	}

	static String status()
	{
		return DataconUI.statusBar == null ? null : DataconUI.statusBar.getText();
	}

	static void waitForStatus(String text, long ms) throws Exception
	{
		waitFor(() -> status() != null && status().contains(text), ms);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p)
	{
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children)
		{
			if (type.isInstance(c) && p.test((T) c))
			{
				return (T) c;
			}
			if (c instanceof Container)
			{
				T t = find((Container) c, type, p);
				if (t != null)
				{
					return t;
				}
			}
		}
		return null;
	}

	static <T extends Component> T find(Container root, Class<T> type)
	{
		return find(root, type, c -> true);
	}

	static AbstractButton button(Container root, String text)
	{
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	static JMenuItem menu(String menu, String item)
	{
		JMenu m = find(DataconUI.frame.getJMenuBar(), JMenu.class, x -> menu.equals(x.getText()));
		return find(m, JMenuItem.class, x -> item.equals(x.getText()));
	}

	/**
	 * Waits for a showing window of the given class, such as a modal dialog that a click opened.
	 */
	static <T extends Window> T window(Class<T> type) throws Exception
	{
		return window(type, w -> true);
	}

	static <T extends Window> T window(Class<T> type, Predicate<Window> p) throws Exception
	{
		Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				if (type.isInstance(w) && w.isShowing() && p.test(w))
				{
					found[0] = w;
					return true;
				}
			}
			return false;
		}, 20000);
		return type.cast(found[0]);
	}

	/**
	 * A private field of a window or panel, such as one of its controls.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception
	{
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static void waitClosed(Window w) throws Exception
	{
		waitFor(() -> !w.isShowing(), 60000);
	}
}
