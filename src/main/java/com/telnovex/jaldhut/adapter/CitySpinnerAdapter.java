/*
 * Feeds a spinner with city entries after putting a grey "Select village" prompt at index 0 of the
 * supplied list. The constructor inserts the prompt before any row is drawn, so getCount, getItem
 * and getView all see the caller's cities shifted one position down. isEnabled stops the prompt
 * from being selected.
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
import com.telnovex.jaldhut.model.CityModel;

import java.util.ArrayList;

public class CitySpinnerAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private Context context;
    private ArrayList<CityModel> arrayList;

    public CitySpinnerAdapter(Context applicationContext, ArrayList<CityModel> arrayList) {

        this.context = applicationContext;
        this.arrayList = arrayList;
        // Modifies the caller's list in place; a null list throws NullPointerException here.
        addDummyModel();

        inflater = LayoutInflater.from(applicationContext);

    }

    private void addDummyModel() {
        CityModel cityModel = new CityModel();
        cityModel.CityID = 0;
        cityModel.CityName = "Select village";

        // Real cities move to index 1 onward, so a 3-city list becomes size 4.
        arrayList.add(0, cityModel);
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

        return position !=0;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        View item = inflater.inflate(R.layout.view_spinner, null);
        TextView names = item.findViewById(android.R.id.text1);
        names.setText(arrayList.get(position).CityName);
        if (position == 0) {
            names.setTextColor(Color.GRAY);
        }

        return item;
    }
}
