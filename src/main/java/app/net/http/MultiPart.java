/*
 * An ArrayList of FormParts whose getContentLength adds each part's own byte count to the fixed
 * closing boundary, giving the body size before anything is written.
 */
package app.net.http;

import java.util.ArrayList;

import app.network.http.form.FormPart;

/**
 * multipart 요청의 파트 목록.
 */
public class MultiPart extends ArrayList<FormPart> {

    /**
     * 모든 파트와 닫는 경계 "--******--\r\n" (12 바이트) 의 길이.
     */
    public long getContentLength() {
        long length = 12;
        for (FormPart part : this) {
            length += part.getLength();
        }
        return length;
    }
}
