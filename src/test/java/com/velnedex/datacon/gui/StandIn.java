package com.velnedex.datacon.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the device stand-in, stubs/Dc100StandIn.java, as its README says, on a free local port with
 * its data in a folder of the test's own; its log lines are kept.
 */
class StandIn
{
	Process process;
	int port;
	List<String> log = Collections.synchronizedList(new ArrayList<>());

	StandIn(String... settings) throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		File project = new File(System.getProperty("basedir", "../.."));
		List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), new File(project, "stubs/Dc100StandIn.java").getPath(),
				"settings=" + new File(project, "stubs/dc100-standin.properties"), "eth.port=" + port, "serial.port=0",
				"data=" + Files.createTempDirectory("standin")));
		cmd.addAll(List.of(settings));
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		new Thread(() -> {
			try
			{
				for (String line; (line = out.readLine()) != null;)
				{
					log.add(line);
				}
			}
			catch (Exception e) {}
		}).start();
		Gui.waitFor(() -> log.stream().anyMatch(l -> l.contains("stored config")), 60000);
		DataconUI.props.setProperty("eth.ipaddress", "127.0.0.1");
		DataconUI.props.setProperty("eth.port", port);
	}

	boolean logged(String text)
	{
		// A synchronized list does not lock its own streams, and the reader thread may be adding
		// lines at the same time.
		synchronized (log)
		{
			return log.stream().anyMatch(l -> l.contains(text));
		}
	}

	void stop()
	{
		process.destroy();
	}
}
