/*
 * Builds a minimal HTML error page. The constructor prepares UTF-8 bytes for the page head and
 * tail and two fixed response headers, cache control and content type. invoke adds those headers
 * to the context's response, then sends the head, the reason text and the tail as three separate
 * body parts in that order, so the reason ends up inside the h1 element.
 */
package app.codec;

import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ErrorResponseCreater;
import qhs.interfaces.HTTPResponse;
import qhs.interfaces.ResponseHeader;
import qhs.interfaces.ThreadContext;
import qhs.sys.ResponseHeaderCreater;
import qhs.sys.StaticName;

public class ErrorPageResponse implements ErrorResponseCreater{
    
    private byte[] headerBytes;
    
    private final ResponseHeader cacheControlHeader;
    
    private final ResponseHeader contentTypeHeader;
    
    private byte[] footerBytes;
    
    public ErrorPageResponse(){
        headerBytes = toUtf8Bytes("<html>\n"
                                + "  <head>\n"
                                + "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                                + "  </head>\n"
                                + "  <body><h1>");
        footerBytes = toUtf8Bytes("</h1></body>\n"
                                + "</html>");

        // Any failure while creating either header is caught and ignored, which leaves that header
        // field null.
        ResponseHeader cacheControl = null, contentType = null;
        try{
            cacheControl = ResponseHeaderCreater.create(StaticName.cache_control, "no-store, no-cache");
            contentType = ResponseHeaderCreater.create(StaticName.content_type, "text/html; charset=utf-8");
        }
        catch(Throwable t){
        }
        cacheControlHeader = cacheControl;
        contentTypeHeader = contentType;
    }

    @Override
    public String update(String command) throws Throwable {
        // Returns null for every command; nothing here can be reconfigured.
        return null;
    }
    
    /**
     * Returns null if the charset lookup or encoding throws.
     */
    private byte [] toUtf8Bytes(String text){
        try{
            return text.getBytes("utf-8");
        }
        catch(Exception ex){
            return null;
        }
    }

    @Override
    public void invoke(ThreadContext context, Connection connection,
                                ErrorReason reason) throws Throwable {
        final HTTPResponse httpResponse = context.getResponse();
        httpResponse.addHeader(cacheControlHeader);
        httpResponse.addHeader(contentTypeHeader);
        httpResponse.tryToSendPartOfPayloadBody(headerBytes);
        // The reason text is encoded on each call and inserted as-is between the opening and
        // closing h1 tags.
        httpResponse.tryToSendPartOfPayloadBody(toUtf8Bytes(reason.get()));
        httpResponse.tryToSendPartOfPayloadBody(footerBytes);
    }
}
