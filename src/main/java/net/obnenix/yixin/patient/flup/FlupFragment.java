/*
 * Shows the current patient's follow-up records in a list and lets an item with status "0" be
 * opened for answering. Each fetch of the list runs on a background thread that gives URLServer
 * the fragment's handler. The handler then replaces the shared dataList from the parsed response
 * and refreshes the adapter. Fetches are started when the view is ready, when the footer asks for
 * more, when scrolling stops on the footer row, and after an answered item returns.
 */
package net.obnenix.yixin.patient.flup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obnenix.yixin.patient.AppToolKit;
import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.adapter.FlupAdapter;
import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.base.BaseFragment;
import net.obnenix.yixin.patient.bean.LoginReaponse;
import net.obnenix.yixin.patient.parsejson.BaseBean;
import net.obnenix.yixin.patient.parsejson.FlupBean;
import net.obnenix.yixin.patient.parsejson.FlupBean.FlupOperationItem;
import net.obnenix.yixin.patient.service.URLServer;
import net.obnenix.yixin.patient.view.LoadMoreView;
import net.obnenix.yixin.patient.view.LoadMoreView.OnLoadMoreListener;

public class FlupFragment extends BaseFragment implements OnItemClickListener, OnLoadMoreListener, OnScrollListener
{

	private ListView id_flup_listview;
	private TextView txtTemplet;
	private LoadMoreView footView;
	/**
	 * Position of the last visible row, including the footer, as of the most recent scroll
	 * callback.
	 */
	private int lastItem;
	private FlupAdapter flupAdapter;
	private List<FlupOperationItem> dataList = new ArrayList<FlupOperationItem>();

	/**
	 * The handler is built on the thread that creates the fragment, so the list and adapter are
	 * only changed on that thread. The worker thread never touches them.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// msg.obj is read as JSON text. The footer is stopped and hidden whether or not this
			// parses.
			FlupBean flup = (FlupBean) BaseBean.jsonToBean(msg.obj.toString(), FlupBean.class);

			footView.load(false);
			footView.setVisibility(View.GONE);
			// 解析数据，放置入ArrayList
			if (flup != null && flup.result != null)
			{ // 解析
				List<FlupOperationItem> temp = flup.result.operationLogList;
				if (temp != null)
				{
					// The list is replaced by the response's items, so an empty list empties it. A
					// null or unparsable result keeps the rows already shown. Each fetch replaces
					// the list rather than appending, so "load more" reloads the same full list.
					dataList.clear();
					dataList.addAll(temp);

					flupAdapter.notifyDataSetChanged();
				}
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_flup, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mTitleView.setText(R.string.menuFlup);

		id_flup_listview = (ListView) getView().findViewById(R.id.id_flup_listview);

		initFootView();
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		id_flup_listview.addFooterView(footView);

		flupAdapter = new FlupAdapter(getActivity(), -1, dataList);
		id_flup_listview.setAdapter(flupAdapter);

		id_flup_listview.setOnScrollListener(this);
		id_flup_listview.setOnItemClickListener(this);

		getFlupList();
	}

	private void initFootView()
	{
		footView = new LoadMoreView(getActivity(), this);
		footView.load(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The footer occupies position dataList.size(), so this check keeps footer taps from
		// indexing the list.
		if (position >= 0 && position < dataList.size())
		{
			FlupOperationItem operationItem = dataList.get(position);
			// Only items with status "0" open; request code 1500 ties the reply to
			// onActivityResult.
			if (operationItem.statusId.equals("0"))
			{
				Intent intent = new Intent(getActivity(), FlupQuestionActivity.class);
				intent.putExtra("operationItem", operationItem);
				startActivityForResult(intent, 1500);
			}
		}
	}

	private void getFlupList()
	{
		// The footer spinner is switched on in the caller's thread before the worker starts.
		footView.load(true);

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				URLServer urlServer = new URLServer(mHandler);

				// 拿到个人信息
				MyApplicationCustomer applicationCustomer = MyApplicationCustomer.getInstance();
				LoginReaponse.Result result = applicationCustomer.getResult();
				if (result != null)
				{
					// Without a login result no request is sent, so the handler never runs for
					// this fetch.
					urlServer.getFlupList(result.getToken(), AppToolKit.patientId);
				}
				else
				{
					// Toasts must be shown from the UI thread
					final Activity activity = getActivity();
					if (activity != null)
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(activity, "请登录后访问!", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 5000 marks the returned item's id as status "1" at once, then the whole list
		// is fetched again to sync.
		if (requestCode == 1500 && (resultCode == 5000))
		{
			if (data != null)
			{
				FlupOperationItem operationItem = (FlupOperationItem)data.getSerializableExtra("operationItem");
				if (operationItem != null)
				{
					for (FlupOperationItem item : dataList)
					{
						// Items are matched by id, not by object, because the extra arrives as a
						// separate deserialized copy.
						if (item.id.equals(operationItem.id))
						{
							item.statusId = "1";
							flupAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
			
			getFlupList();
		}
	}

	@Override
	public void loadMore()
	{
		getFlupList();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// With 10 rows, the footer is at index 10. If the first visible row is 3 and 8 rows are
		// visible, lastItem is 3+8-1=10, which equals size, so stopping here triggers a fetch.
		if (lastItem == dataList.size() && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			footView.load(true);
			footView.setVisibility(View.VISIBLE);
			getFlupList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

}
