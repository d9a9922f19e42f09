/*
 * Receives a process's start, percent-and-message updates, and its normal or exceptional end.
 */
package net.talnebex.utils.process.log;

public interface ProcessStateListener {

	public void start();

	public void setProcessState(double percent, String message);

	public void end();

	public void end(Exception e);

}
