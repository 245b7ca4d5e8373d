/*
 * Feeds a spinner with state entries, placing a "Select state" prompt with StateID 0 at the front
 * of the caller's list when constructed. Counts, items and rows all read that same modified list.
 * Position 0 is the prompt, which isEnabled rejects and getView draws in grey.
 */
package com.telnovex.jaldhut.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.model.StateModel;

import java.util.ArrayList;

public class StateSpinnerAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private Context context;
    private ArrayList<StateModel> arrayList;

    public StateSpinnerAdapter(Context applicationContext, ArrayList<StateModel> arrayList) {

        this.context = applicationContext;
        this.arrayList = arrayList;
        addDummyModel();

        inflater = LayoutInflater.from(applicationContext);

    }

    private void addDummyModel() {

        StateModel stateModel = new StateModel();
        stateModel.StateID = 0;
        stateModel.StateName = "Select state";

        arrayList.add(0, stateModel);
    }

    /**
     * Exposes the same list the adapter draws from, including the prompt at index 0.
     */
    public ArrayList<StateModel> getArrayList() {
        return arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }


    @Override
    public Object getItem(int i) {

        return arrayList.get(i);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position){

        // Only position 1 or higher can be selected, so a real state must be chosen.
        return position !=0;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        View item = inflater.inflate(R.layout.view_spinner, null);
        TextView names = item.findViewById(android.R.id.text1);
        // The prompt's StateName shows here like any other entry; only its colour differs.
        names.setText(arrayList.get(position).StateName);
        if (position == 0) {
            names.setTextColor(Color.GRAY);
        }

        return item;
    }
}
