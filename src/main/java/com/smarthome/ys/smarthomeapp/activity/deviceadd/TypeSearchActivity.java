/*
 * Searches the server for device models by name and lists them, then opens the set-up screen that
 * fits the tapped model's device type. The first query comes from the "name" intent extra and runs
 * once in onCreate; later queries run when the user submits the search view. Each successful,
 * non-empty response replaces the contents of the list the adapter displays.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.adapter.TypeSearchAdapter;
import com.smarthome.ys.smarthomeapp.models.DeviceModeDetail;
import com.smarthome.ys.smarthomeapp.models.DeviceModelDetailList;
import com.smarthome.ys.smarthomeapp.models.Devicemodel;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TypeSearchActivity extends BaseActivity {

    public static final String INTENT_KEY = "name";

    private ImageView iv_cancel;
    private SearchView searchView;
    private SearchView.SearchAutoComplete textView;
    private ListView lv_type;
    /**
     * Handed to the adapter at construction; freshModelData clears and refills this same object
     * instead of assigning a new list.
     */
    private List<DeviceModeDetail> deviceModeDetailList;
    private TypeSearchAdapter adapter;

    private String nameKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_search);

        nameKey = getIntent().getStringExtra(INTENT_KEY);
        deviceModeDetailList = new ArrayList<>();

        // An empty or missing key shows a toast and skips both view setup and the search.
        if(TextUtils.isEmpty(nameKey))
            Toast.makeText(this,getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
        else{
            initView();
            search(nameKey);
        }
    }

    private void initView() {
        iv_cancel = (ImageView)findViewById(R.id.search_device_type_cancel);
        searchView = (SearchView)findViewById(R.id.search_device_type_search);
        lv_type = (ListView)findViewById(R.id.search_device_type_list);

        adapter = new TypeSearchAdapter(this,deviceModeDetailList);
        lv_type.setAdapter(adapter);
        // Passing false fills the box without submitting, so the search call in onCreate is the
        // only initial request.
        searchView.setQuery(""+nameKey,false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.requestFocus();

        initEvent();
    }

    private void initEvent() {

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty submissions are ignored; returning false leaves SearchView's default
                // submit handling in place.
                if(!TextUtils.isEmpty(query))
                    search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        lv_type.setOnItemClickListener(new AdapterView.
                OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                DeviceModeDetail deviceModeDetail = deviceModeDetailList.get(position);
                Devicemodel devicemodel = deviceModeDetail.getDevicemodel();
                //判断是网关还是zigbee、wifi、IR
                if(1 == devicemodel.getDeviceTypeId()){
                    Intent intent = new Intent(TypeSearchActivity.this,NetDeviceResetActivity.class);
                    intent.putExtra("deviceModel",deviceModeDetail);
                    startActivity(intent);
                }else if(6 == devicemodel.getDeviceTypeId()){
                    startActivity(new Intent(TypeSearchActivity.this,CameraSnCodeActivity.class));
                }else{
                    Intent intent = new Intent(TypeSearchActivity.this,DeviceBindNetActivity.class);
                    intent.putExtra("deviceModel",deviceModeDetail);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The only caller passes a response whose list is non-null and non-empty, so the displayed
     * list is never emptied here.
     */
    private void freshModelData(DeviceModelDetailList modelDetailAll) {
        deviceModeDetailList.clear();
        deviceModeDetailList.addAll(modelDetailAll.getDeviceModeDetailList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts to the name-search endpoint with the access token and the key URL-encoded as UTF-8, so
     * "a b" is sent as nameKey=a+b. An empty result shows a toast and keeps the previous list;
     * onError does nothing.
     */
    private void search(String key) {
        try{
            setProgress(getResources().getString(R.string.loading));
            String url = IpAddress.DEVICE_MODEL_SEARCH_BY_NAME + "?" +
                    "nameKey="
                    +URLEncoder.encode(key,"utf-8");
            VolleyHttps.doPost(url,getClass().getName(),getAccessToken(),new VolleyHttps.myRespone(){
                @Override
                public void onSuccess(String response) {

                    DeviceModelDetailList modelDetailAll = getgson().fromJson(response, DeviceModelDetailList.class);
                    if(modelDetailAll!=null &&
                            modelDetailAll.getDeviceModeDetailList()!=null &&
                            modelDetailAll.getDeviceModeDetailList().size() > 0)
                        freshModelData(modelDetailAll);
                    else
                        Toast.makeText(TypeSearchActivity.this,getResources().getString(R.string.device_model_null),Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String error) {

                }
            });
        }catch (JsonSyntaxException jse){
            jse.printStackTrace();
        }catch (Resources.NotFoundException rse){
            rse.printStackTrace();
        }catch (UnsupportedEncodingException ue){
            ue.printStackTrace();
        }finally {
            // Paired with setProgress at the top; runs once doPost returns or one of the listed
            // exceptions is caught.
            dissmissProgress();
        }
    }
}
