/*
 * Wraps a SubQueue as a single _Task that another SubQueue can run. start runs preProcess on the
 * input inside a SwingWorker background thread, starts the sub-queue with the result, and polls
 * until the sub-queue's end listener has applied postProcess to its output. Sub-queue progress
 * events are copied into the worker's progress, together with the current sub-task's name, which
 * toString shows. A failure from preProcess, or one reported by the sub-queue's cancel listeners,
 * is stored and the worker is cancelled, so getOutput rethrows it. Listeners added through
 * addPropertyChangeListener see the worker's state and progress changes.
 */
package net.talnebex.utils.process.queues;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

import net.talnebex.utils.process.queues.listeners.QueueCancelListener;
import net.talnebex.utils.process.queues.listeners.QueueListener;

public abstract class ComplexTask<Input, SubQueInput, SubQueOutput, Output>
	implements _Task<Input, Output> {

	private final SubQueue<SubQueInput, SubQueOutput> subQueue;
	private final String title;
	private final Task task;
	private Input input;
	private Output output;

	private class Task extends SwingWorker<Void, Void> {

		@Override
		protected Void doInBackground() {
			try {
				SubQueInput subQueueInput = preProcess(input);
				// Set before the end listener is registered and the sub-queue starts, so a quick
				// finish that clears it cannot be overwritten afterwards, which would leave the
				// loop polling forever.
				isProcessing = true;
				subQueue.addEndListener(new QueueListener() {
					@Override
					public void process(_Task currentTask) {
						output = postProcess(subQueue.getOutput());
						isProcessing = false;
					}
				});
				subQueue.start(subQueueInput);
				// Polls once a second until the end listener clears isProcessing, or until cancel
				// interrupts it.
				while(isProcessing){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						break;
					}
				}
				setProgress(100);
			} catch (Exception e) {
				ComplexTask.this.cancel(e);
			}        
			return null;
		}

		@Override
		public void done() {
			setProgress(100);
		}

		/**
		 * Exposes the protected SwingWorker.setProgress to the progress listener in start;
		 * SwingWorker rejects values outside 0 to 100, and SubQueue.getProgress stays within that
		 * range.
		 */
		public void setProgressState(int progress) {
			setProgress(progress);
		}

	}

	private Exception cancelException = null;
	private boolean isCanceled = false;
	private volatile boolean isProcessing;
	private String progressTitle = "";

	public ComplexTask(String title, SubQueue<SubQueInput, SubQueOutput> subQue) {
		this.subQueue = subQue;
		this.title = title;
        this.task = new Task();
	}

	/**
	 * Call once: each call adds another progress and cancel listener to the sub-queue, and a
	 * SwingWorker runs only once.
	 */
	public void start(Input input) {
		this.input = input;
		subQueue.addProgressListener(new QueueListener() {
			@Override
			public void process(_Task currentTask) {
				progressTitle = currentTask.toString();
				task.setProgressState(subQueue.getProgress());
			}
		});
		subQueue.addCancelListener(new QueueCancelListener() {
			@Override
			public void process(Exception e) {
				cancel(e);
			}

		});
		task.execute();
	}
    
	/**
	 * Interrupting the worker breaks its polling sleep; after this, getOutput throws e instead of
	 * returning output.
	 */
	private void cancel(Exception e) {
		cancelException = e;
		isCanceled = true;
		task.cancel(true);
	}

	public abstract SubQueInput preProcess(Input input) throws Exception;
	public abstract Output postProcess(SubQueOutput resultOfSubqueue);


	/**
	 * Until the end listener has run, output may still be null.
	 */
	@Override
	public Output getOutput() throws Exception {
		if (isCanceled) {
			throw cancelException;
		}
		return output;
	}

	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		this.task.addPropertyChangeListener(propertyChangeListener);
	}

	@Override
	public int getProgress() {
		return this.task.getProgress();
	}
    
    public void setProgress(int progress){
    }

	@Override
	public boolean isFinished() {
		return task.getState().equals(SwingWorker.StateValue.DONE);
	}

    /**
     * True only for a state change to DONE; SubQueue uses it to start the next task.
     */
    public static boolean isTaskDone(PropertyChangeEvent evt) {
		if (SwingWorker.StateValue.DONE.equals(evt.getNewValue()) && evt.getPropertyName().equals("state")) {
			return true;
		}
		return false;
	}

	public static boolean isTaskStarted(PropertyChangeEvent evt) {
		if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue()) && evt.getPropertyName().equals("state")) {
			return true;
		}
		return false;
	}
    
    @Override
	public String toString(){
		return title + "... " + progressTitle;
	}

    /**
     * Requires start to have set input; getOutputClass likewise needs output to be set.
     */
    @Override
    public Class getInputClass() {
        return input.getClass();
    }

    @Override
    public Class getOutputClass() {
        return output.getClass();
    }

}
