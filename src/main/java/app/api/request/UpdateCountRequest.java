/*
 * Changes a count on the server for one room option, up, down or delete, and passes back the
 * parsed reply. setMode must run before the task so that prepare() can add the action and the
 * room's own query fields to the base parameters. On SUCCESS the listener gets the transport code
 * and an UpdateRequest; on refusal it gets the server's numeric code with null, and 0 with null if
 * parsing fails.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.data.request.RoomOption;
import app.data.request.UpdateRequest;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.BeanJson;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class UpdateCountRequest extends NetworkTask {
    public static final int MODE_UP = 0;
    public static final int MODE_DOWN = 1;
    public static final int MODE_DEL = 2;
    /**
     * Defaults to "up", which is also kept when setMode gets a mode other than the three
     * constants.
     */
    private String action = "up";
    private String moreParams = "";
    private String cookies = "";

    private ResponseListener listener;

    public UpdateCountRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    public void setMode(int mode, RoomOption room, String cookies) {
        this.cookies = cookies;
        // The room is encoded as its own query string and stored with a leading '&' so it can
        // follow the base parameters.
        moreParams = "&" + QueryBuilder.make(room, "utf-8", false);
        Logger2.debug("mMoreParams:" + moreParams);
        switch (mode) {
            case MODE_UP:
                action = "up";
                break;
            case MODE_DOWN:
                action = "down";
                break;
            case MODE_DEL:
                action = "del";
                break;
        }
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "update_cnt")
                .add("type_val", action)
                .build();
        // Appended after build(), so the room fields come after type and type_val; without a
        // setMode call the suffix is empty.
        this.requestVO.params += moreParams;
        this.requestVO.cookies = cookies;
        Logger2.error("requestVO.params:" + this.requestVO.params);
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = 0;
            UpdateRequest update = null;
            try {
                String json = URLDecoder.decode(result.result, "UTF-8");
                Logger2.debug("result:" + json);
                JSONObject jo = new JSONObject(json);
                // getString throws when "msg" is absent, so a reply without it ends with code 0
                // and null whatever its result.
                Logger2.debug("msg:" + jo.getString("msg"));
                if ("SUCCESS".equals(jo.getString("result"))) {
                    update = new UpdateRequest();
                    BeanJson.parse(update, jo);
                    code = responseCode;
                } else {
                    // on failure the server's own error code is reported
                    code = Integer.parseInt(jo.getString("code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            listener.onNetworkFinished(this, code, update);
        }
    }
}
