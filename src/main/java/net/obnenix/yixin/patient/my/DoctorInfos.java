/*
 * Displays a doctor's card built purely from the extras "Name", "Position", "Hospital",
 * "HeadThumb" and "Description", with no network request. In the shown code MyDoctorActivity
 * builds this intent. A missing extra comes back null, and setText(null) shows empty text.
 */
package net.obnenix.yixin.patient.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.imgloader.ImageLoader;
import net.obnenix.yixin.patient.view.RoundedImageView;

public class DoctorInfos extends Activity {

    private RoundedImageView tuxiang_img;
    private TextView text_name, text_duty,text_hospital, text_content;
    private String name,position,hospital,headThumb,description;
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_infos);
        // Given the application context rather than the activity, unlike DoctorInfoActivity.
        mImageLoader=ImageLoader.getInstance(this.getApplication());
        Intent intent=this.getIntent();
        name=intent.getStringExtra("Name");
        position=intent.getStringExtra("Position");
        hospital=intent.getStringExtra("Hospital");
        headThumb=intent.getStringExtra("HeadThumb");
        description=intent.getStringExtra("Description");
        tuxiang_img = (RoundedImageView) findViewById(R.id.tuxiang_img);
        text_name = (TextView) findViewById(R.id.text_name);
        text_duty = (TextView) findViewById(R.id.text_duty);
        text_hospital = (TextView) findViewById(R.id.text_hospital);
        text_content = (TextView) findViewById(R.id.text_content);
        text_name.setText(name);
        text_duty.setText(position);
        text_hospital.setText(hospital);
        text_content.setText(description);
        mImageLoader.addTask(headThumb,tuxiang_img);
    }
}
