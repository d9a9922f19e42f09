/*
 * Contract for viewing an exception; viewing may throw CancelException.
 */
package net.talnebex.utils.process.exceptions;

public interface ErrorViewer {
    public void viewException(Exception e) throws CancelException;
}
