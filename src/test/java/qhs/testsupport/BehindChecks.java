package qhs.testsupport;

import org.objenesis.ObjenesisStd;

/**
 * Creates one of the classes whose constructor checks a hidden message table without running that
 * constructor; the test then sets the fields the constructor would set.
 */
public final class BehindChecks {

    private BehindChecks() {
    }

    public static <T> T create(final Class<T> type) {
        return new ObjenesisStd().newInstance(type);
    }
}
