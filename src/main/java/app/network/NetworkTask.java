/*
 * Builds and runs one blocking HTTP exchange over HttpURLConnection, described by the HttpRequest
 * held in requestVO. Constructors and setters fill that request, and execute() first lets the
 * subclass finish it through prepare(). It then picks a transfer routine by the integer method
 * code: plain or cookie-capturing GET, image or file download, form or JSON POST, or fixed-length
 * or chunked multipart POST. Each routine opens its own connection, sets the headers it uses, and
 * reads the body only on status 200. Streams and the connection are closed in finally blocks, so
 * no connection stays open between calls.
 */
package app.network;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.log.Logger2;
import app.net.http.HttpRequest;
import app.net.http.HttpResponse;
import app.network.http.form.FormPart;
import app.net.query.QueryBuilder;

/**
 * Subclasses supply prepare() and onResponse(), and the base class holds the request state and the
 * transfer code. execute() does blocking network I/O, which Android rejects on the main thread.
 */
public abstract class NetworkTask {

    /**
     * Request description read by every transfer routine. Each constructor creates it, so it is
     * non-null unless a subclass replaces it.
     */
    public HttpRequest requestVO;
    /**
     * Connect and read timeout in milliseconds for the routines that apply it. A value of 0
     * selects 10000 ms for both limits. For example, 5000 allows five seconds to connect and five
     * seconds for each read.
     */
    public int timeOut=0;
    public int retry=0;
    public int priority=10;

    /**
     * Set through setNextTask. A null value means no follow-up task is linked.
     */
    public NetworkTask nextTask=null;

    /**
     * Subclass hook that receives a finished HttpResponse together with an integer request code.
     */
    protected abstract void onResponse(int requestCode, HttpResponse response);
    /**
     * Called at the very start of execute(), before the method code is read. An override may
     * therefore still change anything in requestVO, including the method, headers, cookies and
     * body.
     */
    protected abstract void prepare();

    /**
     * Creates a request with no query parameters and no body. The method value must be one of the
     * codes execute() dispatches on.
     */
    public NetworkTask(int method, String baseURL, String uri) {
        this.requestVO = new HttpRequest();
        this.requestVO.method = method;
        this.requestVO.baseUrl = baseURL;
        this.requestVO.uri = uri;
    }

    /**
     * A non-null parameter is encoded into params by QueryBuilder using utf8, and a null one
     * leaves params unset. datas is stored as given, even when it is null.
     */
    public NetworkTask(int method, String baseURL, String uri, Object parameter, JSONObject datas) {
        this.requestVO = new HttpRequest();
        this.requestVO.method = method;
        this.requestVO.baseUrl = baseURL;
        this.requestVO.uri = uri;
        if(parameter != null)
            this.requestVO.params = QueryBuilder.make(parameter, "utf8");

        this.requestVO.datas = datas;
    }

    /**
     * Only the method and baseURL are filled in, and uri stays unset.
     */
    public NetworkTask(int method, String baseURL) {
        this.requestVO = new HttpRequest();
        this.requestVO.method = method;
        this.requestVO.baseUrl = baseURL;
    }

    /**
     * Defaults the method code to 0, so execute() routes this task to getText as a plain GET.
     */
    public NetworkTask(String baseURL, String uri) {
        this.requestVO = new HttpRequest();
        this.requestVO.method = 0;
        this.requestVO.baseUrl = baseURL;
        this.requestVO.uri = uri;
    }

    /**
     * Replaces the body sent by postForm and postJson. With null, those routines send no body.
     */
    public void setDatas(JSONObject datas) {
        this.requestVO.datas = datas;
    }

    /**
     * Encodes parameter again with QueryBuilder, replacing any query string built in a
     * constructor.
     */
    public void setParameter(Object parameter) {
        this.requestVO.params = QueryBuilder.make(parameter, "utf8");
    }

    /**
     * Overwrites any previously linked task instead of appending to a chain.
     */
    public void setNextTask(NetworkTask task) {
        this.nextTask = task;
    }

