// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main looper, with
// the signed-in account's fields among those asked for ("fields" parameter; "id" when none is
// asked): id is the token's account, email is the system property "facebook.account.email" when
// the "email" permission was granted and the property is set. Fields the stand-in has no value
// for are left out.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and makes no network call, unlike the Facebook SDK, whose executeAsync sends
     * the request to the Graph API and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        JSONObject user = null;
        FacebookException error = null;
        if (accessToken == null) {
            error = new FacebookException("No access token");
        } else {
            String fields = parameters.getString("fields", "id");
            String email = System.getProperty("facebook.account.email");
            user = new JSONObject();
            try {
                for (String field : fields.split(",")) {
                    field = field.trim();
                    if (field.equals("id")) {
                        user.put("id", accessToken.userId);
                    } else if (field.equals("email") && accessToken.permissions.contains("email") && email != null && !email.isEmpty()) {
                        user.put("email", email);
                    }
                }
            } catch (JSONException e) {
                user = null;
                error = new FacebookException(e.getMessage());
            }
        }
        final JSONObject answer = user;
        final GraphResponse response = new GraphResponse(error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, response);
            }
        });
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
