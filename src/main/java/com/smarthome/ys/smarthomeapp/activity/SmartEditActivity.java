/*
 * Shows one automation rule for editing: a title, a list of triggering rules and a reorderable
 * list of actions, with buttons that open other screens to add rules or actions. The rule data
 * arrives either serialized in the launch Intent or, for edit entries, from a detail request by
 * id; each server change (delete, reorder, turning the notification off) either refreshes that
 * detail or patches the local copy. The shared smartDetail field feeds both lists, and initData
 * rebuilds the two name lists from it. The action list's display order must stay aligned with
 * smartDetail's executions, which is why every drag swaps both lists together.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.RecycleAdapter;
import com.smarthome.ys.smarthomeapp.adapter.SmartEditListAdapter;
import com.smarthome.ys.smarthomeapp.adapter.startDragListener;
import com.smarthome.ys.smarthomeapp.models.Execution;
import com.smarthome.ys.smarthomeapp.models.ExecutionList;
import com.smarthome.ys.smarthomeapp.models.SmartDetail;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.models.Triggerrule;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Weather;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.ListViewInScroll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements startDragListener so that the execution adapter can ask this screen to begin a drag
 * through the ItemTouchHelper created in initView.
 */
public class SmartEditActivity extends BaseActivity implements startDragListener {
    private ImageView iv_cancel;//取消
    private TextView tv_title;

    private ImageButton btn_more;//更多设置

    private ScrollView scrollView;
    private ListViewInScroll lv_rule;
    private Button btn_ruleAdd;
    private RecyclerView lv_execution;
    private Button btn_executionAdd;

    public static final int REQUEST_CODE = 11;
    public static final int RESULT_CODE = 12;

    public static final String ENTRY_TYPE_KEY = "entryKey";
    public static final String EDIT_KEY = "smartEdit";
    public static final int ENTRY_TYPE_EDIT = 1;
    public static final int EDIT_VALUE = 1;

    public static final String SMART = "smart";
    public static final String SMART_ID = "smartId";

    /**
     * Current rule data shared by every handler. It stays null until the Intent or the detail
     * request supplies it, and each successful detail request replaces it.
     */
    private SmartDetail smartDetail;

