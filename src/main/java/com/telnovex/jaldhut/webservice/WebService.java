/*
 * Wraps a Retrofit RestService in a lazily created singleton. Each public call builds its Retrofit
 * Call and passes it to enqueue along with the caller's RestCallBack. enqueue turns every outcome
 * into one of the two callback methods: the body on success, or a WSException. For a failed HTTP
 * answer, the WSException's text comes from serverMessage. isNetworkAvailable lets screens decide
 * between online and offline paths before they call.
 */
package com.telnovex.jaldhut.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnovex.jaldhut.model.AssignedVillageModel;
import com.telnovex.jaldhut.model.CityModel;
import com.telnovex.jaldhut.model.CommonResponse;
import com.telnovex.jaldhut.model.DistrictModel;
import com.telnovex.jaldhut.model.LoginResponse;
import com.telnovex.jaldhut.model.StateModel;
import com.telnovex.jaldhut.model.Survey;
import com.telnovex.jaldhut.model.SurveyLatest;
import com.telnovex.jaldhut.model.UserProfile;
import com.telnovex.jaldhut.util.Const;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one way to the portal. Each call is enqueued and answers on the main thread: onResponse
 * with the body for a 2xx, onFailure with a WSException otherwise. The base URL is the setting
 * jaldhut.ws_url, else Const.WS_URL.
 */
public class WebService {

    private static WebService instance;
    private final RestService restService;

    private WebService() {
        // The base URL is read once, when the first instance is built; changing the setting
        // afterwards has no effect.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("jaldhut.ws_url", Const.WS_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        restService = retrofit.create(RestService.class);
    }

    public static synchronized WebService getInstance() {
        // synchronized keeps two threads from each building an instance on first use.
        if (instance == null) {
            instance = new WebService();
        }
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, for example when tests clear it, this returns false instead of
        // throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The login form fields go through as given. A rejected login carries its message in
     * error_description, which serverMessage reads.
     */
    public void login(String grantType, String userName, String password, int loginType, String deviceId,
                      String latitude, String longitude, String currentTime, RestCallBack<LoginResponse> callBack) {
        enqueue(restService.login(grantType, userName, password, loginType, deviceId, latitude, longitude, currentTime), callBack);
    }

    public void getState(RestCallBack<ArrayList<StateModel>> callBack) {
        enqueue(restService.getState(), callBack);
    }

    public void getDistrict(int stateId, RestCallBack<ArrayList<DistrictModel>> callBack) {
        enqueue(restService.getDistrict(stateId), callBack);
    }

    public void getCity(int districtId, RestCallBack<ArrayList<CityModel>> callBack) {
        enqueue(restService.getCity(districtId), callBack);
    }

    public void updateProfile(UserProfile userProfile, RestCallBack<CommonResponse> callBack) {
        enqueue(restService.updateProfile(userProfile), callBack);
    }

    public void saveQueAns(Survey survey, RestCallBack<CommonResponse> callBack) {
        enqueue(restService.saveQueAns(survey), callBack);
    }

    public void getAssignedVillages(int jaldootId, RestCallBack<ArrayList<AssignedVillageModel>> callBack) {
        enqueue(restService.getAssignedVillages(jaldootId), callBack);
    }

    public void getAnswersByJaldootID(int jaldootId, RestCallBack<ArrayList<SurveyLatest>> callBack) {
        enqueue(restService.getAnswersByJaldootID(jaldootId), callBack);
    }

    /**
     * The generic T ties the Call's body type to the callback's type, so each wrapper passes on
     * exactly what RestService declares.
     */
    private <T> void enqueue(Call<T> call, final RestCallBack<T> callBack) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    callBack.onResponse(response.body());
                } else {
                    // An HTTP error answer reaches the caller as a failure, with its text taken
                    // from the error body.
                    callBack.onFailure(new WSException(serverMessage(response)));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Some Throwables carry no message; toString then gives at least the exception's
                // class.
                callBack.onFailure(new WSException(t.getMessage() != null ? t.getMessage() : t.toString()));
            }
        });
    }

    /**
     * The portal's message in the error body: error_description for Login, Message for the rest;
     * the body itself when it holds neither, the HTTP status when it is empty.
     */
    private static String serverMessage(Response<?> response) {
        // body starts empty so the catch can tell "no readable body" from "a body that is not
        // JSON".
        String body = "";
        try {
            if (response.errorBody() != null) {
                // The error body can be read only once, so it is kept in body for the fallbacks
                // below.
                body = response.errorBody().string();
            }
            JSONObject jsonObject = new JSONObject(body);
            // For example, {"error_description":"The user name or password is incorrect."} gives
            // that sentence, and {"Message":"Saved"} gives "Saved". A body such as "{}" has
            // neither key and comes back as "{}".
            return jsonObject.optString("error_description", jsonObject.optString("Message", body));
        } catch (IOException | JSONException e) {
            // An empty body fails to parse and becomes something like "404 Not Found". A non-JSON
            // body such as "Bad gateway" is returned as it is.
            return body.isEmpty() ? response.code() + " " + response.message() : body;
        }
    }
}
