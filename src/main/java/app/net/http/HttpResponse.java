/*
 * Holds a response's code, body, cookies and image; code starts at -1.
 */
package app.net.http;

import android.graphics.Bitmap;

public class HttpResponse {

    public int code = -1;
    public String result = "";
    public String cookies = "";
    public Bitmap image = null;

}
