package com.telnovex.jaldhut.view;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Common base of every screen: finds its views, wires them and sets its Toolbar as the action bar,
 * and shows one progress dialog while a web service call runs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public abstract void initComponent();

    public abstract void addComponent();

    public abstract void initToolbar();

    public void showProgressBar() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
