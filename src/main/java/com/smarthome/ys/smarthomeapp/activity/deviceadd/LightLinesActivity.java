/*
 * Lets the user choose how many lines a light controller drives and rebuilds the device's executor
 * list to that size before moving on to DeviceAddProgressActivity. onCreate requires at least one
 * executor in the incoming UserDeviceDetail. initData fills the spinner with a prompt entry and
 * three line counts, and the next button maps the selected position through getLines. Each new
 * Executor copies current status, name and status set from the first original executor and gets
 * codes "1" up to the count.
 */
package com.smarthome.ys.smarthomeapp.activity.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.adapter.SelectExecuteCmdSpinnerAdapter;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择灯控控制路数
 */
public class LightLinesActivity extends BaseActivity {

    public static final String INTENT_KEY = "device";

    private ImageView iv_cancel;

    private Spinner sp_lines;

    private Button btn_next;

    /**
     * Spinner entries: position 0 is a prompt, and positions 1 to 3 map to 1, 2 and 8 lines in
     * getLines.
     */
    private List<String> lineData;

    private UserDeviceDetail userdevice;

    private List<Executor> executors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_lines);
        userdevice = (UserDeviceDetail) getIntent().getSerializableExtra(INTENT_KEY);
        if (userdevice == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else {
            executors = userdevice.getExecutors();
            // executors.get(0) is the template for the rebuilt list, so a null or empty list stops
            // here with a toast.
            if (executors != null && executors.size() > 0) {
                initView();
            }else {
                Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.light_lines_cancel);
        sp_lines = (Spinner) findViewById(R.id.light_lines_sp);
        btn_next = (Button) findViewById(R.id.light_lines_next);
        initData();
        initEvent();
    }

    private void initData() {
        lineData = new ArrayList<String>();
        lineData.add("选择灯控控制路数");
        lineData.add("1路");
        lineData.add("2路");
        lineData.add("8路");
        SelectExecuteCmdSpinnerAdapter spinnerAdapter = new SelectExecuteCmdSpinnerAdapter(this,lineData);
        sp_lines.setAdapter(spinnerAdapter);
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected = sp_lines.getSelectedItemPosition();
                // Position 0 is the prompt entry, meaning nothing has been chosen yet.
                if (selected == 0) {
                    Toast.makeText(LightLinesActivity.this, "请选择控制数量", Toast.LENGTH_SHORT).show();
                } else {
                    int controlNum = getLines(selected);
                    // Only 1 to 8 lines are accepted; getLines yields 0 for unmapped positions,
                    // which this check rejects.
                    if (controlNum <= 0 || controlNum > 8) {
                        Toast.makeText(LightLinesActivity.this, "错误的控制数量，最多支持8路控制", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The template is fetched from the field before the local list of the same
                    // name shadows it.
                    Executor executor = executors.get(0);
                    List<Executor> executors = new ArrayList<Executor>();
                    // Runs from 1 to controlNum inclusive; e.g. the "2路" entry gives controlNum 2
                    // and executors with codes "1" and "2".
                    for (int i = 1; i < (controlNum + 1); i++) {
                        Executor e = new Executor();
                        e.setExecutorCode(i + ""); // 设置一路控制Code
                        e.setCurStatus(executor.getCurStatus()); // 当前状态
                        e.setExecutorName(executor.getExecutorName()); // 执行器名字
                        e.setAllStatus(executor.getAllStatus());  // 状态符
                        executors.add(e);
                    }
                    // The new list replaces the old executors on userdevice before it is
                    // serialized into the intent.
                    userdevice.setExecutors(executors);
                    Intent intent = new Intent(LightLinesActivity.this, DeviceAddProgressActivity.class);
                    intent.putExtra("device", userdevice);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Maps a spinner position to a line count: 1→1, 2→2, 3→8, 4→10; position 0 or a position
     * beyond lineData's size gives 0. Reads lineData, so initData must have run first.
     */
    public int getLines(int pos) {
        int lines = 0;
        if (pos != 0 && pos <= lineData.size()) {
            switch (pos) {
                case 1:
                    lines = 1;
                    break;
                case 2:
                    lines = 2;
                    break;
                case 3:
                    lines = 8;
                    break;
                case 4:
                    lines = 10;
                    break;
            }
        }
        return lines;
    }
}
