package net.talnebex.utils.process.queues.listeners;

/**
 * Called by a SubQueue when it is cancelled, with the exception that cancelled it.
 */
public interface QueueCancelListener {

	public void process(Exception e);

}
