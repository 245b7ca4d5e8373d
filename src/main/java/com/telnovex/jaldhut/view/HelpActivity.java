/*
 * A static help screen whose only setup is a toolbar with an up arrow.
 */
package com.telnovex.jaldhut.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telnovex.jaldhut.R;

/**
 * The steps of a field visit, from login to sync.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initComponent();
        addComponent();
        initToolbar();
    }

    /**
     * There is nothing to look up, since the layout holds only fixed content.
     */
    @Override
    public void initComponent() {
    }

    /**
     * There are no listeners to attach.
     */
    @Override
    public void addComponent() {
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.toolbar_help));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back button. The item still goes on to super afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
