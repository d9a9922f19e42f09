/*
 * A top-level SubQueue that reports to a ProcessStateListener. start registers listeners that map
 * queue cancel, end, progress and start onto the listener's end(e), end, setProcessState and start
 * calls, then runs the tasks. It also appends a final pass-through task that reports 100 percent
 * with its title and pauses one second before handing the result on, so the finishing step is
 * shown before end.
 */
package net.talnebex.utils.process.queues;

import net.talnebex.utils.process.log.ProcessStateListener;
import net.talnebex.utils.process.queues.listeners.QueueCancelListener;
import net.talnebex.utils.process.queues.listeners.QueueListener;

public class Queue<Input, Output> extends SubQueue<Input, Output> {

    private final String title;
    private final ProcessStateListener psl;

    public Queue(String title, Class<Input> inputClass, Class<Output> outputClass, ProcessStateListener psl) {
        super(inputClass, outputClass);
        this.title = title;
        this.psl = psl;
    }
    
    /**
     * Takes the tasks, as the same objects, and the input and output classes of an existing
     * sub-queue.
     */
    public Queue(String title, SubQueue subQue, ProcessStateListener psl) {
        this(title, subQue.getInputClass(), subQue.getOutputClass(), psl);
        this.addAllTasks(subQue.getTasks());
    }

    @Override
    public void start(Input input) {
        this.addCancelListener(new QueueCancelListener() {
            @Override
            public void process(Exception e) {
                psl.end(e);
            }
        });
        // Appended on every call, so each start adds one more finishing task.
        this.addTask(new SimpleTask<Output, Output>("Finishing " + title, getOutputClass(), getOutputClass()) {
            @Override
            public Output process(Output result) {
                try {
                    psl.setProcessState(100, toString());
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                return result;
            }
        });
        this.addEndListener(new QueueListener() {
            @Override
            public void process(_Task currentTask) {
                psl.end();
            }
        });
        this.addProgressListener(new QueueListener() {
            @Override
            public void process(_Task currentTask) {
                psl.setProcessState(getProgress(), currentTask.toString());
            }
        });
        this.addStartListener(new QueueListener() {
            @Override
            public void process(_Task currentTask) {
                psl.start();
                psl.setProcessState(0, currentTask.toString());
            }
        });
        super.start(input);
    }
    
    

}
