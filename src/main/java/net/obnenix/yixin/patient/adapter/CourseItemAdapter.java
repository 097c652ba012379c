/*
 * Shows the images of one diagnosis record as rows of thumbnail grids, one titled group per image
 * type. The constructor sorts every image with a medicalId and a type code from "1" to "7" into
 * seven pairs of lists, thumbnail URLs and full-size URLs at matching indexes. getView then gives
 * each row a title and a GridViewAdapter over the pair for that row's type. Tapping a thumbnail
 * opens ImageBrowserActivity with that index and the full-size list. The grouped lists are built
 * once and shared by reference with every GridViewAdapter made from them.
 */
package net.obnenix.yixin.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.bean.CourseList;
import net.obnenix.yixin.patient.course.ImageBrowserActivity;
import net.obnenix.yixin.patient.imgloader.ImageLoader;
import net.obnenix.yixin.patient.utils.ToolUtils;
import net.obnenix.yixin.patient.view.MyGridView;
import net.obnenix.yixin.patient.view.ViewHolder;

/**
 * 诊断记录中按类型分组的图片数据适配器
 * 
 */
public class CourseItemAdapter extends BaseAdapter {

	/**
	 * Row views cached once per inflated row and kept in the view's tag.
	 */
	class ListItemView {
		public TextView text_name;
		public MyGridView my_gridview;
	}

	private Context context;
	private ImageLoader asyncImageLoader;
	private Handler handler;
	/**
	 * One row is drawn per entry here, so records that share a type each get a row showing that
	 * type's whole group.
	 */
	public List<CourseList.Imgs> listItems;
	/**
	 * Thumbnail URLs for each record type, filled once from the data. The matching Big list gets
	 * an entry on every add to this one, so index i in both lists refers to the same image.
	 */
	private ArrayList<String> ZhenDuanList = new ArrayList<String>();
	private ArrayList<String> XinDianTuList = new ArrayList<String>();
	private ArrayList<String> ZaoYingList = new ArrayList<String>();
	private ArrayList<String> HuaYanDanList = new ArrayList<String>();
	private ArrayList<String> YingXiangList = new ArrayList<String>();
	private ArrayList<String> ChuYuanBaoGaoList = new ArrayList<String>();
	private ArrayList<String> QiTaList = new ArrayList<String>();

	private ArrayList<String> BigZhenDuanList = new ArrayList<String>();
	private ArrayList<String> BigXinDianTuList = new ArrayList<String>();
	private ArrayList<String> BigZaoYingList = new ArrayList<String>();
	private ArrayList<String> BigHuaYanDanList = new ArrayList<String>();
	private ArrayList<String> BigYingXiangList = new ArrayList<String>();
	private ArrayList<String> BigChuYuanBaoGaoList = new ArrayList<String>();
	private ArrayList<String> BigQiTaList = new ArrayList<String>();

