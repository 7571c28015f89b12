package qhs.testsupport;

import java.util.ArrayList;
import java.util.List;

import app.codec.api.HeaderWriter;

/** A message sink that keeps each message, as "title:message" where a title is given. */
public class RecordingSink implements HeaderWriter {

    public final List<String> messages = new ArrayList<>();

    @Override
    public void showError(final String message) {
        messages.add(message);
    }

    @Override
    public void showMessage(final String message, final String title) {
        messages.add(title + ":" + message);
    }
}
