package com.stericson.RootTools.execution;

/**
 * Stand-in for RootTools' CommandCapture (3.x API), which is not served: a command whose output
 * lines are collected.
 */
public class CommandCapture extends Command {

	private final StringBuilder mOutput = new StringBuilder();

	public CommandCapture(int id, String... command) {
		super(id, command);
	}

	@Override
	public void output(int id, String line) {
		mOutput.append(line).append('\n');
	}

	@Override
	public String toString() {
		return mOutput.toString();
	}
}
