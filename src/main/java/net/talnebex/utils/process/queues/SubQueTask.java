/*
 * ComplexTask whose pre- and post-processing are identity steps, so a sub-queue runs as one task
 * with its input and output passed through unchanged.
 */
package net.talnebex.utils.process.queues;

public class SubQueTask<Input, Output> extends ComplexTask<Input, Input, Output, Output>{

    public SubQueTask(String title, SubQueue<Input, Output> subQue) {
        super(title, subQue);
    }

    @Override
    public Input preProcess(Input input) throws Exception {
        return input;
    }

    @Override
    public Output postProcess(Output resultOfSubqueue) {
        return resultOfSubqueue;
    }

}
