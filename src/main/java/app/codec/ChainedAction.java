/*
 * Runs the given Clearable task's clear and then the Cleanup's run, in that fixed order, each time
 * start is called.
 */
package app.codec;

import qhs.codec.api.Clearable;
import app.codec.api.Startable;
import app.codec.api.Cleanup;

public class ChainedAction implements Startable {
    private final Clearable task;
    private final Cleanup cleanup;

    public ChainedAction(Clearable task, Cleanup cleanup) {
        this.task = task;
        this.cleanup = cleanup;
    }

    @Override
    public void start() {
        task.clear();
        cleanup.run();
    }
}
