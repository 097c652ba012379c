/*
 * Lists the patient's doctors with name, duty, hospital and head image, and for doctors that carry
 * a relationId it shows agree and refuse actions. Agree opens DoctorInfoActivity with the doctor's
 * details. Refuse shows a confirm dialog, then runs refuseRunnable on a new thread, which calls
 * URLServer.refuse with the user's token. The reply reaches mHandlerRefuse, which on success
 * removes the row at refusePosition and redraws. relationId and refusePosition carry the pending
 * refusal from the click to the background call and on to the reply.
 */
package net.obnenix.yixin.patient.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.app.Doctors;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.imgloader.ImageLoader;
import net.obnenix.yixin.patient.my.DoctorInfoActivity;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.utils.ToolUtils;
import net.obnenix.yixin.patient.view.MyDialog1;
import net.obnenix.yixin.patient.view.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的医生列表数据适配器
 *
 */
public class DoctorAdapter extends BaseAdapter {
	
	/**
	 * Row views cached once per inflated row and kept in the view's tag.
	 */
	class ListItemView {
		public TextView text_name;
		public RoundedImageView tuxiang_img;
		public TextView text_duty;
		public TextView text_hospital;
		public TextView text_jujue;
		public TextView text_agree;
	}

	private Context context;
	private ImageLoader asyncImageLoader;
	/**
	 * The refuse reply removes entries from this same list object, so the caller's list shrinks as
	 * well.
	 */
	public List<Doctors.Doctor> listItems;
	
