package app.codec.api;

import qhs.interfaces.ReadableDataDetecter;

/**
 * Interface for detecting readable data, with reset capability.
 */
public interface DataDetector extends ReadableDataDetecter {

    /**
     * Resets the detector state.
     */
    public void reset();

    /**
     * Checks if data has been detected.
     */
    public boolean isDetected();
}