	public CourseItemAdapter(Context context, List<CourseList.Imgs> data,
			ImageLoader asyncImageLoader) {
		this.context = context;
		this.listItems = data;
		handler = new Handler();
		this.asyncImageLoader = asyncImageLoader;
		// Lists are paired by type in code order, thumbnail list at index 2*k and full-size list
		// at 2*k+1 for type index k.
		@SuppressWarnings("unchecked")
		ArrayList<String>[] lists = new ArrayList[] { ZhenDuanList, BigZhenDuanList, XinDianTuList,
				BigXinDianTuList, ZaoYingList, BigZaoYingList, HuaYanDanList, BigHuaYanDanList, YingXiangList,
				BigYingXiangList, ChuYuanBaoGaoList, BigChuYuanBaoGaoList, QiTaList, BigQiTaList };
		for (CourseList.Imgs content : data) {
			// indexOf turns "1" to "7" into 0 to 6; for example "3" gives 2, filling lists[4]
			// (ZaoYingList) and lists[5] (BigZaoYingList). Any other code, null included, gives -1
			// and the record is skipped.
			int type = Arrays.asList("1", "2", "3", "4", "5", "6", "7").indexOf(content.getType());
			// Both adds happen together, keeping the thumbnail and full-size lists of a type the
			// same length and in step.
			if (!ToolUtils.isEmpty(content.getMedicalId()) && type >= 0) {
				lists[2 * type].add(content.getThumbnailPath());
				lists[2 * type + 1].add(content.getPath());
			}
		}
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
	 * Only the row list changes; the grouped image lists keep what the constructor built from the
	 * first data.
	 */
	public void Update(List<CourseList.Imgs> data) {
		listItems = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("method", "getView");
		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_of_item_course, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			listItemView.my_gridview = (MyGridView) convertView
					.findViewById(R.id.my_gridview);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		CourseList.Imgs content = listItems.get(position);
		// Title and grid are reset first so a recycled row shows nothing when the record has no
		// medicalId or its type matches no branch.
		listItemView.text_name.setText("");
		listItemView.my_gridview.setAdapter(null);

		// 只有medicalId不为空时按类型显示图片
		if (!ToolUtils.isEmpty(content.getMedicalId())) {
			// Type codes "1" to "7" choose the group title and the list pair, filled in the
			// constructor. getType must not be null, or equals throws.
			if (content.getType().equals("1")) {
				listItemView.text_name.setText("诊断结果");
				// The grid gets the whole group for the type, not only this record's image.
				GridViewAdapter gridViewAdapter = new GridViewAdapter(
						ZhenDuanList, BigZhenDuanList);
				listItemView.my_gridview.setAdapter(gridViewAdapter);
			} else if (content.getType().equals("2")) {
				listItemView.text_name.setText("心电图");
				GridViewAdapter gridViewAdapter = new GridViewAdapter(
						XinDianTuList, BigXinDianTuList);
				listItemView.my_gridview.setAdapter(gridViewAdapter);
			} else if (content.getType().equals("3")) {
				listItemView.text_name.setText("造影");
				GridViewAdapter gridViewAdapter = new GridViewAdapter(
						ZaoYingList, BigZaoYingList);
				listItemView.my_gridview.setAdapter(gridViewAdapter);
			} else if (content.getType().equals("4")) {
				listItemView.text_name.setText("化验单");
				GridViewAdapter gridViewAdapter = new GridViewAdapter(
						HuaYanDanList, BigHuaYanDanList);
				listItemView.my_gridview.setAdapter(gridViewAdapter);
			} else if (content.getType().equals("5")) {
				listItemView.text_name.setText("影像");
				GridViewAdapter gridViewAdapter = new GridViewAdapter(
						YingXiangList, BigYingXiangList);
				listItemView.my_gridview.setAdapter(gridViewAdapter);
			} else if (content.getType().equals("6")) {
				listItemView.text_name.setText("出院报告");
				GridViewAdapter gridViewAdapter = new GridViewAdapter(
						ChuYuanBaoGaoList, BigChuYuanBaoGaoList);
				listItemView.my_gridview.setAdapter(gridViewAdapter);
			} else if (content.getType().equals("7")) {
				listItemView.text_name.setText("其他");
				GridViewAdapter gridViewAdapter = new GridViewAdapter(QiTaList,
						BigQiTaList);
				listItemView.my_gridview.setAdapter(gridViewAdapter);
			}
		}

		return convertView;
	}

	/**
	 * 通过Handler将线程切换到主线程
	 * 
	 * @param runnable
	 */
	public void runInMainThread(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Grid of one type's thumbnails; tapping one opens the full-size images of the same type,
	 * beginning at the tapped index.
	 */
	private class GridViewAdapter extends BaseAdapter {
		ArrayList<String> list;
		ArrayList<String> biglist;
		private int mpsoition = 0;

		public GridViewAdapter(ArrayList<String> list, ArrayList<String> biglist) {
			this.list = list;
			this.biglist = biglist;
			Log.i("dd", list.size() + "asdfasf");
		}

		@Override
		public int getCount() {
			// A null list counts as empty here.
			return null == list ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.been_comment_gridview_item, null);
			}
			ImageView imageView = (ImageView) ViewHolder.getViewById(convertView,
					R.id.grid_img);
			// The loader fetches the thumbnail at this index into the cell's ImageView.
			asyncImageLoader.addTask(list.get(position), imageView);

			// A new listener is set on each bind so it holds this cell's current position, not one
			// from the view's earlier use.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ImageBrowserActivity.class);
					intent.putExtra("image_type", "image_album");
					intent.putExtra("position", position);
					// Because thumbnail and full-size lists are filled in step, position points at
					// the same image in biglist.
					intent.putStringArrayListExtra("urls", biglist);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

	}

}
