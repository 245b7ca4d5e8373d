package com.telnovex.jaldhut.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Utils {

    /**
     * The date and time as the portal takes them, for example "2026-12-17 16:41:00".
     */
    public static String getDateTimeFromLong(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * An alert with the message and OK. When finish is true, OK also closes the activity.
     */
    public static void displayDialog(final Activity activity, String message, final boolean finish) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * A new random salt for hashPassword, Base64.
     */
    public static String newSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP);
    }

    /**
     * The password as it is kept on the device: "salt:hash", the hash being PBKDF2 of the password
     * with that salt.
     */
    public static String hashPassword(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the password gives the stored "salt:hash" of hashPassword. A password that an earlier
     * version kept in plain text matches nothing, so the next login must be online.
     */
    public static boolean checkPassword(String password, String stored) {
        int colon = stored.indexOf(':');
        try {
            return colon > 0 && stored.equals(hashPassword(password, stored.substring(0, colon)));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
