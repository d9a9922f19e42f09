/*
 * Contract for a queue step: SubQueue starts it, watches its property-change state and progress
 * events, and reads its output, which may throw.
 */
package net.talnebex.utils.process.queues;

import java.beans.PropertyChangeListener;

public interface _Task<Input, Output> {

	public void start(Input input);

	public Output getOutput() throws Exception;

	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);

	public int getProgress();

	public boolean isFinished();

	public Class<Input> getInputClass();

	public Class<Output> getOutputClass();

}
