/*
 * Sets up a device debug detail screen, but onCreate only inflates its layout, so the view fields,
 * filter codes, paging index and log lists declared here stay unset.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.DebugLogAdapter;
import com.smarthome.ys.smarthomeapp.models.Devicedebug;
import com.smarthome.ys.smarthomeapp.models.Devicedebuglog;

import java.util.List;

public class DebugDetail2Activity extends BaseActivity {
    private ImageView iv_cancel;
    private TextView tv_deviceName;
    private TextView tv_executeCount;
    private TextView tv_badRate;
    private TextView tv_quantityUse;
    private TextView tv_useTime;
    private TextView tv_interval;
    private TextView tv_startTime, tv_endTime;

    private RadioGroup rg_type;

    /**
     * Filter codes for the log list; TYPE_ALL is -1, the same value the type field starts with.
     */
    public final int TYPE_ALL = -1;
    public final int TYPE_ERROR = 0;
    public final int TYPE_OFFLINE = 0;
    public final int TYPE_CONTROL_ERROR = 2;

    private ListView lv_log;
    private PullToRefreshLayout refreshLayout;
    private RadioButton rb_all, rb_fault, rb_offline, rb_controlError;

    private Devicedebug devicedebug;
    /**
     * Page numbering starts at 1.
     */
    private int pageIndex = 1;
    private int type = -1;//默认显示全部

    List<Devicedebuglog> devicedebuglogs;
    private DebugLogAdapter logAdapter;
    List<Devicedebuglog> allLog;
    /**
     * Public constant, so other classes can refer to the same intent extra key.
     */
    public static final String INTENT_KEY = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base lifecycle call runs before the content view is set.
        super.onCreate(savedInstanceState);
        // No view is looked up after this, so every view field above stays null.
        setContentView(R.layout.activity_debug_detail);
    }
}
