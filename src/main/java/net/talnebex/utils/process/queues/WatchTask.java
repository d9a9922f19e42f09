/*
 * Contract with one method, watch, which takes no argument and returns nothing.
 */
package net.talnebex.utils.process.queues;

public interface WatchTask {

	public void watch();
    
}
