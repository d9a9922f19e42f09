package net.talnebex.utils.process.queues.listeners;

import net.talnebex.utils.process.queues._Task;

/**
 * Called by a SubQueue at its start, end, before each task and on progress, with the task concerned.
 */
public interface QueueListener {

	public void process(_Task currentTask);

}
