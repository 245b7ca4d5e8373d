/*
 * Login reply, with the user's profile as a JSON string in UserData and the access token with its
 * type.
 */
package com.telnovex.jaldhut.model;

public class LoginResponse {
    public String UserData;
    public String access_token;
    public String token_type;
}