	public DoctorAdapter(Context context, List<Doctors.Doctor> data) {
		this.context = context;
		this.listItems = data;
		// Shared loader that fetches head thumbnails into the row images.
		asyncImageLoader = ImageLoader.getInstance(context);
	}
	
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Only the reference is swapped; the list is not redrawn until notifyDataSetChanged is called.
	 */
	public void Update(List<Doctors.Doctor> data) {
		listItems = data;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("method", "getView");
		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mydoctor, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.tuxiang_img = (RoundedImageView) convertView.findViewById(R.id.tuxiang_img);
			listItemView.text_name = (TextView) convertView.findViewById(R.id.text_name);
			listItemView.text_duty = (TextView) convertView.findViewById(R.id.text_duty);
			listItemView.text_hospital = (TextView) convertView.findViewById(R.id.text_hospital);
			listItemView.text_jujue = (TextView) convertView.findViewById(R.id.text_jujue);
			listItemView.text_agree = (TextView) convertView.findViewById(R.id.text_agree);
			// Listeners are made only when a row is first inflated, so they read the row position
			// from the tag at click time rather than capturing it.
			final ListItemView view = listItemView;
			
			listItemView.text_agree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the tag set on every bind below, so a recycled row acts on the doctor
					// it shows now.
					int mypositon = (Integer)view.text_agree.getTag();
					// A doctor with a relationId opens the info screen with states 1, erweima_type
					// "1" and the real relationId. Otherwise it uses states 2 (no accept button) and
					// relationId "0".
					if(!ToolUtils.isEmpty(listItems.get(mypositon).getRelationId())){
						int states = 1;
						Intent intent = new Intent(context, DoctorInfoActivity.class);
						intent.putExtra("name", listItems.get(mypositon).getName());
						intent.putExtra("doctorId", listItems.get(mypositon).getDoctorId());
						intent.putExtra("states", states);
						intent.putExtra("erweima_type", "1");
						intent.putExtra("relationId", listItems.get(mypositon).getRelationId());
						context.startActivity(intent);
					}else {
						int states = 2;
						Intent intent = new Intent(context, DoctorInfoActivity.class);
						intent.putExtra("name", listItems.get(mypositon).getName());
						intent.putExtra("states", states);
						intent.putExtra("doctorId", listItems.get(mypositon).getDoctorId());
						intent.putExtra("erweima_type", "1");
						intent.putExtra("relationId", "0");
						context.startActivity(intent);
					}
				}
			});
			listItemView.text_jujue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int mypositon = (Integer)view.text_agree.getTag();
					// The row position and relation id go into fields because refuseRunnable and the
					// reply handler use them after the dialog closes.
					refusePosition = (Integer)view.text_agree.getTag();
					// The refusal starts only when the dialog's btn is pressed; closing the dialog
					// any other way sends nothing.
					final Dialog dialog = new MyDialog1(context, R.style.MyDialog);
					dialog.show();
					relationId = listItems.get(mypositon).getRelationId();
					final Button btn = (Button) dialog.findViewById(R.id.btn);
					btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The refuse request runs off the UI thread, and its reply comes back
							// through mHandlerRefuse.
							mThread = new Thread(refuseRunnable);
							mThread.start();
						}
					});
				}
			});
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Tags are refreshed on every bind, including recycled views, which keeps the click
		// listeners pointed at the current row.
		listItemView.text_jujue.setTag(position);
		listItemView.text_agree.setTag(position);
		Doctors.Doctor content = listItems.get(position);
		listItemView.text_name.setText(content.getName());
		// Empty values are set to blank text so a recycled row does not keep the previous doctor's
		// text.
		if(!ToolUtils.isEmpty(content.getPosition())){
			listItemView.text_duty.setText(content.getPosition());
		}else {
			listItemView.text_duty.setText("");
		}
		if(!ToolUtils.isEmpty(content.getHospital())){
			listItemView.text_hospital.setText(content.getHospital());
		}else {
			listItemView.text_hospital.setText("");
		}
		// Agree and refuse are shown only for doctors with a relationId.
		if(!ToolUtils.isEmpty(content.getRelationId())){
			listItemView.text_jujue.setVisibility(View.VISIBLE);
			listItemView.text_agree.setVisibility(View.VISIBLE);
		}else {
			listItemView.text_jujue.setVisibility(View.GONE);
			listItemView.text_agree.setVisibility(View.GONE);
		}
		// Without a head thumbnail the row shows the bannerbg drawable instead of a loaded image.
		if(!ToolUtils.isEmpty(content.getHeadThumb())){
			asyncImageLoader.addTask(content.getHeadThumb(), listItemView.tuxiang_img);
		}else {
			listItemView.tuxiang_img.setImageResource(R.drawable.bannerbg);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the most recent refuse thread started.
	 */
	protected Thread mThread;
	private Runnable refuseRunnable = new Runnable() {
		public void run() {
			// mHandlerRefuse was created with the adapter on its thread, so replies are handled
			// there and may touch views and show toasts.
			URLServer urlServer = new URLServer(mHandlerRefuse);

			// relationId is read from the field when the thread runs, and the token comes from the
			// application's logged-in result.
			urlServer.refuse(MyApplicationCustomer.getInstance().getResult()
					.getToken(), relationId);
		}
	};
	/**
	 * These fields hold one pending refusal; a second refusal before the first reply arrives
	 * replaces both values.
	 */
	private int refusePosition;
	private String relationId;
	@SuppressLint("HandlerLeak")
	private Handler mHandlerRefuse = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 0 is handled; any other message is ignored.
			switch (msg.what) {
			case 0: {
				execute(msg);
				break;
			}
			default:
				break;
			}
		}

		private void execute(Message msg) {
			try {
				// msg.obj must hold JSON text; a missing code or message key throws JSONException,
				// which is only printed.
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				Log.e("execute", "msg.obj.toString()"+msg.obj.toString());
				// A code of "0" means the refusal succeeded, so the row at refusePosition is removed
				// and the list redrawn. listItems is the same object the caller passed in, so the
				// caller's list shrinks too. Any other code only shows the server's message.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(context, resultJson.get("message")
							.toString(), Toast.LENGTH_LONG).show();
					listItems.remove(refusePosition);
					notifyDataSetChanged();
				}else {
					Toast.makeText(context, resultJson.get("message")
							.toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
}
