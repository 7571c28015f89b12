/*
 * Builds an array of pCount WorkerState slots, each holding its own new AwaitCompletion; a
 * negative pCount throws NegativeArraySizeException.
 */
package app.codec;

import app.codec.api.NodeSource;
import app.codec.api.WorkerState;

public class DigestFactory implements NodeSource {
    @Override
    public WorkerState[] getNodes(int pCount) {
        WorkerState[] result = new WorkerState[pCount];
        for (int i = 0; i < pCount; i++) {
            result[i] = new AwaitCompletion();
        }
        return result;
    }
}
