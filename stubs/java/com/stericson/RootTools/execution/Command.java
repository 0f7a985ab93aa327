package com.stericson.RootTools.execution;

/**
 * Stand-in for RootTools' shell command (3.x API), which is not served: it holds the command lines
 * and receives output lines; without a root shell it is never run.
 */
public abstract class Command {

	final int mId;
	final String[] mCommand;

	public Command(int id, String... command) {
		mId = id;
		mCommand = command;
	}

	public abstract void output(int id, String line);

	/** Never added to a running shell, so there is nothing to wait for. */
	public void waitForFinish() throws InterruptedException {
	}
}
