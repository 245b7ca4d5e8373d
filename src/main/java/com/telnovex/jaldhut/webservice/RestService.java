/*
 * Declares the app's HTTP endpoints as a Retrofit interface; each method returns a Call that sends
 * nothing until it is executed or enqueued. Relative paths resolve against the Retrofit base URL,
 * brace placeholders are filled from @Path arguments, and responses are deserialized into the
 * listed models.
 */
package com.telnovex.jaldhut.webservice;

import com.telnovex.jaldhut.model.AssignedVillageModel;
import com.telnovex.jaldhut.model.CityModel;
import com.telnovex.jaldhut.model.CommonResponse;
import com.telnovex.jaldhut.model.DistrictModel;
import com.telnovex.jaldhut.model.LoginResponse;
import com.telnovex.jaldhut.model.StateModel;
import com.telnovex.jaldhut.model.Survey;
import com.telnovex.jaldhut.model.SurveyLatest;
import com.telnovex.jaldhut.model.UserProfile;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RestService {

    /**
     * Credentials and device details go as form-encoded fields; logintype is sent as an integer,
     * while the coordinates and time are sent as strings.
     */
    @FormUrlEncoded
    @POST("Login")
    Call<LoginResponse> login(
            @Field("grant_type") String grant_type,
            @Field("username") String username,
            @Field("password") String password,
            @Field("logintype") int logintype,
            @Field("deviceid") String deviceid,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("currenttime") String currenttime
    );

    @GET("Location/GetState")
    Call<ArrayList<StateModel>> getState();

    /**
     * The StateID path segment is the same ID the profile screen passes from the selected state.
     */
    @GET("Location/GetDistrictByStateID/{StateID}")
    Call<ArrayList<DistrictModel>> getDistrict(@Path("StateID") int StateID);

    @GET("Location/GetVillageByDistrictID/{DistrictID}")
    Call<ArrayList<CityModel>> getCity(@Path("DistrictID") int DistrictID);

    /**
     * The UserProfile body is serialized by the converter the Retrofit instance is built with;
     * updateProfile and saveQueAns both answer with CommonResponse.
     */
    @POST("User/UpdateProfile")
    Call<CommonResponse> updateProfile(@Body UserProfile value);

    @POST("Survey/SaveQueAns")
    Call<CommonResponse> saveQueAns(@Body Survey value);

    /**
     * JaldootID fills the path placeholder and selects whose assigned villages are returned.
     */
    @GET("Location/GetVillagesByJaldootID/{JaldootID}")
    Call<ArrayList<AssignedVillageModel>> getAssignedVillages(@Path("JaldootID") int JaldootID);

    @GET("Survey/GetAnswersByJaldootIDLatest/{JaldootID}")
    Call<ArrayList<SurveyLatest>> getAnswersByJaldootID(@Path("JaldootID") int JaldootID);

}
