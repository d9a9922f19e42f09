/*
 * Tests Queue, SubQueue, SubQueTask, ComplexTask and SimpleTask by building chains from small
 * factory steps and checking results and callbacks. Recorder collects ProcessStateListener calls
 * and releases a latch when the queue ends. The record helper and runAndCollectFailures capture
 * the SubQueue listener and cancel callbacks. Each test starts a chain, waits for it through a
 * latch or waitForOutput, then asserts on the output and the recorded events; each has a
 * ten-second timeout.
 */
package net.talnebex.utils.process.queues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.talnebex.utils.process.log.DefaultProcessStateListener;
import net.talnebex.utils.process.log.ProcessStateListener;
import net.talnebex.utils.process.queues.listeners.QueueCancelListener;
import net.talnebex.utils.process.queues.listeners.QueueListener;

/**
 * Runs queues of small steps the way a caller joins them.
 */
public class QueueTest {

	/**
	 * Records every callback, and counts down once the queue has ended either way.
	 */
	static class Recorder implements ProcessStateListener {
		/**
		 * Callbacks may come from threads other than the test's, hence the synchronized list and
		 * the volatile error.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Either end method counts down, so await returns on success and on failure alike; only
		 * end() adds "end" to events.
		 */
		final CountDownLatch ended = new CountDownLatch(1);
		volatile Exception error;

		public void start() {
			events.add("start");
		}

		public void setProcessState(double percent, String message) {
			events.add((int) percent + " " + message);
		}

		public void end() {
			events.add("end");
			ended.countDown();
		}

		public void end(Exception e) {
			error = e;
			ended.countDown();
		}
	}

	/**
	 * Each factory call returns a new task, because a SimpleTask can be started only once.
	 */
	static SimpleTask<String, String> trim() {
		return new SimpleTask<String, String>("trim", String.class, String.class) {
			@Override
			public String process(String input) {
				return input.trim();
			}
		};
	}

	static SimpleTask<String, Integer> parse() {
		return new SimpleTask<String, Integer>("parse", String.class, Integer.class) {
			@Override
			public Integer process(String input) {
				// Throws NumberFormatException for " x " or " 21 ", so input must be trimmed
				// first.
				return Integer.parseInt(input);
			}
		};
	}

	static SimpleTask<Integer, Integer> twice() {
		return new SimpleTask<Integer, Integer>("twice", Integer.class, Integer.class) {
			@Override
			public Integer process(Integer input) {
				return input * 2;
			}
		};
	}

	/**
	 * Trims, then parses: " 21 " becomes "21", then 21.
	 */
	static SubQueue<String, Integer> trimAndParse() {
		SubQueue<String, Integer> subQueue = new SubQueue<String, Integer>(String.class, Integer.class);
		subQueue.addTask(trim());
		subQueue.addTask(parse());
		return subQueue;
	}

	static QueueListener record(final List<String> events, final String name) {
		return new QueueListener() {
			@Override
			public void process(_Task currentTask) {
				// The task's toString is its title, giving entries like "task parse".
				events.add(name + " " + currentTask);
			}
		};
	}

