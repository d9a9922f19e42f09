/*
 * Turns one subclass-supplied process call into a background step that callers start, watch and
 * read. The constructor builds one SwingWorker, and start stores the input and executes it. On the
 * worker thread, process fills output or exception, then progress is set to 100. getOutput,
 * getProgress, isFinished and addPropertyChangeListener all read that one worker and the fields it
 * wrote. Call start before getOutput; until process returns, getOutput gives null.
 */
package net.talnebex.utils.process.queues;

import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

/**
 * A single step: runs process on its input in the background; an exception from process is kept,
 * and getOutput rethrows it.
 */
public abstract class SimpleTask<Input, Output> implements _Task<Input, Output> {

	private final String title;
	private final Class<Input> inputClass;
	private final Class<Output> outputClass;
	private final Task task;
	private Input input;
	private Output output;
	private Exception exception = null;

	/**
	 * An inner class rather than a static one, so the worker can read input and write output and
	 * exception of its SimpleTask.
	 */
	private class Task extends SwingWorker<Void, Void> {

		@Override
		protected Void doInBackground() {
			try {
				// Catching everything lets the worker finish normally, so a failing step still
				// reaches DONE and reports 100.
				output = SimpleTask.this.process(input);
			} catch (Exception e) {
				exception = e;
			}
			// Fires a "progress" property change to listeners even after a failure, because it
			// runs after the catch.
			setProgress(100);
			return null;
		}

	}

	public SimpleTask(String title, Class<Input> inputClass, Class<Output> outputClass) {
		this.title = title;
		this.inputClass = inputClass;
		this.outputClass = outputClass;
		// The worker starts at progress 0 and state PENDING until start is called.
		this.task = new Task();
	}

	/**
	 * Runs on the SwingWorker background thread; whatever it throws is stored and rethrown later
	 * by getOutput.
	 */
	public abstract Output process(Input input) throws Exception;

	/**
	 * A SwingWorker executes only once, so start a SimpleTask only once.
	 */
	@Override
	public void start(Input input) {
		this.input = input;
		task.execute();
	}

	@Override
	public Output getOutput() throws Exception {
		// A stored exception wins over output, which stays null after a failure.
		if (exception != null) {
			throw exception;
		}
		return output;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		this.task.addPropertyChangeListener(propertyChangeListener);
	}

	@Override
	public int getProgress() {
		return this.task.getProgress();
	}

	@Override
	public boolean isFinished() {
		// True on failure too, since doInBackground never throws.
		return task.getState().equals(SwingWorker.StateValue.DONE);
	}

	@Override
	public Class<Input> getInputClass() {
		return inputClass;
	}

	@Override
	public Class<Output> getOutputClass() {
		return outputClass;
	}

	@Override
	public String toString() {
		return title;
	}

}
