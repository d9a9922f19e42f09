/*
 * Runs a list of _Task objects in order, feeding each task's output to the next. start attaches a
 * property listener to every task. When a middle task reaches DONE, task listeners hear about the
 * next task and it starts with that output. When the last task finishes, its output is checked
 * against outputClass and stored, and end listeners run. Progress events from any task reach
 * progress listeners. A failure to get or pass on an output goes to cancel listeners, and no
 * further tasks start. isInProcess tracks the run so callers can poll with waitForOutput.
 */
package net.talnebex.utils.process.queues;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import net.talnebex.utils.process.queues.listeners.QueueCancelListener;
import net.talnebex.utils.process.queues.listeners.QueueListener;

public class SubQueue<Input, Output> {

	private ArrayList<_Task> tasks = new ArrayList<_Task>();
	private ArrayList<QueueListener> startListener = new ArrayList<QueueListener>();
	private ArrayList<QueueListener> endListener = new ArrayList<QueueListener>();
	private ArrayList<QueueListener> taskListener = new ArrayList<QueueListener>();
	private ArrayList<QueueListener> progressListener = new ArrayList<QueueListener>();
	private ArrayList<QueueCancelListener> cancelListener = new ArrayList<QueueCancelListener>();
	private Output output = null;
	private final Class<Input> inputClass;
	private final Class<Output> outputClass;
	private volatile boolean isInProcess = false;

	public SubQueue(Class<Input> inputClass, Class<Output> outputClass) {
		this.inputClass = inputClass;
		this.outputClass = outputClass;
	}

	public SubQueue(ArrayList<_Task> tasks, Class<Input> inputClass, Class<Output> outputClass) {
		this(inputClass, outputClass);
		this.addAllTasks(tasks);
	}

	public void addAllTasks(ArrayList<_Task> tasks) {
		for(_Task task : tasks){
			this.addTask(task);
		}
	}

	public void addAllTasks(SubQueue queue) {
		this.addAllTasks(queue.getTasks());
	}

	public void addTask(_Task task) {
		this.tasks.add(task);
	}

	/**
	 * Returns the live list, so changes through it change this queue.
	 */
	protected ArrayList<_Task> getTasks() {
		return tasks;
	}

	public void start(Input input) {
		this.isInProcess = true;
		// An empty task list makes get(0) throw before any listener runs.
		final _Task firstTask = tasks.get(0);
		int i = 0;
		for (final _Task task : tasks) {
			// With three tasks, i=2 gives isLast true and nextTask null, while i=0 and i=1 chain
			// to tasks 1 and 2.
			final boolean isLast = i + 1 >= tasks.size();
			final _Task nextTask = isLast ? null : tasks.get(i + 1);
			// Added on each start call, so starting the same tasks again stacks duplicate
			// listeners.
			task.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					// If the last output is not an instance of outputClass, only cancel listeners
					// run, and output stays unchanged.
					if (ComplexTask.isTaskDone(evt) && isLast) {
						try {
							Object output = task.getOutput();
							if(!outputClass.isInstance(output)){
								throw new Exception("Cast error");
							}
							SubQueue.this.output = outputClass.cast(output);
						} catch (Exception e) {
							cancel(e);
							return;
						}
						processEndListener(task);
					} else if (ComplexTask.isTaskDone(evt) && !isLast) {
						processTaskListener(nextTask);
						try {
							nextTask.start(task.getOutput());
						} catch (Exception e) {
							cancel(e);
						}
					} else if (evt.getPropertyName().equals("progress")) {
						processProgressListener(task);
					}

				}

			});
			i++;
		}
		// All tasks get their listeners before the first one starts, so no DONE event can come
		// before its listener exists.
		processStartListener(firstTask);
		firstTask.start(input);
	}

	private void cancel(Exception e) {
		processCancelListener(e);
	}

	public Output getOutput() {
		return output;
	}

	public Class getOutputClass() {
		return outputClass;
	}

	public Class getInputClass() {
		return inputClass;
	}

	/**
	 * Averages task progress; tasks at 100, 50 and 0 give 150/3 = 50. Integer division rounds
	 * down, and an empty list divides by zero.
	 */
	public int getProgress() {
		int progresSum = 0;
		for (_Task task : tasks) {
			progresSum += task.getProgress();
		}
		return progresSum / tasks.size();
	}

	public void addStartListener(QueueListener listener) {
		startListener.add(listener);
	}

	private void processStartListener(_Task currentTask) {
		for (QueueListener l : startListener) {
			l.process(currentTask);
		}
	}

	public void addEndListener(QueueListener listener) {
		endListener.add(listener);
	}

	private void processEndListener(_Task currentTask) {
		for (QueueListener l : endListener) {
			l.process(currentTask);
		}
		this.isInProcess = false;
	}

	public void addTaskListener(QueueListener listener) {
		taskListener.add(listener);
	}


	private void processTaskListener(_Task currentTask) {
		for (QueueListener l : taskListener) {
			l.process(currentTask);
		}
	}

	public void addProgressListener(QueueListener listener) {
		progressListener.add(listener);
	}

	private void processProgressListener(_Task currentTask) {
		for (QueueListener l : progressListener) {
			l.process(currentTask);
		}
	}

	public void addCancelListener(QueueCancelListener listener) {
		cancelListener.add(listener);
	}

	private void processCancelListener(Exception e) {
		for (QueueCancelListener l : cancelListener) {
			l.process(e);
		}
		this.isInProcess = false;
	}

	public boolean isInProgress() {
		// True from start until the end or cancel listeners have run, so the output is set by then.
		return isInProcess;
	}

    public void waitForOutput(){
        this.waitForOutput(500);
    }

    public void waitForOutput(int interval){
        this.waitForOutput(interval, 0);
    }

    // a maxTime of 0 or less waits without a time limit
    public void waitForOutput(int interval, int maxTime){
        // time counts the intervals slept, not wall time; with interval 500 and maxTime 2000, the
        // wait gives up after four sleeps if the queue is still in progress.
        int time = 0;
        while(this.isInProgress() && (maxTime <= 0 || time < maxTime)){
            try {
                Thread.sleep(interval);
                time+=interval;
            } catch (InterruptedException ex) {
                // An interrupt ends the wait early, and the thread's interrupt flag is left
                // cleared.
                break;
            }
        }
    }
}