	/**
	 * Starts the sub-queue, waits for it and for the event that ended it, and returns what its cancel
	 * listeners got.
	 */
	static List<Exception> runAndCollectFailures(SubQueue<String, ?> subQueue) throws Exception {
		final List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());
		subQueue.addCancelListener(new QueueCancelListener() {
			@Override
			public void process(Exception e) {
				failures.add(e);
			}
		});
		// The fixed input means a chain without trim fails in parse.
		subQueue.start(" 21 ");
		subQueue.waitForOutput();
		// The empty runnable returns only after events already queued on the event dispatch thread
		// have run, so a cancel call delivered there is recorded first.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
			}
		});
		return failures;
	}

	@Test(timeout = 10000)
	public void queueChainsStepsAndReportsProgress() throws Exception {
		Recorder psl = new Recorder();
		Queue<String, Integer> queue = new Queue<String, Integer>("Sum", String.class, Integer.class, psl);
		queue.addTask(trim());
		queue.addTask(parse());
		queue.addTask(twice());
		queue.start(" 21 ");
		// Waiting on the latch rather than the output ensures "end" is recorded before events are
		// compared.
		psl.ended.await();
		assertEquals(Integer.valueOf(42), queue.getOutput());
		// Pins the exact progress sequence for three steps, including "100 Finishing Sum" twice;
		// any change in Queue's reporting must update this list. The result is " 21 " to 21, then
		// doubled to 42.
		assertEquals(Arrays.asList("start", "0 trim", "25 trim", "50 parse", "75 twice",
				"100 Finishing Sum", "100 Finishing Sum", "end"), psl.events);
	}

	@Test(timeout = 10000)
	public void subQueueChainsStepsAndTellsItsListeners() {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		SubQueue<String, Integer> subQueue = trimAndParse();
		subQueue.addTask(twice());
		subQueue.addStartListener(record(events, "start"));
		subQueue.addTaskListener(record(events, "task"));
		subQueue.addProgressListener(record(events, "progress"));
		subQueue.addEndListener(record(events, "end"));
		subQueue.start(" 21 ");
		subQueue.waitForOutput(10);
		assertEquals(Integer.valueOf(42), subQueue.getOutput());
		// The start and end listeners get the first and last task, while task listeners are not
		// called for the first task.
		assertEquals(Arrays.asList("start trim", "progress trim", "task parse", "progress parse",
				"task twice", "progress twice", "end twice"), events);
	}

	@Test(timeout = 10000)
	public void queueRunsTheStepsOfAnExistingSubQueue() {
		// Builds the queue from an existing sub-queue's steps; with no doubling, " 21 " gives 21.
		Queue<String, Integer> queue = new Queue<String, Integer>("Copy", trimAndParse(),
				new DefaultProcessStateListener());
		queue.start(" 21 ");
		queue.waitForOutput();
		assertEquals(Integer.valueOf(21), queue.getOutput());
	}

	@Test(timeout = 10000)
	public void nestedSubQueuesRunAsOneStep() throws Exception {
		SubQueue<Integer, Integer> doubling = new SubQueue<Integer, Integer>(Integer.class, Integer.class);
		doubling.addTask(twice());
		Recorder psl = new Recorder();
		Queue<String, Integer> queue = new Queue<String, Integer>("Outer", String.class, Integer.class, psl);
		queue.addTask(new SubQueTask<String, Integer>("inner", trimAndParse()));
		// Worked through: 21 from "inner", preProcess makes 22, doubling makes 44, and postProcess
		// makes 42.
		queue.addTask(new ComplexTask<Integer, Integer, Integer, Integer>("adjust", doubling) {
			@Override
			public Integer preProcess(Integer input) {
				return input + 1;
			}

			@Override
			public Integer postProcess(Integer resultOfSubqueue) {
				return resultOfSubqueue - 2;
			}
		});
		queue.start(" 21 ");
		psl.ended.await();
		assertEquals(Integer.valueOf(42), queue.getOutput());
		String messages = psl.events.toString();
		// Messages of nested steps carry the outer step's title followed by "...", as in "inner...
		// trim".
		assertTrue(messages, messages.matches(".*\\d+ inner\\.\\.\\. (trim|parse).*"));
		assertTrue(messages, messages.contains(" adjust... twice"));
	}

	@Test(timeout = 10000)
	public void failingStepCancelsTheQueue() {
		Recorder psl = new Recorder();
		Queue<String, Integer> queue = new Queue<String, Integer>("Sum", String.class, Integer.class, psl);
		SimpleTask<Integer, Integer> later = twice();
		queue.addTask(parse());
		queue.addTask(later);
		// Parse fails on " x ", so twice never runs and end(Exception) is called instead of end().
		queue.start(" x ");
		// Returns even though the queue failed.
		queue.waitForOutput();
		assertTrue(psl.error instanceof NumberFormatException);
		assertFalse(later.isFinished());
		assertFalse(psl.events.contains("end"));
	}

	@Test(timeout = 10000)
	public void complexTaskRethrowsItsPreProcessFailure() throws Exception {
		final Exception failure = new Exception("pre");
		SubQueue<String, Integer> outer = new SubQueue<String, Integer>(String.class, Integer.class);
		// Throwing from preProcess stops the step before its sub-queue runs; the same exception
		// object must reach the cancel listener exactly once.
		outer.addTask(new SubQueTask<String, Integer>("pre", trimAndParse()) {
			@Override
			public String preProcess(String input) throws Exception {
				throw failure;
			}
		});
		assertEquals(Arrays.asList(failure), runAndCollectFailures(outer));
	}

	@Test(timeout = 10000)
	public void lastOutputOfAnotherClassCancelsWithCastError() throws Exception {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		// Declared to output Integer, but its only step returns a String.
		SubQueue<String, Integer> subQueue = new SubQueue<String, Integer>(String.class, Integer.class);
		subQueue.addTask(trim());
		subQueue.addEndListener(record(events, "end"));
		List<Exception> failures = runAndCollectFailures(subQueue);
		assertEquals(1, failures.size());
		assertEquals("Cast error", failures.get(0).getMessage());
		// A cancelled sub-queue calls no end listener.
		assertTrue(events.toString(), events.isEmpty());
	}

	/**
	 * SwingWorker runs ten workers at most, so ten held by failed nested steps would stop the next queue.
	 */
	@Test(timeout = 10000)
	public void failedNestedStepsLeaveTheWorkersFree() {
		// Ten runs match the ten-worker limit, and each fails in parse on "x" inside a nested
		// step.
		for (int i = 0; i < 10; i++) {
			SubQueue<String, Integer> failing = new SubQueue<String, Integer>(String.class, Integer.class);
			failing.addTask(parse());
			failing.addTask(twice());
			SubQueue<String, Integer> outer = new SubQueue<String, Integer>(String.class, Integer.class);
			outer.addTask(new SubQueTask<String, Integer>("inner", failing));
			outer.start("x");
			outer.waitForOutput(10);
		}
		// This final run succeeds only if none of the failed runs above still holds a worker.
		SubQueue<String, Integer> subQueue = trimAndParse();
		subQueue.start(" 21 ");
		subQueue.waitForOutput(10);
		assertEquals(Integer.valueOf(21), subQueue.getOutput());
	}

	@Test(timeout = 10000)
	public void waitForOutputStopsAtMaxTimeWhileAStepRuns() {
		final CountDownLatch release = new CountDownLatch(1);
		SubQueue<String, String> subQueue = new SubQueue<String, String>(String.class, String.class);
		subQueue.addTask(new SimpleTask<String, String>("wait", String.class, String.class) {
			@Override
			public String process(String input) throws Exception {
				// Holds the worker thread until the test releases it.
				release.await();
				return input;
			}
		});
		subQueue.start("x");
		// Returns at the upper time limit while the step is still blocked, which isInProgress then
		// confirms.
		subQueue.waitForOutput(10, 50);
		assertTrue(subQueue.isInProgress());
		// Releases the blocked step so its worker thread finishes and does not hold one of the ten
		// workers.
		release.countDown();
	}

	@Test(timeout = 10000)
	public void propertyChangeListenerSeesTheStepStartThenEnd() throws Exception {
		final List<String> states = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(1);
		SimpleTask<String, String> task = trim();
		task.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The expected list is exactly ["started", "done"], so the progress event at 100
				// must count as neither.
				if (ComplexTask.isTaskStarted(evt)) {
					states.add("started");
				}
				if (ComplexTask.isTaskDone(evt)) {
					states.add("done");
					done.countDown();
				}
			}
		});
		task.start(" a ");
		done.await();
		assertEquals(Arrays.asList("started", "done"), states);
	}

}
