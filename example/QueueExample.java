/*
 * Runs a two-stage pipeline on the first command-line argument and prints the result. A SubQueue
 * chains parse and double. A SubQueTask wraps that SubQueue so the outer queue runs it as one step
 * after trim. The queue is started with the argument, and main blocks in waitForOutput before
 * reading the result. For the argument " 21 ", trim gives "21", parse gives 21 and double gives
 * 42, so the last line printed is "output: 42".
 */
import net.talnebex.utils.process.log.ProcessStateListener;
import net.talnebex.utils.process.queues.Queue;
import net.talnebex.utils.process.queues.SimpleTask;
import net.talnebex.utils.process.queues.SubQueTask;
import net.talnebex.utils.process.queues.SubQueue;

/**
 * Example: trims its argument, then parses and doubles it in a sub-queue run as one step, and
 * prints every callback of the queue's listener and the output.
 */
public class QueueExample {

	public static void main(String[] args) {
		// The class arguments declare the sub-queue's input and output types; the tests show a
		// last output of another class cancels it with "Cast error".
		SubQueue<String, Integer> parseAndDouble = new SubQueue<String, Integer>(String.class, Integer.class);
		parseAndDouble.addTask(new SimpleTask<String, Integer>("parse", String.class, Integer.class) {
			@Override
			public Integer process(String input) {
				return Integer.parseInt(input);
			}
		});
		// Its input class must match the Integer that parse returns.
		parseAndDouble.addTask(new SimpleTask<Integer, Integer>("double", Integer.class, Integer.class) {
			@Override
			public Integer process(Integer input) {
				return input * 2;
			}
		});
		// The title "Example" is part of the progress messages, as in "Finishing Example".
		Queue<String, Integer> queue = new Queue<String, Integer>("Example", String.class, Integer.class,
				new ProcessStateListener() {
					public void start() {
						System.out.println("start");
					}

					public void setProcessState(double percent, String message) {
						// The cast drops any fraction, so a percent of 37.5 prints as 37.
						System.out.println((int) percent + "% " + message);
					}

					public void end() {
						System.out.println("end");
					}

					public void end(Exception e) {
						System.out.println("end: " + e);
					}
				});
		queue.addTask(new SimpleTask<String, String>("trim", String.class, String.class) {
			@Override
			public String process(String input) {
				return input.trim();
			}
		});
		// Its String input matches trim's output, and its Integer output matches the queue's
		// declared output.
		queue.addTask(new SubQueTask<String, Integer>("parse and double", parseAndDouble));
		// Throws ArrayIndexOutOfBoundsException when no argument is given.
		queue.start(args[0]);
		// Blocks main, so getOutput is read only after the queue stops running.
		queue.waitForOutput();
		System.out.println("output: " + queue.getOutput());
	}

}
