/*
 * Holds the parts of one response for ResponseState callers: a char body, a header array, cookie
 * buffers exposed as parts, and enabled and complete flags. Every setter stores null or empty
 * input as null, so the has and count methods need only a null check. reset restores the
 * constructed state, which is the state isReset tests for. setHeaders and setCookies clone the
 * array, setBody keeps the caller's array, the getters return clones, and the copy methods share
 * the other instance's arrays directly.
 */
package app.codec;

import qhs.interfaces.ResponseHeader;
import app.codec.api.ChannelBuffer;
import app.codec.api.ResponseState;

public class ResponseData implements ResponseState {
    
    private char [] body = null;
    
    private boolean complete;
    
    private boolean enabled;
    
    private ResponseHeader [] headers = null;
    
    private ChannelBuffer [] cookies;

    public void setCookies(ChannelBuffer [] cookies) {
        if(cookies == null || cookies.length == 0)
            this.cookies = null;
        else
            this.cookies = cookies.clone();
    }

    @Override
    public boolean isReset() {
        // True only in the state the constructor and reset produce: nothing stored and both flags
        // true, so clearing the parts without restoring the flags is not enough.
        return body == null && headers == null && enabled && complete && cookies == null;
    }

    public void setHeaders(ResponseHeader [] headers) {
        if(headers == null || headers.length == 0)
            this.headers = null;
        else
            this.headers = headers.clone();
    }

    public ResponseData(){
        cookies = null;
        enabled = true;
        complete = true;
    }

    @Override
    public int getPartCount() {
        if(cookies == null)
            return 0;
        else
            return cookies.length;
    }

    @Override
    public int writeParts(ChannelBuffer[] parts) {
        if(cookies == null)
            return 0;
        else{
            // Copies min(parts.length, cookies.length) references: 3 cookies into a 2-slot array
            // copies 2 and returns 2, and the extra cookie is skipped without notice.
            final int n = (parts.length > cookies.length) ? cookies.length : parts.length;
            for(int i=0; i<n; i++)
                parts[i] = cookies[i];
            return n;
        }
    }

    // Copies the body into buf at offset; returns the new offset, -10 for a negative offset, -20 if it does not fit.
    @Override
    public int readChars(char[] buf, int offset) {
        if(offset < 0)
            return -10;
        if(body != null){
            int length = body.length;
            // Example: buf of length 10, offset 4, 5-char body gives 9, which fits, so chars go to
            // 4..8 and 9 is returned; offset 6 gives 11 and returns -20 with nothing written.
            if(offset + length > buf.length)
                return -20;
            int i=0;
            while(i < length)
                buf[offset++] = body[i++];
        }
        return offset;
    }

    public void reset() {
        body = null;
        headers = null;
        enabled = true;
        complete = true;
        cookies = null;
    }

    @Override
    public ResponseHeader[] getHeaders() {
        if(headers == null)
            return null;
        else
            return headers.clone();
    }

    /**
     * Keeps a reference to the caller's array rather than cloning it.
     */
    public void setBody(char[] body) {
        if(body == null || body.length == 0)
            this.body = null;
        else
            this.body = body;
    }

    public void clearCookies() {
        cookies = null;
    }

    public void setBodyText(String textBody) {
        if(textBody == null || textBody.isEmpty() )
            body = null;
        else
            body = textBody.toCharArray();
    }

    @Override
    public char[] getBody() {
        if(body == null)
            return null;
        else
            return body.clone();
    }

    @Override
    public boolean hasBody() {
        return body != null;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void clearHeaders() {
        headers = null;
    }

    public void copyBodyFrom(ResponseData other){
        // Shares other's array, so both instances point at the same body; the cookie and header
        // copy methods work the same way.
        this.body = other.body;
    }

    @Override
    public boolean hasParts() {
        return cookies != null;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public ChannelBuffer[] getParts() {
        if(cookies == null)
            return null;
        else
            return cookies.clone();
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public int getHeaderCount() {
        if(headers == null)
            return 0;
        else
            return headers.length;
    }

    public void clearBody() {
        this.body = null;
    }

    public void copyCookiesFrom(ResponseData other) {
        this.cookies = other.cookies;
    }

    @Override
    public int writeHeaders(ResponseHeader[] result) {
        if(headers == null)
            return 0;
        else{
            // Same rule as writeParts: copies only as many headers as fit in result and returns
            // that count.
            final int n = (result.length > headers.length) ? headers.length : result.length;
            for(int i=0; i<n; i++)
                result[i] = headers[i];
            return n;
        }
    }

    public void copyHeadersFrom(ResponseData other){
        this.headers = other.headers;
    }
    
    public void setComplete(boolean complete){
        this.complete = complete;
    }

    @Override
    public boolean hasHeaders() {
        return headers != null;
    }
}
