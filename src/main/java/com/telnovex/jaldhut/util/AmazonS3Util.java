/*
 * Builds a TransferUtility for S3 uploads, fresh on each call. A Cognito identity client gets
 * credentials from the identity pool in Const, and the caching provider hands them to the S3
 * client. Each client is set to its region first, and the optional endpoint setting is applied
 * afterwards.
 */
package com.telnovex.jaldhut.util;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * S3 uploads with Cognito credentials. The settings jaldhut.cognito_endpoint and
 * jaldhut.s3_endpoint, when given, point the two clients away from the AWS endpoints of the regions
 * in Const.
 */
public class AmazonS3Util {

    public static TransferUtility getTransferUtility(Context context) {
        // Anonymous credentials are enough here, because this client only asks the identity pool
        // for an identity and its credentials.
        AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
        identityClient.setRegion(Region.getRegion(Regions.fromName(Const.COGNITO_POOL_REGION)));
        String cognitoEndpoint = System.getProperty("jaldhut.cognito_endpoint");
        if (cognitoEndpoint != null) {
            // This is applied after setRegion, which sets the endpoint itself, so the override is
            // not replaced.
            identityClient.setEndpoint(cognitoEndpoint);
        }
        // Only the pool id and the identity client are given. The application context lets the
        // provider outlive whatever screen called this.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), null, Const.COGNITO_POOL_ID, null, null, identityClient, null);

        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.fromName(Const.BUCKET_REGION)));
        String s3Endpoint = System.getProperty("jaldhut.s3_endpoint");
        if (s3Endpoint != null) {
            s3Client.setEndpoint(s3Endpoint);
        }
        // New clients and a new provider are built on every call; nothing is kept between calls.
        return new TransferUtility(s3Client, context.getApplicationContext());
    }
}
