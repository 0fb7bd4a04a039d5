/*
 * Shows a two-pane picker for adding a device: device types on the left, the models of the
 * selected type in a grid, and a search box that hands its text to a search screen. onCreate loads
 * every type, selects the first and chains a request for that type's models. Tapping a type
 * rebuilds the type adapter around the new index and reloads the grid. Tapping a model opens one
 * of three set-up screens chosen by the model's type id. Both lists are shared by reference with
 * their adapters, and selectPos is shared between the click handler and the network callbacks.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.adapter.AddDeviceModelAdapter;
import com.smarthome.ys.smarthomeapp.adapter.AddDeviceTypeAdapter;
import com.smarthome.ys.smarthomeapp.models.DeviceModeDetail;
import com.smarthome.ys.smarthomeapp.models.DeviceModelDetailList;
import com.smarthome.ys.smarthomeapp.models.DeviceTypeList;
import com.smarthome.ys.smarthomeapp.models.Devicemodel;
import com.smarthome.ys.smarthomeapp.models.Devicetype;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备入口: 左侧设备种类, 右侧该种类下的型号, 顶部按名称搜索型号
 */
public class DeviceAddActivity extends BaseActivity {

    private ImageView iv_cancel;
    private EditText et_search;
    private Button btn_search;
    private ListView lv_type;
    private GridView gv_model;