    /**
     * Runs synchronously and returns whatever the chosen routine returns. Codes map as follows: 0
     * text GET, 10 GET with cookie capture, 1 image, 2 file download, 100 form POST, 101 chunked
     * multipart, 102 fixed-length multipart, 200 JSON POST. Callers must handle a null result as
     * well as negative error codes.
     */
    protected HttpResponse execute() {
        // Must come first, because the switch reads requestVO.method only after prepare() has had
        // a chance to set it.
        prepare();

        switch(this.requestVO.method) {
            case 1 :
                return loadImage(this.requestVO);
            case 0 :
                return getText(this.requestVO);
            case 10 :
                return getWithCookies(this.requestVO);
            case 2 :
                return downloadFile(this.requestVO);
            case 100 :
                return postForm(this.requestVO);
            case 102 :
                return postMultipart(this.requestVO);
            case 200 :
                return postJson(this.requestVO);
            case 101 :
                return postChunkedMultipart(this.requestVO);
        }
        // Reached for any code not listed above, and no network access takes place.
        return null;
    }

    /**
     * Streams a GET response body into the file whose path is request.options.get(0), and on
     * status 200 returns that path as result. For error statuses, getInputStream throws, so the
     * method returns code -1. Any exception gives -1 with the exception message as result,
     * including an empty or null options list.
     */
    protected HttpResponse downloadFile(HttpRequest request) {
        HttpURLConnection conn = null;
        InputStream is = null;
        HttpResponse result = null;
        try {

            conn = (HttpURLConnection)request.makeUrl().openConnection();

            conn.setRequestMethod("GET");

            // header 설정
            Map<String, String> headers = request.properties;
            // Copies every caller header onto the connection. A null map or an empty entry set
            // adds nothing.
            if(headers != null) {
                Set<java.util.Map.Entry<String, String>> headerKeys = headers.entrySet();
                if(headerKeys != null) {
                    if(headerKeys.size() > 0){
                        for(java.util.Map.Entry<String, String> key : headerKeys){
                            conn.setRequestProperty(key.getKey(), key.getValue());
                        }
                    }
                }
            }

            // Sent only when the cookie string is non-null and non-empty. Because it comes after
            // the copied headers, it replaces any Cookie entry from properties.
            if(!TextUtils.isEmpty(request.cookies)) {
                conn.setRequestProperty("Cookie", request.cookies);
            }

            conn.setDoInput(true);
            conn.connect();

            is = conn.getInputStream();

            result = new HttpResponse();
            // Any status other than 200 that reaches this line is returned with its code, and no
            // file is written.
            result.code = conn.getResponseCode();
            Logger2.error("result.code:"+result.code);
            if(result.code == 200) {

                // The destination path comes from the first option. FileOutputStream creates the
                // file, or truncates it if it already exists.
                result.result = request.options.get(0);
                final File file = new File(result.result);

                is = conn.getInputStream();

                FileOutputStream os = new FileOutputStream(file);
                int readLen = 0;
                byte[] buffer = new byte[1024];

                // Copies in blocks of up to 1024 bytes until read returns -1 at end of stream.
                // readLen bounds each write, so a final read of 300 bytes writes exactly 300.
                while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                    os.write(buffer, 0, readLen);
                }
                os.close();
            }
        }catch(Exception e) {
            e.printStackTrace();
            // Every failure here maps to -1. result carries the exception message instead of the
            // empty string the POST and text routines use.
            result = new HttpResponse();
            result.code = -1;
            result.result = e.getMessage();
        }finally{
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The finally block runs on success and on failure, so the connection is always
            // released once opened.
            if(conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Posts request.datas as the raw body and returns the 200 body as text. Caller headers and
     * cookies are applied, but no Content-Type is set here, so one must come from properties if
     * the server needs it. Failure codes are -2 for an unknown host, -8 for a timeout and -1 for
     * other I/O errors. Exceptions outside IOException propagate to the caller.
     */
    protected HttpResponse postForm(HttpRequest request) {
        HttpURLConnection conn = null;
        InputStream is = null;
        HttpResponse result = null;

        OutputStream os = null;
        ByteArrayOutputStream iStream = null;

        try {

            conn = (HttpURLConnection)request.makeUrl().openConnection();

            // A value of 0 means unset, and both limits default to 10000 ms. Any other value is
            // used as milliseconds for both the connect and the read timeout.
            if(timeOut == 0) {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
            } else {
                conn.setConnectTimeout(timeOut);
                conn.setReadTimeout(timeOut);
            }
            conn.setRequestMethod("POST");

            Map<String, String> headers = request.properties;
            if(headers != null) {
                Set<java.util.Map.Entry<String, String>> headerKeys = headers.entrySet();
                if(headerKeys != null) {
                    if(headerKeys.size() > 0){
                        for(java.util.Map.Entry<String, String> key : headerKeys){
                            Logger2.debug("key:"+key.getKey());
                            conn.setRequestProperty(key.getKey(), key.getValue());
                        }
                    }
                }
            }


            // Added only for a non-empty cookie string, after the caller headers, so it takes
            // precedence over a Cookie entry in properties.
            if(!TextUtils.isEmpty(request.cookies)) {
                conn.setRequestProperty("Cookie", request.cookies);
            }

            if(request.datas != null)
                conn.setDoInput(true);

            // Output must be enabled before connect(). When datas is null, the POST goes out with
            // an empty body.
            conn.setDoOutput(true);
            conn.connect();

            if(request.datas != null) {
                os = conn.getOutputStream();
                // Serializes the JSON with toString and encodes it in the platform default
                // charset, which is UTF-8 on Android.
                os.write(request.datas.toString().getBytes());
                os.flush();
            }

            result = new HttpResponse();
            // getResponseCode waits for the status. For any status other than 200, result.result
            // is left unset by this method.
            result.code = conn.getResponseCode();
            if(result.code == 200) {
                is = conn.getInputStream();
                iStream = new ByteArrayOutputStream();
                int readLen = 0;
                byte[] buffer = new byte[1024];

                // The whole body is collected before decoding, so a multi-byte character split
                // across two 1024-byte reads still decodes correctly.
                while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                    iStream.write(buffer, 0, readLen);
                }

                byte[] tempByte = iStream.toByteArray();
                result.result = new String(tempByte);
            }

        }catch(UnknownHostException e) {
            // An unresolvable host name maps to -2 with an empty result.
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -2;
            result.result = "";

        }catch(SocketTimeoutException e) {
            // A connect or read timeout maps to -8 with an empty result.
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -8;
            result.result = "";
        }catch(IOException e) {
            // Any other I/O failure maps to -1. This clause must stay after the two above, since
            // both of those exceptions are subclasses of IOException.
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -1;
            result.result = "";
        }finally{
            // Each stream is closed in its own try, so a failing close does not skip the remaining
            // closes or the disconnect.
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Sends request.multiPart as multipart/form-data with a declared Content-Length. Each FormPart
     * writes itself, and the closing boundary is appended afterwards. Headers from properties are
     * not applied; only cookies and a CSRF token are added. Response reading matches postForm,
     * except that any Exception maps to -1.
     */
    protected HttpResponse postMultipart(HttpRequest request) {
        HttpURLConnection conn = null;
        InputStream is = null;
        HttpResponse result = null;

        ByteArrayOutputStream iStream = null;
        DataOutputStream dos = null;
        // The same boundary string must appear in the Content-Type header and in every delimiter
        // written to the body.
        String boundary = FormPart.BOUNDARY;
        long contentLength = 0;

        try {
            conn = (HttpURLConnection)request.makeUrl().openConnection();

            if(timeOut == 0) {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
            } else {
                conn.setConnectTimeout(timeOut);
                conn.setReadTimeout(timeOut);
            }

            // PUT, POST 는 setDoOutput(true)로 설정한다.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Post 전송은 반드시 false
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            if(!TextUtils.isEmpty(request.cookies)) {
                conn.setRequestProperty("Cookie", request.cookies);
            }

            // X-CSRFToken is added only when the token is non-empty.
            if(!TextUtils.isEmpty(request.CSRF))
                conn.setRequestProperty("X-CSRFToken", request.CSRF);

            // Must be read and set before connect(), since request headers cannot change once
            // connected. The declared length has to equal every byte written below, parts and
            // closing delimiter together, or the server reads a cut-short or incomplete body.
            contentLength = request.multiPart.getContentLength();
            Logger2.error("dataLength:" + contentLength);

            // 전송할 컨텐츠의 크기를 미리 알고 있다면 지정
            conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
            conn.connect();


            // The body can be written only after connect(), through this stream.
            dos = new DataOutputStream(conn.getOutputStream());

            int totalSize = 0;
            // sendData returns the number of bytes each part wrote. The sum only feeds the log
            // line below.
            for(FormPart part : request.multiPart) {
                totalSize += part.sendData(dos);
            }
            // Closing delimiter, made of two dashes, the boundary, two more dashes and CRLF.
            // writeBytes emits one byte per character.
            dos.writeBytes("--" + boundary + "--" + "\r\n");
            // Counts that delimiter as the boundary length plus 4 dashes plus 2 bytes for CRLF.
            // For example, a 20-character boundary adds 26 bytes.
            totalSize += boundary.length()+4+2;
            Logger2.error("Total Send Byte:"+totalSize);
            dos.flush();

            Logger2.error("Send OK");

            result = new HttpResponse();
            result.code = conn.getResponseCode();
            if(result.code == 200) {
                is = conn.getInputStream();
                iStream = new ByteArrayOutputStream();
                int readLen = 0;
                byte[] buffer = new byte[1024];

                while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                    iStream.write(buffer, 0, readLen);
                }

                byte[] tempByte = iStream.toByteArray();
                result.result = new String(tempByte);
            }

        }catch(UnknownHostException e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -2;
            result.result = "";

        }catch(SocketTimeoutException e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -8;
            result.result = "";
        }catch(Exception e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -1;
            result.result = "";
        }finally{
            // Closing dos also closes the connection output stream it wraps.
            if(dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Sends the same multipart body as postMultipart, but in chunked streaming mode. The body goes
     * out as it is written, without a declared Content-Length and without being buffered whole
     * first. Headers, CSRF handling, response reading and error codes match postMultipart.
     */
    protected HttpResponse postChunkedMultipart(HttpRequest request) {
        HttpURLConnection conn = null;
        InputStream is = null;
        HttpResponse result = null;

        ByteArrayOutputStream iStream = null;
        DataOutputStream dos = null;
        String boundary = FormPart.BOUNDARY;
        long contentLength = 0;

        try {
            conn = (HttpURLConnection)request.makeUrl().openConnection();

            if(timeOut == 0) {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
            } else {
                conn.setConnectTimeout(timeOut);
                conn.setReadTimeout(timeOut);
            }

            // PUT, POST 는 setDoOutput(true)로 설정한다.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Must be called before connect(). The argument is the chunk length in bytes.
            conn.setChunkedStreamingMode(6265508);
            // Post 전송은 반드시 false
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            if(!TextUtils.isEmpty(request.cookies)) {
                conn.setRequestProperty("Cookie", request.cookies);
            }

            if(!TextUtils.isEmpty(request.CSRF))
                conn.setRequestProperty("X-CSRFToken", request.CSRF);

            // The length is only logged: a chunked body is sent with Transfer-Encoding and no
            // Content-Length.
            contentLength = request.multiPart.getContentLength();
            Logger2.error("dataLength:" + contentLength);

            conn.connect();

            dos = new DataOutputStream(conn.getOutputStream());
            int totalSize = 0;
            // As in postMultipart, the summed part sizes are used only for the log.
            for(FormPart part : request.multiPart) {
                totalSize += part.sendData(dos);
            }
            dos.writeBytes("--" + boundary + "--" + "\r\n");
            // Adds the closing delimiter's bytes: boundary length plus 4 dashes plus CRLF.
            totalSize += boundary.length()+4+2;
            Logger2.error("Total Send Byte:"+totalSize);
            dos.flush();

            Logger2.error("Send OK");

            result = new HttpResponse();
            // The status is read only after the final chunk is flushed. For any status other than
            // 200, result.result is left unset by this method.
            result.code = conn.getResponseCode();
            if(result.code == 200) {
                is = conn.getInputStream();
                iStream = new ByteArrayOutputStream();
                int readLen = 0;
                byte[] buffer = new byte[1024];

                while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                    iStream.write(buffer, 0, readLen);
                }

                byte[] tempByte = iStream.toByteArray();
                result.result = new String(tempByte);
            }

        }catch(UnknownHostException e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -2;
            result.result = "";

        }catch(SocketTimeoutException e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -8;
            result.result = "";
        }catch(Exception e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -1;
            result.result = "";
        }finally{
            if(dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Posts request.datas as application/json with a fixed Accept header and returns the 200 body
     * as text. Headers from properties and request.cookies are not sent. Body reading and error
     * mapping match postForm, and exceptions outside IOException propagate.
     */
    protected HttpResponse postJson(HttpRequest request) {
        HttpURLConnection conn = null;
        InputStream is = null;
        HttpResponse result = null;

        OutputStream os = null;
        ByteArrayOutputStream iStream = null;

        try {
            conn = (HttpURLConnection)request.makeUrl().openConnection();

            if(timeOut == 0) {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
            } else {
                conn.setConnectTimeout(timeOut);
                conn.setReadTimeout(timeOut);
            }
            conn.setRequestMethod("POST");

            // Both headers are fixed here and must be set before connect().
            conn.setRequestProperty("Accept", "application/vnd.tosslab.jandi-v2+json");

            conn.setRequestProperty("Content-Type", "application/json");

            if(request.datas != null)
                conn.setDoInput(true);

            // Output must be enabled before connect(). A null datas sends an empty body.
            conn.setDoOutput(true);
            conn.connect();

            if(request.datas != null) {
                os = conn.getOutputStream();
                // Uses the platform default charset, which is UTF-8 on Android.
                os.write(request.datas.toString().getBytes());
                os.flush();
            }

            result = new HttpResponse();
            result.code = conn.getResponseCode();
            // Only status 200 fills result.result. Other statuses return just the code.
            if(result.code == 200) {
                is = conn.getInputStream();
                iStream = new ByteArrayOutputStream();
                int readLen = 0;
                byte[] buffer = new byte[1024];

                while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                    iStream.write(buffer, 0, readLen);
                }

                byte[] tempByte = iStream.toByteArray();
                result.result = new String(tempByte);
            }

        }catch(UnknownHostException e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -2;
            result.result = "";

        }catch(SocketTimeoutException e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -8;
            result.result = "";
        }catch(IOException e) {
            // Other I/O errors become -1. This clause must follow the two more specific
            // IOException subclasses above.
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -1;
            result.result = "";
        }finally{
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * GETs an image and decodes it into result.image with BitmapFactory. For a status that is not
     * 200, result.result carries the status message instead. Any exception returns null rather
     * than a negative code, including the IOException that getInputStream raises for error
     * statuses, so callers must check for null.
     */
    protected HttpResponse loadImage(HttpRequest request) {
        HttpURLConnection conn = null;
        InputStream is = null;
        HttpResponse result = null;

        try {

            conn = (HttpURLConnection)request.makeUrl().openConnection();

            conn.setRequestMethod("GET");

            Map<String, String> headers = request.properties;
            if(headers != null) {
                Set<java.util.Map.Entry<String, String>> headerKeys = headers.entrySet();
                if(headerKeys != null) {
                    if(headerKeys.size() > 0){
                        for(java.util.Map.Entry<String, String> key : headerKeys){
                            conn.setRequestProperty(key.getKey(), key.getValue());
                        }
                    }
                }
            }

            if(!TextUtils.isEmpty(request.cookies)) {
                conn.setRequestProperty("Cookie", request.cookies);
            }

            // Input is opened right after connect(), before the status is checked. For this
            // reason, error statuses end in the catch block below.
            conn.setDoInput(true);
            conn.connect();

            is = conn.getInputStream();

            result = new HttpResponse();
            result.code = conn.getResponseCode();
            // decodeStream returns null when the bytes are not a decodable image, so status 200
            // can still come back with a null image.
            if(is != null &&result.code == 200) {
                result.image = BitmapFactory.decodeStream(is);
            }else{
                // getResponseMessage returns the reason text of the status line rather than a
                // body.
                result.result = conn.getResponseMessage();
            }

        }catch(Exception e) {
            e.printStackTrace();
            // Unlike the other routines, this one signals failure with null instead of a response
            // carrying a negative code.
            result = null;
        }finally{
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Plain GET that returns the 200 body as a string. Cache-Control no-cache asks intermediate
     * caches to revalidate. Cookies are set before the caller headers, so a Cookie entry in
     * properties overrides request.cookies, which is the opposite order from downloadFile and
     * loadImage. Failures map to -2, -8 or -1.
     */
    protected HttpResponse getText(HttpRequest request) {
        HttpURLConnection conn = null;
        InputStream is = null;
        HttpResponse result = null;

        ByteArrayOutputStream oStream = null;

        try {

            conn = (HttpURLConnection)request.makeUrl().openConnection();

            // 0 selects 10000 ms for both limits. Otherwise timeOut is used in milliseconds.
            if(timeOut == 0) {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
            } else {
                conn.setConnectTimeout(timeOut);
                conn.setReadTimeout(timeOut);
            }

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cache-Control", "no-cache");

            if(!TextUtils.isEmpty(request.cookies)) {
                conn.setRequestProperty("Cookie", request.cookies);
            }

            Map<String, String> headers = request.properties;
            if(headers != null) {
                Set<java.util.Map.Entry<String, String>> headerKeys = headers.entrySet();
                if(headerKeys != null) {
                    if(headerKeys.size() > 0){
                        for(java.util.Map.Entry<String, String> key : headerKeys){
                            conn.setRequestProperty(key.getKey(), key.getValue());
                        }
                    }
                }
            }

            conn.setDoInput(true);
            conn.connect();

            result = new HttpResponse();
            result.code = conn.getResponseCode();

            // For any other status, the body is skipped and only the code is reported.
            if(result.code == 200) {
                is = conn.getInputStream();

                oStream = new ByteArrayOutputStream();
                int readLen = 0;
                byte[] buffer = new byte[1024];

                while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                    oStream.write(buffer, 0, readLen);
                }

                byte[] tempByte = oStream.toByteArray();
                // The body is decoded with the platform default charset after the whole body has
                // been read.
                result.result = new String(tempByte);
            }
        }catch(UnknownHostException e) {
            // An unknown host gives -2 with an empty result.
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -2;
            result.result = "";

        }catch(SocketTimeoutException e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -8;
            result.result = "";
        }catch(Exception e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -1;
            result.result = "";
        }finally{
            if(oStream != null) {
                try {
                    oStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Same GET as getText, but it also stores every Set-Cookie value from the response in the
     * WebView CookieManager, keyed by the URL's host. It then returns that host's full cookie
     * string in result.cookies. Cookies are captured before the status is checked, so they are
     * stored for non-200 responses too.
     */
    protected HttpResponse getWithCookies(HttpRequest request) {
        HttpURLConnection conn = null;
        InputStream is = null;
        HttpResponse result = null;

        ByteArrayOutputStream oStream = null;

        try {
            // The URL is kept in a local variable so its host can key the cookie store.
            URL url = request.makeUrl();
            conn = (HttpURLConnection)url.openConnection();

            if(timeOut == 0) {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
            } else {
                conn.setConnectTimeout(timeOut);
                conn.setReadTimeout(timeOut);
            }

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cache-Control", "no-cache");

            if(!TextUtils.isEmpty(request.cookies)) {
                conn.setRequestProperty("Cookie", request.cookies);
            }

            Map<String, String> headers = request.properties;
            if(headers != null) {
                Set<java.util.Map.Entry<String, String>> headerKeys = headers.entrySet();
                if(headerKeys != null) {
                    if(headerKeys.size() > 0){
                        for(java.util.Map.Entry<String, String> key : headerKeys){
                            conn.setRequestProperty(key.getKey(), key.getValue());
                        }
                    }
                }
            }

            conn.setDoInput(true);
            conn.connect();

            result = new HttpResponse();
            // Reading the header fields makes the connection send the request and wait for the
            // response headers. This does not throw for error statuses.
            Map<String, List<String>> headerFields = conn.getHeaderFields();

            // responses without Set-Cookie carry no cookie list
            List<String> setCookies = headerFields.get("set-cookie");
            // A response with no header stored under the lowercase set-cookie key stores nothing.
            // result.cookies is still read below.
            if(setCookies != null) {
                for(String cookie : setCookies) {
                    // Each header value is passed to setCookie unchanged, keyed by the host name
                    // alone.
                    CookieManager.getInstance().setCookie(url.getHost(), cookie);

                    Logger2.error("orig-cookie received");
                }
            }

            // getCookie returns every cookie stored for that host, including cookies from earlier
            // responses, or null when there are none.
            result.cookies = CookieManager.getInstance().getCookie(url.getHost());
            Logger2.error("mCookies:" + (result.cookies != null ? "set" : "none"));
            result.code = conn.getResponseCode();

            // The body is read only for 200. Other statuses still return the code and the cookies
            // gathered above.
            if(result.code == 200) {
                is = conn.getInputStream();

                oStream = new ByteArrayOutputStream();
                int readLen = 0;
                byte[] buffer = new byte[1024];

                while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                    oStream.write(buffer, 0, readLen);
                }

                byte[] tempByte = oStream.toByteArray();
                result.result = new String(tempByte);
            }
        }catch(UnknownHostException e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -2;
            result.result = "";

        }catch(SocketTimeoutException e) {
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -8;
            result.result = "";
        }catch(Exception e) {
            // Any other exception becomes -1 with an empty result. Cookies stored before the
            // failure remain in CookieManager.
            e.printStackTrace();
            result = new HttpResponse();
            result.code = -1;
            result.result = "";
        }finally{
            if(oStream != null) {
                try {
                    oStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(conn != null)
                conn.disconnect();
        }

        return result;
    }

}
