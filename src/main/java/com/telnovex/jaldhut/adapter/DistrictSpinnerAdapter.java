/*
 * Feeds a spinner with district entries after inserting a "Select district" prompt with ID 0 at
 * the front of the caller's list. Because the insertion changes that shared list, getArrayList
 * returns the same list with the prompt included, and every spinner position lines up with it.
 * Position 0 is disabled and drawn in grey.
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
import com.telnovex.jaldhut.model.DistrictModel;

import java.util.ArrayList;

public class DistrictSpinnerAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private Context context;
    private ArrayList<DistrictModel> arrayList;

    public DistrictSpinnerAdapter(Context applicationContext, ArrayList<DistrictModel> arrayList) {

        this.context = applicationContext;
        this.arrayList = arrayList;
        addDummyModel();

        inflater = LayoutInflater.from(applicationContext);

    }

    private void addDummyModel() {
        DistrictModel districtModel = new DistrictModel();
        districtModel.DistrictID = 0;
        districtModel.DistrictName = "Select district";

        arrayList.add(0, districtModel);
    }

    /**
     * Returns the live list, not a copy, so index 0 is the prompt and index 1 is the first real
     * district.
     */
    public ArrayList<DistrictModel> getArrayList() {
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
        // The position doubles as the ID, so these IDs are not DistrictID values.
        return position;
    }

    @Override
    public boolean isEnabled(int position){

        return position !=0;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        View item = inflater.inflate(R.layout.view_spinner, null);
        TextView names = item.findViewById(android.R.id.text1);
        names.setText(arrayList.get(position).DistrictName);
        if (position == 0) {
            names.setTextColor(Color.GRAY);
        }

        return item;
    }
}
