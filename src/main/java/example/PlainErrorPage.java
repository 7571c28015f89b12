/*
 * Turns an error reason into a plain-text response: it sets a text/plain UTF-8 content type, then
 * sends one line, the reason prefixed with "qhs: " and ended by a newline.
 */
package example;

import java.nio.charset.StandardCharsets;

import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ErrorResponseCreater;
import qhs.interfaces.ThreadContext;
import qhs.sys.ResponseHeaderCreater;
import qhs.sys.StaticName;

/**
 * Example ErrorResponseCreater plug-in: the reason as a plain-text page.
 */
public class PlainErrorPage implements ErrorResponseCreater {

    @Override
    public String update(final String cmd) {
        // Accepts no commands; every update returns null.
        return null;
    }

    @Override
    public void invoke(final ThreadContext context, final Connection connection, final ErrorReason reason) throws Throwable {
        context.getResponse().addHeader(ResponseHeaderCreater.create(StaticName.content_type, "text/plain; charset=utf-8"));
        // The reason is joined by string concatenation, so a null from get() prints as "null".
        context.getResponse().tryToSendPartOfPayloadBody(("qhs: " + reason.get() + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
