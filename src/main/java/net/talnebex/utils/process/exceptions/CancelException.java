package net.talnebex.utils.process.exceptions;

/**
 * Checked exception that an ErrorViewer or ProcessLoger throws to cancel the running process.
 */
public class CancelException extends Exception {
}
