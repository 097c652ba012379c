/*
 * Shows a patient's record in two tabs, profile and course of treatment, under a custom title bar
 * titled with the patient name from the launching intent. onCreate sets up a back control that
 * finishes the activity and an action text whose label and click target change with the selected
 * tab. It then passes the intent's patientId to both fragments declared in the layout.
 */
package net.obnenix.yixin.patient.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.base.BaseTabActivity;

/**
 * 病历信息页
 */
public class PatientDetailsActivity extends BaseTabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A custom title must be requested before super.onCreate and setContentView, and its
		// layout can be set with setFeatureInt only after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_patient_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setTitle(getIntent().getStringExtra("patientName"));
		
		mBackContainer = (LinearLayout)findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		 
		// 获取布局文件
		LinearLayout emptLayout = (LinearLayout)findViewById(R.id.container);
        if(emptLayout!=null && emptLayout.getChildCount()>0) {
        	emptLayout.removeAllViews();
        }
		// The action text is added to container after any existing children are removed.
		// onTabChanged rewrites both its label and its click listener.
		final TextView txtFunction = new TextView(getApplicationContext());
		txtFunction.setPadding(0, 0, 30, 0);
		txtFunction.setTextColor(getResources().getColor(R.color.white));
		emptLayout.addView(txtFunction);
		
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();
		// The listener is set before addTab, which selects the first tab added and so runs it.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// On the profile tab the action is blank, and a do-nothing listener replaces any
				// listener left over from the course tab.
				if(tabId=="tab1") {
					txtFunction.setText(R.string.empty);
					txtFunction.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}});
				} else if(tabId=="tab2") {
					// On the course tab the action opens NewTreatStep1Activity with the same
					// patientId and patientName extras this activity received. setFlags replaces
					// every other flag with FLAG_ACTIVITY_CLEAR_TOP.
					txtFunction.setText(R.string.addTreat);
					txtFunction.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
                   		 	intent.setClass(getApplicationContext(), NewTreatStep1Activity.class);
                   		 	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   		 	intent.putExtra("patientId", getIntent().getStringExtra("patientId"));
                   		 	intent.putExtra("patientName", getIntent().getStringExtra("patientName"));
                   		 	startActivity(intent);    			
						}});							
				}
			}});
		// "tab1" shows the patient's profile, "tab2" the course fragment.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createView(R.string.patientInfo)).setContent(R.id.infoFragment));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(createView(R.string.courseInfo)).setContent(R.id.courseFragment));
		tabHost.setCurrentTab(0);
		// The fragments come from the layout, so this has to follow setContentView. Passing the id
		// starts their load.
		PatientInfoFragment infoFragment = (PatientInfoFragment) getFragmentManager().findFragmentById(R.id.infoFragment);
		infoFragment.setPatientId(getIntent().getStringExtra("patientId"));
		PatientCourseFragment courseFragment = (PatientCourseFragment) getFragmentManager().findFragmentById(R.id.courseFragment);
		courseFragment.setPatientId(getIntent().getStringExtra("patientId"));
	}
}
