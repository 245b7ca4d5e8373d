/*
 * Feeds a spinner from a list of plain strings, inserting "Select gender" at the front of the
 * caller's list when constructed. That prompt sits at position 0, where isEnabled refuses
 * selection and getView greys the text. Other positions show the strings as given.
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

import java.util.ArrayList;

public class GenderSpinnerAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> arrayList;

    public GenderSpinnerAdapter(Context applicationContext, ArrayList<String> arrayList) {

        this.context = applicationContext;
        this.arrayList = arrayList;
        addDummyModel();

        inflater = LayoutInflater.from(applicationContext);

    }

    private void addDummyModel() {

        // Changes the passed list itself, so after construction a list of two genders holds three
        // entries.
        arrayList.add(0, "Select gender");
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


        // A new row is inflated on every call, and the supplied view is not reused.
        View item = inflater.inflate(R.layout.view_spinner, null);
        TextView names = item.findViewById(android.R.id.text1);
        names.setText(arrayList.get(position));
        if (position == 0) {
            names.setTextColor(Color.GRAY);
        }

        return item;
    }
}
