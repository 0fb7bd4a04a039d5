/*
 * Shows the default family's device debug records in a pull-to-refresh list and handles taps on
 * them. getData fetches the list by family id, parses it with the activity's Gson and hands it to
 * initData, which refills the devicedebugs list and installs a new adapter. It runs when the view
 * is created, on each resume and on pull-to-refresh. A tap opens the running screen for a record
 * with no end time and the detail screen otherwise. A long press or the delete-all text asks for
 * confirmation, calls a delete endpoint and reloads the list on success. The host must be a
 * MainActivity, which supplies the family id, token, Gson and alert dialogs.
 */
package com.smarthome.ys.smarthomeapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.DebugDetailActivity;
import com.smarthome.ys.smarthomeapp.activity.DebugRunningActivity;
import com.smarthome.ys.smarthomeapp.activity.DebugStartActivity;
import com.smarthome.ys.smarthomeapp.activity.DebugStartListActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.adapter.DeviceDebugAdapter;
import com.smarthome.ys.smarthomeapp.models.DeviceDebugList;
import com.smarthome.ys.smarthomeapp.models.Devicedebug;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebugFragment extends Fragment {

	private ListView  lv_debug;
	private PullToRefreshLayout refreshLayout;
	private MainActivity activity;
	private Button btn_start;
	private Button btn_startList;

	private RelativeLayout rl_noData;
	private TextView tv_deleteAll;

	private List<Devicedebug> devicedebugs;

	private boolean isshow = false;

	public DebugFragment() {
		// Required empty public constructor
	}

	public static DebugFragment newInstance(String param1, String param2) {
		DebugFragment fragment = new DebugFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast is done once in onCreate, and every later call goes through this field, so the
		// fragment must be hosted by a MainActivity.
		activity = (MainActivity) getActivity();
		// Created once and afterwards only cleared and refilled, so handlers that index it by
		// position see the most recently loaded data.
		devicedebugs = new ArrayList<>();
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_debug, container, false);

		lv_debug = (ListView) view.findViewById(R.id.debug_fragment_lv);
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.debug_info_refresh);
		btn_start = (Button) view.findViewById(R.id.debug_fragment_start);
		btn_startList = (Button) view.findViewById(R.id.debug_fragment_start_list);
		tv_deleteAll = (TextView) view.findViewById(R.id.debug_fragment_delete_all);
		rl_noData = (RelativeLayout) view.findViewById(R.id.page_no_data);

		initEvent();
		// onResume, which follows onCreateView, also calls getData, so a first display sends two
		// list requests.
		getData();
		return view;
	}

	private void initEvent(){

		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,DebugStartActivity.class);
				startActivity(intent);
			}
		});

		btn_startList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,DebugStartListActivity.class);
				startActivity(intent);
			}
		});

		// Paging is off; only refresh, which reloads the whole list, is used.
		refreshLayout.setCanLoadMore(false);
		refreshLayout.setRefreshListener(new BaseRefreshListener() {
			@Override
			public void refresh() {
				getData();
			}
			@Override
			public void loadMore() {

			}
		});

		lv_debug.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Devicedebug devicedebug = devicedebugs.get(position);

				Date endTime = devicedebug.getEndTime();
				// A record with no end time is treated as still running and opens
				// DebugRunningActivity; a record with an end time opens DebugDetailActivity. Both
				// pass the record under the "data" extra, so Devicedebug must be Serializable or
				// Parcelable for putExtra to accept it.
				if (endTime==null){
					Intent intent = new Intent(activity,DebugRunningActivity.class);
					intent.putExtra("data",devicedebug);
					startActivity(intent);
				}else{
					Intent intent = new Intent(activity,DebugDetailActivity.class);
					intent.putExtra("data",devicedebug);
					startActivity(intent);
				}
			}
		});


		lv_debug.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				showDeleteSingleAlert(position);
				// Returning true consumes the long press, so it is not also delivered as a normal
				// item click.
				return true;
			}
		});

		tv_deleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming only starts the delete and closes the dialog; the result arrives
				// later in deleteAll's callbacks.
				activity.showAlertMsg(activity.getResources().getString(R.string.delete),
						activity.getResources().getString(R.string.delete_debugle_all),
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteAll();
						activity.dismissAlert();
					}
				});
			}
		});
	}

	/**
	 * 删除单个
	 * @param position
	 */
	private void showDeleteSingleAlert(final int position){
		activity.showAlertMsg(activity.getResources().getString(R.string.delete),
				activity.getResources().getString(R.string.delete_debugle_single),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The record is looked up by position at the moment of confirmation, so it
						// is whichever entry is at that index in devicedebugs then.
						Devicedebug devicedebug = devicedebugs.get(position);
						deleteSingle(devicedebug);
						activity.dismissAlert();
					}
				});
	}

	/**
	 * 初始化数据
	 * @param deviceDebugList
	 */
	private void initData(DeviceDebugList deviceDebugList){
		// The list is cleared first, so a null or empty response leaves it empty and shows the
		// page_no_data layout. Both branches install a fresh DeviceDebugAdapter over the same
		// list.
		devicedebugs.clear();
		if (deviceDebugList == null || deviceDebugList.getDevicedebugs() == null || deviceDebugList.getDevicedebugs().size() <= 0){
			rl_noData.setVisibility(View.VISIBLE);

			DeviceDebugAdapter adapter = new DeviceDebugAdapter(activity,devicedebugs);
			lv_debug.setAdapter(adapter);
			return;
		}else {
			rl_noData.setVisibility(View.GONE);
			devicedebugs.addAll(deviceDebugList.getDevicedebugs());
			DeviceDebugAdapter adapter = new DeviceDebugAdapter(activity,devicedebugs);
			lv_debug.setAdapter(adapter);
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		VolleyHttps.doGET(IpAddress.LIST_DEBUG_INFO + "?familyId="+activity.getDefaultFamilyId(),
				getClass().getName(),
				activity.getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String response) {
						if (refreshLayout != null){

							// The refresh is finished on success and on error alike, so a failed
							// load does not leave the pull-to-refresh indicator running.
							refreshLayout.finishRefresh();
						}

						// Only a successful response replaces the list; on error, the current
						// entries stay.
						DeviceDebugList deviceDebugList = activity.getgson().fromJson(response, DeviceDebugList.class);
						initData(deviceDebugList);
                    }

                    @Override
                    public void onError(String e) {
						if (refreshLayout != null){

							refreshLayout.finishRefresh();
						}
                    }
                });
	}

	/**
	 * 删除单个
	 * @param devicedebug
	 */
	private void deleteSingle(Devicedebug devicedebug){
		// The delete is a GET with the record id in the query. On success, a toast is shown and
		// the list is reloaded through getData rather than removing the row locally.
		VolleyHttps.doGET(IpAddress.DEBUG_DELETE_SINGLE + "?deviceDebugId=" +devicedebug.getDeviceDebugId(),
				activity.getClass().getName(),
				activity.getAccessToken(), new VolleyHttps.myRespone() {
					@Override
					public void onSuccess(String response) {
						Toast.makeText(activity,activity.getResources().getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
						getData();
					}

					@Override
					public void onError(String e) {
						Toast.makeText(activity,activity.getResources().getString(R.string.delete_fail),Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 删除全部
	 */
	private void deleteAll(){
		int defaultFamilyId = activity.getDefaultFamilyId();
		// A family id of 0 means there is no default family: a toast is shown and no request is
		// sent.
		if (defaultFamilyId==0){
			Toast.makeText(activity,"暂无默认家庭",Toast.LENGTH_SHORT).show();
			return;
		}
		VolleyHttps.doGET(IpAddress.DEBUG_DELETE_FAMILY + "?familyId=" +defaultFamilyId,
				activity.getClass().getName(),
				activity.getAccessToken(), new VolleyHttps.myRespone() {
					@Override
					public void onSuccess(String response) {
						Toast.makeText(activity,activity.getResources().getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
						getData();
					}

					@Override
					public void onError(String e) {
						Toast.makeText(activity,activity.getResources().getString(R.string.delete_fail),Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		isshow = true;
		// Reloads every time the fragment comes back to the foreground, for example after
		// returning from a debug start or detail screen, so new or finished records appear.
		getData();
	}

	@Override
	public void onStop() {
		super.onStop();
		isshow = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
