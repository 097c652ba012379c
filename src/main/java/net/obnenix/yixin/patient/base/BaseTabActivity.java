/*
 * Abstract tab-screen base that adds TabHost and TabWidget fields for subclasses and a helper that
 * builds a tab indicator view from the tab_indicator layout, labelled with a string resource.
 */
package net.obnenix.yixin.patient.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import net.obnenix.yixin.patient.R;

/**
 * Title: 主界面Tab基类<br>
 * Description:
 * 
 */
public abstract class BaseTabActivity extends BaseMenuActivity {

	protected TabHost tabHost;
	protected TabWidget tabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * Title: 设置tab标签<br>
	 * Description:
	 * 
	 * @param titleID
	 * @return
	 */
	protected View createView(int titleID) {

		// Inflated with a null parent, so the root's layout parameters are dropped; the
		// application context means the app theme, not the activity's, styles it.
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.tab_indicator, null);
		TextView textView = (TextView) view.findViewById(R.id.tvTabTitle);
		// titleID must be a string resource id; the int overload of setText throws if the id is
		// not found.
		textView.setText(titleID);

		return view;
	}

}