    /**
     * Backed by executeNmaes itself, so clearing or refilling that list and then calling
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private RecycleAdapter executeAdapter;
    List<String> ruleNames;
    /**
     * Action row labels: one per Execution in smartDetail's order, then the notification label
     * last when useMsg is 1. Row index n therefore matches executions.get(n) for every row except
     * that final one.
     */
    List<String> executeNmaes;
    private UserDeviceDetail userDeviceDetail;
    public int lastPos = 0;
    public int curPos = 0;
    //发送通知的名称
    private String sendMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_edit);
        sendMsg = getResources().getString(R.string.send_msg);
        // Must run before initView. On the serialized path it fills smartDetail synchronously, so
        // initView's initData can fill the lists at once. On the id path it only starts a request,
        // whose reply calls initData later.
        getIntentData();
        initView();
    }

    /**
     * 仅打印是否可以拖动列表
     *
     * @param isCanDrag
     */
    public void changeExecutionDrag(boolean isCanDrag) {
        System.out.println("---------->SET CAN DRAG=" + isCanDrag);
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Read at click time rather than in onCreate, because smartDetail can be replaced by a
            // later detail request.
            Smartexecution smartexecution = smartDetail.getSmartexecution();
            switch (v.getId()) {
                case R.id.smart_edit_cancel:
                    SmartEditActivity.this.finish();
                    break;
                case R.id.smart_edit_more://更多
                    if (smartexecution == null) {
                        Toast.makeText(SmartEditActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(SmartEditActivity.this, SmartSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("smart", smartexecution);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.smart_edit_rule_add:
                    if (smartexecution == null) {
                        Toast.makeText(SmartEditActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Integer smartType = smartexecution.getSmartType();

                    // Only weather rules (type 2) and device-triggered rules (type 4) get an add
                    // screen. For types 0 and 1 initRuleListData hides this button, and any other
                    // type falls through without doing anything.
                    if (2 == smartType) {
                        Intent intentAddWeather = new Intent(SmartEditActivity.this, SmartWeatherSelectActivity.class);
                        Bundle bundleAddWeather = new Bundle();
                        bundleAddWeather.putInt(EDIT_KEY, EDIT_VALUE);
                        bundleAddWeather.putInt(SMART_ID, smartexecution.getSmartId());
                        intentAddWeather.putExtras(bundleAddWeather);
                        startActivity(intentAddWeather);
                    } else if (4 == smartType) {
                        Intent intentAddDevice = new Intent(SmartEditActivity.this, SmartDeviceEditAddRuleActivity.class);
                        Bundle bundleAddDevice = new Bundle();
                        // This screen expects the id under the lowercase key "smartid", not under
                        // SMART_ID.
                        bundleAddDevice.putInt("smartid", smartexecution.getSmartId());
                        intentAddDevice.putExtras(bundleAddDevice);
                        startActivity(intentAddDevice);
                    }
                    break;
                case R.id.smart_edit_execution_add:
                    if (smartexecution == null) {
                        Toast.makeText(SmartEditActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //编辑的智能ID
                    Intent selectExecution = new Intent(SmartEditActivity.this, SelectExecutionActivity.class);
                    Bundle bundleSelect = new Bundle();
                    // EDIT_VALUE tells the selection screen that it is adding to an existing rule.
                    // The whole Smartexecution goes with it under SMART.
                    bundleSelect.putInt(EDIT_KEY, EDIT_VALUE);
                    bundleSelect.putSerializable(SMART, smartexecution);
                    selectExecution.putExtras(bundleSelect);
                    startActivity(selectExecution);
                    break;
            }
        }
    }

    /**
     * 获取界面数据
     * both:SMART or SMART_ID
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // An entry key of ENTRY_TYPE_EDIT (1) means only an id was passed. Any other value,
        // including a missing one that reads as 0, means a serialized SmartDetail is expected
        // under SMART.
        int entryKey = bundle.getInt(ENTRY_TYPE_KEY, 0);
        if (entryKey == ENTRY_TYPE_EDIT) {
            int smartId = bundle.getInt(SMART_ID, 0);
            // An id of 0 is the missing value, so no request is made and only an error toast is
            // shown.
            if (smartId != 0) {
                getSmartDetail(smartId);
            } else {
                Toast.makeText(SmartEditActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            smartDetail = (SmartDetail) bundle.getSerializable(SMART);
            if (smartDetail == null) {
                Toast.makeText(SmartEditActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            } else {
                // The serialized object is only checked here. The lists are filled later by
                // initView through initData.
                getTrigDevice();
            }
        }
    }

    //检查智能数据是否完整
    private void getTrigDevice() {
        if (smartDetail.getSmartexecution() == null) {
            Toast.makeText(SmartEditActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
        } else if (4 == smartDetail.getSmartexecution().getSmartType()) {
            List<Triggerrule> triggerrules = smartDetail.getTriggerrules();
            if (triggerrules == null || triggerrules.size() <= 0) {
                Toast.makeText(SmartEditActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.smart_edit_cancel);
        tv_title = (TextView) findViewById(R.id.smart_edit_title);

        btn_more = (ImageButton) findViewById(R.id.smart_edit_more);

        scrollView = (ScrollView) findViewById(R.id.smart_edit_scroll);

        lv_rule = (ListViewInScroll) findViewById(R.id.smart_edit_rule_lv);
        btn_ruleAdd = (Button) findViewById(R.id.smart_edit_rule_add);

        lv_execution = (RecyclerView) findViewById(R.id.smart_edit_execution_lv);
        btn_executionAdd = (Button) findViewById(R.id.smart_edit_execution_add);


        //查询数据
        ruleNames = new ArrayList<>();
        executeNmaes = new ArrayList<>();

        //setdata
        executeAdapter = new RecycleAdapter(this, executeNmaes, 1, smartDetail == null ? 0 : smartDetail.getSmartexecution().getSmartType());
        executeAdapter.setDraglistener(this);
        lv_execution.setLayoutManager(new LinearLayoutManager(this));
        lv_execution.setAdapter(executeAdapter);
        //create Helper
        itemTouchHelper = new ItemTouchHelper(callback);
        //association RecyclerView
        itemTouchHelper.attachToRecyclerView(lv_execution);


        initData();
        initEvent();
    }

    private void initData() {
        List<Execution> execution;
        // Returns early on the id path. getSmartDetail calls this method again after its reply has
        // set smartDetail.
        if (smartDetail == null) {//按smartId打开时，数据由getSmartDetail返回后再显示
            return;
        }

        Smartexecution smartexecution = smartDetail.getSmartexecution();
        if (smartexecution == null) {
            Toast.makeText(SmartEditActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
            return;
        }
        Integer smartType = smartexecution.getSmartType();
        //规则名称
        ruleNames.clear();
        //执行名称
        executeNmaes.clear();
        if (smartDetail != null) {
            initRuleListData();
            // A new rule adapter is set on each rebuild, unlike the execution adapter, which is
            // only told to refresh.
            SmartEditListAdapter adapter = new SmartEditListAdapter(this, ruleNames, 0, smartexecution.getSmartType());
            lv_rule.setAdapter(adapter);

            //初始化执行列表
            Integer useMsg = smartDetail.getSmartexecution().getUseMsg();

            execution = smartDetail.getExecutions();
            if (execution != null && execution.size() > 0) {
                for (Execution ex : execution) {
                    executeNmaes.add(ex.getExecutionName());
                }
            }
            //更新发送通知
            if (useMsg != null && useMsg == 1) {
                executeNmaes.add(getResources().getString(R.string.send_msg));
            }
            executeAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 初始化智能规则
     */
    private void initRuleListData() {
        List<Weather> rules;
        List<Triggerrule> triggerrules;
        Smartexecution smartexecution = smartDetail.getSmartexecution();
        tv_title.setText(smartexecution.getSmartName());
        Integer smartType = smartexecution.getSmartType();
        if (smartType == 0) {//无需设置
            ruleNames.add(getResources().getString(R.string.smart_add_hand));
            btn_ruleAdd.setVisibility(View.GONE);
        } else if (smartType == 1) {//定时
            // A timed rule gets one row: the time label followed by the raw execute time value.
            ruleNames.add(getResources().getString(R.string.smart_add_time) + smartexecution.getExecuteTime());
            btn_ruleAdd.setVisibility(View.GONE);
        } else if (smartType == 2) {//天气
            btn_ruleAdd.setVisibility(View.VISIBLE);
            rules = smartDetail.getWeathers();
            if (rules != null) {
                for (Weather rule : rules) {
                    Integer weatherType = rule.getWeatherType();
                    // Types 1 and 2 are fixed labels. Types 3 to 5 build label + comparison word +
                    // compare value, so type 3 with operation 2 and value 30 produces
                    // out_temperature + smaller + "30". Other weather types add no row.
                    if (weatherType == 1) {
                        ruleNames.add(getResources().getString(R.string.sun_raise));
                    } else if (weatherType == 2) {
                        ruleNames.add(getResources().getString(R.string.sun_down));
                    } else if (weatherType == 3) {
                        Integer operation = rule.getOperation();
                        if (operation == null) {
                            // A missing operation is treated as 1, the same as the default in
                            // getOperationString.
                            operation = 1;
                        }
                        String s = getOperationString(operation);
                        ruleNames.add(getResources().getString(R.string.out_temperature) + s + rule.getCompareValue());
                    } else if (weatherType == 4) {
                        Integer operation = rule.getOperation();
                        if (operation == null) {
                            operation = 1;
                        }
                        String s = getOperationString(operation);
                        ruleNames.add(getResources().getString(R.string.out_humidity) + s + rule.getCompareValue());
                    } else if (weatherType == 5) {
                        Integer operation = rule.getOperation();
                        if (operation == null) {
                            operation = 1;
                        }
                        String s = getOperationString(operation);
                        ruleNames.add(getResources().getString(R.string.out_pm25) + s + rule.getCompareValue());
                    }
                }
            }
        } else if (smartType == 4) { //设备触发
            btn_ruleAdd.setVisibility(View.VISIBLE);
            triggerrules = smartDetail.getTriggerrules();
            if (triggerrules != null) {
                for (Triggerrule rule : triggerrules) {
                    ruleNames.add(rule.getTriggerName());
                }
            }
        }
    }

    /**
     * 大于/小于/等于，默认大于
     */
    private String getOperationString(int operation) {
        return operation == 1 ? getResources().getString(R.string.bigger)
                : operation == 2 ? getResources().getString(R.string.smaller)
                : operation == 3 ? getResources().getString(R.string.equals) : getResources().getString(R.string.bigger);
    }

    private void initEvent() {

        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        btn_more.setOnClickListener(myClick);

        btn_ruleAdd.setOnClickListener(myClick);
        btn_executionAdd.setOnClickListener(myClick);

        //松手时提交执行顺序
        lv_execution.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    List<Execution> executionList = smartDetail.getExecutions();
                    ExecutionList list = new ExecutionList();
                    list.setExecutionList(executionList);
                    try {
                        updateSort(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the event unconsumed, so the RecyclerView and the
                // ItemTouchHelper still handle scrolling and dragging.
                return false;
            }
        });

    }

    /**
     * Records the last position handed in by its caller. Nothing else in this class reads lastPos.
     */
    public void setLastPos(int pos) {
        lastPos = pos;
    }

    /**
     * 删除设备规则
     *
     * @param index
     */
    public void deleteRule(int index) {
        List<Triggerrule> triggerrules = smartDetail.getTriggerrules();
        if (triggerrules != null && triggerrules.size() > 0) {
            Triggerrule triggerrule = triggerrules.get(index);
            deleteDeviceRule(triggerrule.getTriggerId());
        } else {
            Toast.makeText(SmartEditActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除指定执行设备
     *
     * @param index
     */
    public void deleteExecution(int index) {
        // The notification row is found by comparing its label text, not by its position. Every
        // other index is treated as a position in executions, which holds because the notification
        // row is always last.
        System.out.println("---------====" + index);
        String s = executeNmaes.get(index);
        if (s.equals(getResources().getString(R.string.send_msg))) {
            //取消发送通知
            Smartexecution smartexecution = smartDetail.getSmartexecution();
            // useMsg is set to 0 on the local object before the request is sent.
            // updateSmartExecution removes the row only if the request succeeds.
            smartexecution.setUseMsg(0);
            updateSmartExecution(smartexecution);
        } else {
            List<Execution> executions = smartDetail.getExecutions();
            // Requires index < size, so a position past the last execution shows a toast instead
            // of starting a delete.
            if (executions != null && executions.size() > index) {
                Execution execution = executions.get(index);
                Integer executionId = execution.getExecutionId();
                deleteExecutionById(executionId);
            } else {
                Toast.makeText(SmartEditActivity.this, "序号错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //删除规则
    private void deleteDeviceRule(int triggerId) {
        // The trigger rule id goes in the query string of a POST. On success the whole detail is
        // fetched again, and initData rebuilds both lists from it.
        String url = IpAddress.DEVICE_SMART_DELETE_RULE + "?triggerRuleId=" + triggerId;

        VolleyHttps.doPost(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {

                getSmartDetail(smartDetail.getSmartexecution().getSmartId());
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(SmartEditActivity.this, "删除失败：" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void deleteExecutionById(int executionId) {
        String url = IpAddress.EXECUTION_DELETE + "?executionId=" + executionId;
        VolleyHttps.doPost(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                // Refetches instead of removing the row locally, so the list and its indexes come
                // straight from the server.
                getSmartDetail(smartDetail.getSmartexecution().getSmartId());
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(SmartEditActivity.this, "删除失败：" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 更新顺序
     *
     * @param executionList
     */
    private void updateSort(final ExecutionList executionList) throws Exception {
        // Gson turns the wrapper into a JSON string, and org.json parses it back into the
        // JSONObject that the JSON POST helper takes. A parse failure throws to the caller in
        // initEvent.
        String data = getgson().toJson(executionList);
        JSONObject jsonObject = new JSONObject(data);
        String url = IpAddress.EXECUTION_SORT;
        VolleyHttps.doPOST_Json(url, jsonObject, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                // On success the sent order is kept as the local executions list.
                smartDetail.setExecutions(executionList.getExecutionList());
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(SmartEditActivity.this, "顺序修改失败", Toast.LENGTH_SHORT).show();
                // On failure the detail is fetched again so the lists go back to the order the
                // server holds.
                getSmartDetail(smartDetail.getSmartexecution().getSmartId());
            }
        });
    }

    private void getSmartDetail(int smartId) {
        String url = IpAddress.GET_SMART_DETAIL + "?smartId=" + smartId;
        VolleyHttps.doGET(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                // Replaces smartDetail with the parsed reply, validates it and then rebuilds both
                // lists. Every refresh path in this class ends here.
                smartDetail = getgson().fromJson(response, SmartDetail.class);
                getTrigDevice();
                initData();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(SmartEditActivity.this, "获取智能详情失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //根据ID获取设备信息
    private void getTrigDeviceInfo(Integer triggerId) {
        // The value is sent as the deviceId parameter. The parsed result is only stored in
        // userDeviceDetail, and errors are ignored.
        String url = IpAddress.GET_DEVICE_DETAIL + "?deviceId=" + triggerId;
        VolleyHttps.doGET(url, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                userDeviceDetail = getgson().fromJson(response, UserDeviceDetail.class);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 更新智能执行：取消发送通知
     *
     * @param curSmart
     */
    private void updateSmartExecution(Smartexecution curSmart) {
        String url = IpAddress.UPDATE_SMART;
        try {
            String data = getgson().toJson(curSmart);
            JSONObject jsonObject = new JSONObject(data);
            VolleyHttps.doPOST_Json(url, jsonObject, this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // List.remove(Object) drops the first row whose label equals the notification
                    // label. On error the row stays, although the local useMsg is already 0.
                    executeNmaes.remove(getResources().getString(R.string.send_msg));
                    executeAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String msg) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //保存新的Intent，在onRestart中读取并刷新数据
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new Intent lets onRestart read its extras instead of the ones from the first
        // launch.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Bundle bundle = getIntent().getExtras();
        int entryKey = bundle.getInt(ENTRY_TYPE_KEY, 0);
        if (entryKey == ENTRY_TYPE_EDIT) {
            int smartId = bundle.getInt(SMART_ID, 0);
            if (smartId != 0) {
                getSmartDetail(smartId);
            } else {
                Toast.makeText(SmartEditActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Skips the refresh when no usable rule was ever loaded, since there is no id to ask
            // for.
            if (smartDetail==null||smartDetail.getSmartexecution()==null){
                return;
            }
            getSmartDetail(smartDetail.getSmartexecution().getSmartId());
        }
    }

    /*****************item adapter interface*******************************/
    ItemTouchHelper itemTouchHelper;


    @Override
    public void startDragItem(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter through startDragListener, typically from a handle on a row, to
        // start dragging that row.
        itemTouchHelper.startDrag(viewHolder);
    }

    //call back
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

        //define support move flags,here only support up and down
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only vertical dragging is allowed. A swipe flag of 0 disables swiping, so onSwiped
            // is never reached.
            int dragflag = ItemTouchHelper.DOWN | ItemTouchHelper.UP;//拖拽
            int swipFlag = 0;//左右滑动
            return makeMovementFlags(dragflag, swipFlag);
        }

        //call back when item moved
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Adapter positions are used as indexes into both executeNmaes and smartDetail's
            // executions. This holds for every row except the trailing notification row, which is
            // rejected just below.
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();

            String fromName = executeNmaes.get(fromPos);
            String toName = executeNmaes.get(toPos);
            // A move that involves the notification row changes nothing. That row has no Execution
            // behind it, and it has to stay last for the index mapping to hold.
            if (fromName.equals(sendMsg) || toName.equals(sendMsg)) {
                Toast.makeText(SmartEditActivity.this, "发送通知不能交换", Toast.LENGTH_SHORT).show();
                return true;
            }

            List<Execution> executionList = smartDetail.getExecutions();

            //swap the execute indexes
            Execution execution1 = executionList.get(fromPos);
            Execution execution2 = executionList.get(toPos);
            // Swaps the executeIndex values to match the new positions. With fromPos 0 and toPos
            // 1, the first execution gets 1 and the second gets 0, before the two lists are
            // swapped.
            execution1.setExecuteIndex(toPos);
            execution2.setExecuteIndex(fromPos);


            //both change the displayed item and the data item
            executeAdapter.notifyItemMoved(fromPos, toPos);

            // Swapping is the same as moving for two neighbouring rows, and a drag usually reaches
            // onMove one neighbour at a time.
            Collections.swap(executeNmaes, fromPos, toPos);
            Collections.swap(executionList, fromPos, toPos);

            //update the data
            smartDetail.setExecutions(executionList);


            return true;
        }

        /**
         * swiped, not supported
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Any row may be a drop target. The notification row is rejected later, in onMove.
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Off so that a long press does not start a drag. Drags start only through
            // startDragItem.
            return false;
        }
    };


}