    /**
     * The same instance is handed to every type adapter, so it is refilled with clear and addAll
     * rather than reassigned.
     */
    private List<Devicetype> devicetypeList;
    /**
     * The model adapter keeps this reference for its whole life; reassigning the field would leave
     * the grid showing a stale list.
     */
    private List<DeviceModeDetail> deviceModeDetailList;
    private AddDeviceTypeAdapter typeAdapter;
    private AddDeviceModelAdapter modelAdapter;
    /**
     * Index into devicetypeList of the highlighted type; each successful type load resets it to 0.
     */
    private int selectPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        // Both lists must exist before initView, because the adapters capture them at
        // construction.
        devicetypeList = new ArrayList<>();
        deviceModeDetailList = new ArrayList<>();
        initView();
        // Runs after initView because its callbacks use typeAdapter, lv_type and modelAdapter.
        getDeviceType();
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.device_add_cancel);
        et_search = (EditText) findViewById(R.id.device_add_search_et);
        btn_search = (Button) findViewById(R.id.device_add_search_btn);
        lv_type = (ListView) findViewById(R.id.device_add_type_list);
        gv_model = (GridView) findViewById(R.id.device_add_model_grid);

        // The type adapter only learns the selected row through its constructor, so any change of
        // selectPos needs a new adapter.
        typeAdapter = new AddDeviceTypeAdapter(this, devicetypeList, selectPos);
        lv_type.setAdapter(typeAdapter);
        modelAdapter = new AddDeviceModelAdapter(this, deviceModeDetailList);
        gv_model.setAdapter(modelAdapter);

        initEvent();
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSearch();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for other
                // actions lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toSearch();
                    return true;
                }
                return false;
            }
        });

        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected changes nothing and sends no request.
                if (position == selectPos)
                    return;
                selectPos = position;
                // 选中项在构造时确定, 所以每次点击重建适配器
                typeAdapter = new AddDeviceTypeAdapter(DeviceAddActivity.this, devicetypeList, selectPos);
                lv_type.setAdapter(typeAdapter);
                // setAdapter resets the list's position, so this scrolls back to the row just
                // tapped.
                lv_type.setSelection(selectPos);
                // The type id may be null; getDeviceModel then just leaves the grid empty.
                getDeviceModel(devicetypeList.get(selectPos).getDeviceTypeId());
            }
        });

        gv_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceModeDetail deviceModeDetail = deviceModeDetailList.get(position);
                Devicemodel devicemodel = deviceModeDetail.getDevicemodel();
                // A missing model and a missing type id are treated the same and both end in the
                // data-error toast.
                Integer deviceTypeId = devicemodel == null ? null : devicemodel.getDeviceTypeId();
                // The null test comes first so the later comparisons with 1 and 6 never unbox a
                // null Integer. For example, a model with type id 3 falls through to the
                // bind-gateway screen, carrying the whole model detail.
                if (deviceTypeId == null) {
                    Toast.makeText(DeviceAddActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                } else if (deviceTypeId == 1) {
                    //网关
                    Intent intent = new Intent(DeviceAddActivity.this, NetDeviceResetActivity.class);
                    intent.putExtra(NetDeviceResetActivity.INTENT_KEY, deviceModeDetail);
                    startActivity(intent);
                } else if (deviceTypeId == 6) {
                    //萤石摄像头
                    Intent intent = new Intent(DeviceAddActivity.this, CameraSnCodeActivity.class);
                    // Unlike the other two branches, the camera screen gets no extra data.
                    startActivity(intent);
                } else {
                    //子设备, 先选择网关
                    Intent intent = new Intent(DeviceAddActivity.this, DeviceBindNetActivity.class);
                    intent.putExtra(DeviceBindNetActivity.INTENT_KEY, deviceModeDetail);
                    startActivity(intent);
                }
            }
        });
    }

    //按名称搜索型号
    private void toSearch() {
        // Trimming makes input that is only spaces count as empty, so it gets the prompt toast
        // instead of a search.
        String key = et_search.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, "请输入设备名称", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, TypeSearchActivity.class);
            intent.putExtra(TypeSearchActivity.INTENT_KEY, key);
            startActivity(intent);
        }
    }

    //获取所有设备种类
    private void getDeviceType() {
        // The progress indicator stays up until one of the two callbacks dismisses it.
        setProgress(getResources().getString(R.string.loading));
        VolleyHttps.doGET(IpAddress.GET_DEVICE_TYPE_ALL, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                dissmissProgress();
                DeviceTypeList data;
                try {
                    // On malformed JSON the toast shows and the method returns before the list is
                    // cleared, so the previous types stay on screen.
                    data = getgson().fromJson(response, DeviceTypeList.class);
                } catch (JsonSyntaxException e) {
                    Toast.makeText(DeviceAddActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null body or a null inner list leaves the types empty, which ends in the
                // no-data toast below.
                devicetypeList.clear();
                if (data != null && data.getDeviceTypeList() != null)
                    devicetypeList.addAll(data.getDeviceTypeList());
                selectPos = 0;
                // A fresh adapter is needed because the highlight is fixed at construction; with
                // selectPos back at 0 the first type is highlighted.
                typeAdapter = new AddDeviceTypeAdapter(DeviceAddActivity.this, devicetypeList, selectPos);
                lv_type.setAdapter(typeAdapter);
                if (devicetypeList.size() > 0) {
                    // Chains the model request for the first type; getDeviceModel shows the
                    // progress indicator again for its own request.
                    getDeviceModel(devicetypeList.get(selectPos).getDeviceTypeId());
                } else {
                    Toast.makeText(DeviceAddActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                dissmissProgress();
                Toast.makeText(DeviceAddActivity.this, getResources().getString(R.string.get_data_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取种类下的型号
    private void getDeviceModel(final Integer deviceTypeId) {
        // Clearing before the request means the grid is empty while loading, so models of the
        // previous type cannot be tapped in the meantime.
        deviceModeDetailList.clear();
        modelAdapter.notifyDataSetChanged();
        // A null type id ends here with the grid left empty and no request sent.
        if (deviceTypeId == null)
            return;
        setProgress(getResources().getString(R.string.loading));
        // For a type id of 3 the query becomes "?deviceTypeId=3" appended to the base address.
        String url = IpAddress.GET_DEVICE_MODEL_BY_TYPE + "?deviceTypeId=" + deviceTypeId;
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before the staleness check, so a dropped response still hides the
                // indicator. For example, tap type A then type B: if A's reply arrives after
                // selectPos already points at B, the ids differ and A's models are thrown away.
                dissmissProgress();
                //已切换到其他种类, 丢弃旧的结果
                if (selectPos >= devicetypeList.size() || !deviceTypeId.equals(devicetypeList.get(selectPos).getDeviceTypeId()))
                    return;
                DeviceModelDetailList data;
                try {
                    data = getgson().fromJson(response, DeviceModelDetailList.class);
                } catch (JsonSyntaxException e) {
                    Toast.makeText(DeviceAddActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cleared again, in place, so the adapter's reference stays valid and only this
                // reply's models remain.
                deviceModeDetailList.clear();
                if (data != null && data.getDeviceModeDetailList() != null)
                    deviceModeDetailList.addAll(data.getDeviceModeDetailList());
                modelAdapter.notifyDataSetChanged();
                // A successful reply with no models still leaves the grid empty, so the user gets
                // a toast to explain why.
                if (deviceModeDetailList.size() <= 0)
                    Toast.makeText(DeviceAddActivity.this, getResources().getString(R.string.device_model_null), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                dissmissProgress();
                Toast.makeText(DeviceAddActivity.this, getResources().getString(R.string.get_data_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
