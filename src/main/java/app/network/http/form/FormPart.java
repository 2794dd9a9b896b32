/*
 * Builds and writes one multipart/form-data part: a boundary line, a Content-Disposition header, a
 * blank line, the raw bytes and a CRLF. The filename and octet-stream Content-Type are added only
 * when fileName is non-null. getLength and sendData both build the header through header(), so the
 * length counted up front for Content-Length matches the bytes written.
 */
package app.network.http.form;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * multipart/form-data 의 한 파트. 경계 문자열은 NetworkTask 가 쓰는 "******" 이다.
 */
public class FormPart {
    public static final String BOUNDARY = "******";

    private final String name;
    private final String fileName;
    private final byte[] data;

    public FormPart(String name, String fileName, byte[] data) {
        this.name = name;
        this.fileName = fileName;
        this.data = data;
    }

    private byte[] header() {
        String disposition = "Content-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream");
        return ("--" + BOUNDARY + "\r\n" + disposition + "\r\n\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public long getLength() {
        // Header bytes are counted after UTF-8 encoding, and 2 is the trailing CRLF; e.g. name "a"
        // with no file gives a 54-byte header, so 3 data bytes make 59.
        return header().length + data.length + 2;
    }

    /**
     * 파트를 쓰고 쓴 바이트 수를 돌려준다.
     */
    public int sendData(DataOutputStream out) throws IOException {
        byte[] head = header();
        out.write(head);
        out.write(data);
        out.writeBytes("\r\n");
        return head.length + data.length + 2;
    }
}
