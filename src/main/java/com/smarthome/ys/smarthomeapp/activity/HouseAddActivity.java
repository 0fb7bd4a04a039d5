/*
 * Shows a grid of six preset room types for the family passed in the intent. Tapping one builds a
 * House with that type's name, the family's first floor and the family id, hands it to
 * HouseDetailActivity, and closes this screen. onCreate reads the family; initView binds the
 * adapter to an empty houseTypeList; initData picks the first floor, then createData fills the
 * list and initEvent wires the clicks. Without a family, only a toast is shown and none of these
 * steps run.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.HouseTypeGridAdapter;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.House;
import com.smarthome.ys.smarthomeapp.models.HouseType;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：添加房间
 */

public class HouseAddActivity extends BaseActivity {
    private ImageView iv_cancel;
    private GridView grid_type;
    private HouseTypeGridAdapter adapter;
    private List<HouseType> houseTypeList;
    private Family family;
    /**
     * Stays an empty string when the family's floors parse to a null or empty list.
     */
    private String firstFloor = "";

    /**
     * Tells how a HouseType icon is given; all presets built here use the resource-id kind.
     */
    public static final int HOUSE_ICON_TYPE_ID = 1;
    public static final int HOUSE_ICON_TYPE_URL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_add);
        family = (Family) getIntent().getSerializableExtra("family");
        if (family == null) {
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
        } else {
            initView();
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.house_add_cancel);
        grid_type = (GridView) findViewById(R.id.house_add_type_grid);
        houseTypeList = new ArrayList<>();
        adapter = new HouseTypeGridAdapter(houseTypeList, this);
        grid_type.setAdapter(adapter);
        initData();
    }

    private void initData() {
        // The family's floors field is parsed into a list, and only its first entry is kept as the
        // default floor for a new room.
        List<String> floorList = CommonUtil.parseFloor2List(family.getFloors());
        if (floorList != null && floorList.size() > 0) {
            firstFloor = floorList.get(0);
        }
        createData();
        initEvent();
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        grid_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position indexes houseTypeList, which the grid adapter shows in the
                // same order.
                HouseType houseType = houseTypeList.get(position);
                House house = new House();
                house.setHouseName(houseType.getTypeName());
                house.setFloorName(firstFloor);
                house.setFamilyId(family.getFamilyId());
                addHouse(house);
            }
        });
    }

    private void createData() {
        houseTypeList.clear();
        // Names and icons are parallel arrays matched by index, so both must keep the same length
        // and order; the loop is bounded by the names array's length.
        String[] house_type_names = {getResources().getString(R.string.house_keting),
                getResources().getString(R.string.house_woshi),
                getResources().getString(R.string.house_shufang),
                getResources().getString(R.string.house_canting),
                getResources().getString(R.string.house_weishenjian),
                getResources().getString(R.string.house_zidingyi)
        };
        Integer[] house_type_icons = {
                R.mipmap.house_keting,
                R.mipmap.house_woshi,
                R.mipmap.house_shufang,
                R.mipmap.house_canting,
                R.mipmap.house_weishengjian,
                R.mipmap.house_zidingyi
        };
        for (int i = 0; i < house_type_names.length; i++) {
            HouseType houseType = new HouseType();
            houseType.setIconType(HOUSE_ICON_TYPE_ID);
            houseType.setIconId(house_type_icons[i]);
            houseType.setTypeName(house_type_names[i]);
            houseTypeList.add(houseType);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加房间
     */
    private void addHouse(House house) {
        Intent intent = new Intent(HouseAddActivity.this, HouseDetailActivity.class);
        Bundle bundle = new Bundle();
        // The family and the new, unsaved house are passed on, so the detail screen receives both.
        bundle.putSerializable("family", family);
        bundle.putSerializable("house", house);
        bundle.putInt("enterType", 1);
        intent.putExtras(bundle);
        startActivity(intent);
        // This screen finishes, so pressing back from the detail screen skips the type picker.
        finish();
    }
}
