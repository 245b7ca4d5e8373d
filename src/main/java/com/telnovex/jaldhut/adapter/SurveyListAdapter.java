/*
 * Shows one card per sync record in a RecyclerView, giving the village name and whether the image
 * and video were uploaded. onCreateViewHolder inflates the card layout, and CategoryHolder looks
 * up its three text views once. onBindViewHolder then fills them for a position from the list
 * given to the constructor. The list is kept by reference, so changes to it appear once the
 * adapter is notified.
 */
package com.telnovex.jaldhut.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovex.jaldhut.R;
import com.telnovex.jaldhut.model.SyncModel;

import java.util.ArrayList;

public class SurveyListAdapter extends RecyclerView.Adapter<SurveyListAdapter.CategoryHolder> {

    private final String TAG = "SurveyListAdapter";
    private AppCompatActivity context;
    private ArrayList<SyncModel> arrayList;


    public SurveyListAdapter(AppCompatActivity context , ArrayList<SyncModel> arrayList){
        this.context = context ;
        this.arrayList = arrayList ;
    }


    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the view to the RecyclerView.
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_survey, parent, false));
    }


    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {

        holder.txtVillageName.setText("Village Name : "+arrayList.get(position).CityName);
        // Upload fields are appended using their string form.
        holder.txtImageStatus.setText("Image Uploaded : "+arrayList.get(position).ImageUploaded);
        holder.txtVideoStatus.setText("Video Uploaded : "+arrayList.get(position).VideoUploaded);


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }



    public class CategoryHolder extends RecyclerView.ViewHolder  {


        public TextView txtVillageName, txtImageStatus, txtVideoStatus;


        public CategoryHolder(View itemView) {
            super(itemView);

            txtVillageName = itemView.findViewById(R.id.txtCity);
            txtImageStatus = itemView.findViewById(R.id.txtImage);
            txtVideoStatus = itemView.findViewById(R.id.txtVideo);


        }



    }
}
