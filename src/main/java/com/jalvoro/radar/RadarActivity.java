/*
 * Full-screen radar screen. start packs a location name and coordinates into the intent extras
 * "name", "lat" and "lng"; initViews reads them back to set the toolbar title and pass the
 * location to the radar view. The activity registers itself as the radar's status listener and
 * forwards destroy, pause and resume to the view.
 */
package com.jalvoro.radar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.android.utils.base.LBaseSupportActivity;

import java.lang.reflect.Field;

import unnamed.R;
import unnamed.RadarStatusListener;

public class RadarActivity extends LBaseSupportActivity implements RadarStatusListener {

    @BindView(R.id.radar_detail)
    public AmberRadarView mAmberRadarView;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;


    public static void start(Context context,String locationName,double latitude,double longitude){
        Intent intent = new Intent(context,RadarActivity.class);
        intent.putExtra("name",locationName);
        intent.putExtra("lat",latitude);
        intent.putExtra("lng",longitude);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_radar;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAmberRadarView.setRadarCallBack(this);
        Intent intent = getIntent();
        if(intent!=null){
            getSupportActionBar().setTitle(intent.getStringExtra("name"));
            try {
                // Make the toolbar title scroll as a marquee
                Field mTitleTextField = mToolbar.getClass().getDeclaredField("mTitleTextView");
                // Toolbar keeps its title TextView in a private field, reached here by reflection.
                // If the field is absent or still null, the exception is printed and the title
                // stays plain and non-scrolling.
                mTitleTextField.setAccessible(true);
                TextView mTitleTextView = (TextView) mTitleTextField.get(mToolbar);
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mTitleTextView.setFocusable(true);
                mTitleTextView.setFocusableInTouchMode(true);
                mTitleTextView.requestFocus();
                mTitleTextView.setSingleLine(true);
                // A marquee runs only while the TextView is single-line and selected; a repeat
                // limit of -1 repeats without end.
                mTitleTextView.setSelected(true);
                mTitleTextView.setTextSize(16);
                mTitleTextView.setMarqueeRepeatLimit(-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Missing coordinate extras default to -999.
            mAmberRadarView.updateLocation(intent.getStringExtra("name"),
                    intent.getDoubleExtra("lat",-999),
                    intent.getDoubleExtra("lng",-999)
            );
        }
    }

    @Override
    public void onRadarLoading() {

    }

    @Override
    public void onRadarReady() {

    }

    @Override
    public void onRadarError(int errCode) {

    }

    @Override
    public void onDestroy() {
        // The radar is destroyed before super.onDestroy, while pause and resume are forwarded
        // after their super calls.
        if(mAmberRadarView!=null){
            mAmberRadarView.destroyRadar();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mAmberRadarView!=null){
            mAmberRadarView.pauseRadar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAmberRadarView!=null){
            mAmberRadarView.resumeRadar();
        }

    }
}
