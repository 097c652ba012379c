/*
 * Shows a patient's course of illness as a list in which each row is either a diagnosis or a
 * follow-up, depending on whether its record has a medicalId. getView inflates or reuses a row,
 * caches its views in a ListItemView held as the view's tag, then fills the row from listItems at
 * that position. Diagnosis rows nest a CourseItemAdapter that groups the record's images by type,
 * and each nested adapter shares this adapter's single ImageLoader. Follow-up rows hide the doctor
 * fields and the nested list and show feedback text instead.
 */
package net.obnenix.yixin.patient.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.bean.CourseList;
import net.obnenix.yixin.patient.imgloader.ImageLoader;
import net.obnenix.yixin.patient.utils.ToolUtils;
import net.obnenix.yixin.patient.view.MyChildListView;

/**
 * 病程列表（诊断与随访）的数据适配器
 *
 */
public class CourseAdapter extends BaseAdapter {
	
	/**
	 * Holds the views of one row so findViewById runs only when a row is first inflated; recycled
	 * rows get it back from the view's tag.
	 */
	class ListItemView {
		public TextView text_name;
		public TextView text_data;
		public TextView text_occupation;
		public TextView text_hospital;
		public TextView text_states;//标题
		public MyChildListView listview;
		public TextView text_suifangstate;//随访
		public TextView text_fanhuiinfo;//病情回访
		public TextView text_fanhuidata;//病情回访时间
		public TextView text_fankuidata;//反馈时间
		public TextView text_fanhui;
	}

	private Context context;
	private ImageLoader asyncImageLoader;
	private Handler handler;
	/**
	 * Rows are read straight from this list, with no copy, on every getCount and getView call, so
	 * a null list throws there.
	 */
	public List<CourseList.App> listItems;

	public CourseAdapter(Context context, List<CourseList.App> data) {
		this.context = context;
		this.listItems = data;
		// The Handler binds to the Looper of the thread that builds the adapter, and
		// runInMainThread posts to that Looper.
		handler = new Handler();
		// This one loader is handed to every nested CourseItemAdapter, so all rows share its image
		// tasks.
		asyncImageLoader = ImageLoader.getInstance(context);
	}
	
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Every position gives a null item and id 0, so code that asks the ListView for items or ids
	 * gets no data from this adapter.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Only the reference is swapped; the list is not redrawn until notifyDataSetChanged is called.
	 */
	public void Update(List<CourseList.App> data) {
		listItems = data;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("method", "getView");
		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_course, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.text_states = (TextView) convertView.findViewById(R.id.text_states);
			listItemView.text_data = (TextView) convertView.findViewById(R.id.text_data);
			listItemView.text_name = (TextView) convertView.findViewById(R.id.text_name);
			listItemView.text_occupation = (TextView) convertView.findViewById(R.id.text_occupation);
			listItemView.text_hospital = (TextView) convertView.findViewById(R.id.text_hospital);
			listItemView.listview = (MyChildListView) convertView.findViewById(R.id.listview);
			listItemView.text_suifangstate = (TextView) convertView.findViewById(R.id.text_suifangstate);
			listItemView.text_fanhuiinfo = (TextView) convertView.findViewById(R.id.text_fanhuiinfo);
			listItemView.text_fanhuidata = (TextView) convertView.findViewById(R.id.text_fanhuidata);
			listItemView.text_fankuidata = (TextView) convertView.findViewById(R.id.text_fankuidata);
			listItemView.text_fanhui = (TextView) convertView.findViewById(R.id.text_fanhui);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		CourseList.App content = listItems.get(position);
		// The doctor name goes in first; the follow-up branch then overwrites it with the relation
		// title.
		listItemView.text_name.setText(content.getDoctorName());
		
		//如果medicalId不为空诊断为真，反之为假走else
		if(!ToolUtils.isEmpty(content.getMedicalId())){
			
			listItemView.text_states.setText("诊断");
			listItemView.text_name.setText(content.getDoctorName());
			// Keeps the first 10 characters of the diagnosis date; a date shorter than 10
			// characters, or null, throws here.
			listItemView.text_data.setText(content.getDiagnosisDate().substring(0, 10));//截取日期
			listItemView.text_occupation.setText(content.getDoctorPosition());
			listItemView.text_hospital.setText(content.getDoctorHospital());
			// Each branch sets every view it toggles, because a recycled row may last have shown
			// the other kind of record.
			listItemView.text_fanhui.setVisibility(View.GONE);
			listItemView.text_suifangstate.setVisibility(View.GONE);
			listItemView.text_fankuidata.setVisibility(View.GONE);
			listItemView.text_occupation.setVisibility(View.VISIBLE);
			listItemView.text_hospital.setVisibility(View.VISIBLE);
			listItemView.listview.setVisibility(View.VISIBLE);
			listItemView.text_fanhuiinfo.setVisibility(View.GONE);
			listItemView.text_fanhuidata.setVisibility(View.GONE);
			// A new nested adapter is built on every bind; setAdapter(null) clears images left by
			// the row this view last showed.
			if (null != content.getMedicalDetailList() && content.getMedicalDetailList().size() > 0) {
				CourseItemAdapter adapter = new CourseItemAdapter(context,
						content.getMedicalDetailList(),asyncImageLoader);
				listItemView.listview.setAdapter(adapter);
			} else {
				listItemView.listview.setAdapter(null);
			}
		}else {
			listItemView.text_states.setText("随访");
			// The date is cleared, but the nested list is only hidden and keeps whatever adapter
			// it last had.
			listItemView.text_data.setText("");
			listItemView.text_suifangstate.setVisibility(View.VISIBLE);
			listItemView.text_fanhui.setVisibility(View.VISIBLE);
			listItemView.text_fankuidata.setVisibility(View.VISIBLE);
			listItemView.listview.setVisibility(View.GONE);
			listItemView.text_fanhuiinfo.setVisibility(View.VISIBLE);
			listItemView.text_fanhuidata.setVisibility(View.VISIBLE);
			listItemView.text_occupation.setVisibility(View.GONE);
			listItemView.text_hospital.setVisibility(View.GONE);
			listItemView.text_name.setText(content.getRelationTitle());
			listItemView.text_suifangstate.setText(content.getFeedbackContent());
			listItemView.text_fanhuiinfo.setText(content.getFeedbackExplain());
			listItemView.text_fanhuidata.setText(content.getFeedbackDate());
		}
		
		return convertView;
	}
	
	/**
	 * 通过Handler将线程切换到主线程
	 * @param runnable
	 */
	public void runInMainThread(Runnable runnable) {
		handler.post(runnable);
	}
	
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param dips
	 * @return
	 */
	private int getMargin(int dips) {
		// Scales by screen density and truncates; for example 10 dp at density 2.0 gives 20 px,
		// and at 1.5 gives 15 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
		return margin;
	}

}
