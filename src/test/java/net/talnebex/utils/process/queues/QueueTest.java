package net.talnebex.utils.process.queues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import net.talnebex.utils.process.log.ProcessStateListener;

/**
 * Runs queues of small steps the way a caller joins them.
 */
public class QueueTest {

	/**
	 * Records every callback, and counts down once the queue has ended either way.
	 */
	static class Recorder implements ProcessStateListener {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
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

	static Queue<String, Integer> queue(ProcessStateListener psl) {
		Queue<String, Integer> queue = new Queue<String, Integer>("Sum", String.class, Integer.class, psl);
		queue.addTask(trim());
		queue.addTask(parse());
		queue.addTask(twice());
		return queue;
	}

	@Test(timeout = 10000)
	public void queueChainsStepsAndReportsProgress() throws Exception {
		Recorder psl = new Recorder();
		Queue<String, Integer> queue = queue(psl);
		queue.start(" 21 ");
		psl.ended.await();
		assertEquals(Integer.valueOf(42), queue.getOutput());
		assertEquals(Arrays.asList("start", "0 trim", "25 trim", "50 parse", "75 twice",
				"100 Finishing Sum", "100 Finishing Sum", "end"), psl.events);
	}

	@Test(timeout = 10000)
	public void waitForOutputReturnsOnceTheOutputIsSet() {
		SubQueue<String, Integer> subQueue = new SubQueue<String, Integer>(String.class, Integer.class);
		subQueue.addTask(trim());
		subQueue.addTask(parse());
		subQueue.addTask(twice());
		subQueue.start(" 21 ");
		subQueue.waitForOutput(10);
		assertEquals(Integer.valueOf(42), subQueue.getOutput());
	}

	@Test(timeout = 10000)
	public void failingStepCancelsTheQueue() {
		Recorder psl = new Recorder();
		Queue<String, Integer> queue = new Queue<String, Integer>("Sum", String.class, Integer.class, psl);
		SimpleTask<Integer, Integer> later = twice();
		queue.addTask(parse());
		queue.addTask(later);
		queue.start(" x ");
		queue.waitForOutput();
		assertTrue(psl.error instanceof NumberFormatException);
		assertFalse(later.isFinished());
		assertFalse(psl.events.contains("end"));
	}

}
