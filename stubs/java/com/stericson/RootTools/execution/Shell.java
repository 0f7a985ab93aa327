package com.stericson.RootTools.execution;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for RootTools' Shell (3.x API), which is not served: no root shell can be opened, so
 * startRootShell fails like the library does when su is refused.
 */
public class Shell {

	private Shell() {
	}

	public static Shell startRootShell() throws IOException, TimeoutException {
		throw new IOException("Root access not available");
	}

	/**
	 * Always throws, unlike RootTools, which queues the command on the open shell.
	 */
	public Command add(Command command) throws IOException {
		throw new IOException("Root access not available");
	}
}
