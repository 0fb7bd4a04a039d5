/*
 * An Android test screen that runs several separate experiments side by side. The first is a
 * drag-to-reorder list of twenty generated labels. The second is a device list fetched over HTTP
 * and split into "selected" and "not selected" grids that share savedIds. The third is a custom
 * notification that shows up to four selected devices as tap targets. The fourth is a runnable
 * that sends JSON commands to a Wi-Fi module over a raw TCP socket. onCreate wires only the drag
 * list, and initSelectedViews must run before addDeviceNotify or deleteSelectedDevice, because
 * those two refresh the adapters it creates.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.NetWifiAdapter;
import com.smarthome.ys.smarthomeapp.adapter.RecycleAdapter;
import com.smarthome.ys.smarthomeapp.adapter.startDragListener;
import com.smarthome.ys.smarthomeapp.models.C007Req;
import com.smarthome.ys.smarthomeapp.models.C007Resp;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetailList;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.noyify.FastControlInitGridAdapter;
import com.smarthome.ys.smarthomeapp.noyify.NotifyData;
import com.smarthome.ys.smarthomeapp.noyify.SelectedAdapter;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 测试类
 */
public class TestActivity extends BaseActivity implements startDragListener {
    private Button start;
    private Button scan;
    private GridView notSelectedgridView;
    private GridView selectedGridView;
    /**
     * notSelectedDevice and selectedDevice together partition userAllDevice, and savedIds holds
     * the user device ids chosen for quick control, capped at four by addDeviceNotify.
     */
    private List<UserDeviceDetail> notSelectedDevice;
    private List<UserDeviceDetail> selectedDevice;
    private List<UserDeviceDetail> userAllDevice;
    private List<Integer> savedIds;
    private FastControlInitGridAdapter notSelectAdapter;
    private SelectedAdapter selectedAdapter;
    RecyclerView recyclerView;
    private NotificationCompat.Builder builder;
    private EditText et_pass;
    private ImageView iv_seePass;
    private Spinner sp_wifi;
    private NetWifiAdapter spinnerAdapter;
    private List<ScanResult> wifiList;
    private List<String> wifiNames;
    RecycleAdapter adapter;
    /**
     * Backing list of the RecyclerView adapter; onMove swaps entries here so the data order
     * follows what the user sees after dragging.
     */
    List<String> list;
    ItemTouchHelper itemTouchHelper;
    /**
     * Drag rules for the reorderable list: rows move vertically only, swiping is off, and drags
     * start only when the adapter asks through startDragItem.
     */
    ItemTouchHelper.Callback callback=new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragflag = ItemTouchHelper.UP|ItemTouchHelper.DOWN;
            // Zero swipe flags mean onSwiped is never triggered, which is why its body is empty.
            int swipFlag = 0;
            return makeMovementFlags(dragflag,swipFlag);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Refreshes the moved row and swaps the two list entries, so dragging row 2 over row 3
            // swaps list[2] and list[3]; returning true accepts each step of the move.
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(),target.getAdapterPosition());
            Collections.swap(list,viewHolder.getAdapterPosition(),target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press drag is off, so a long press on a row does nothing here; drags begin only
            // via the listener call in startDragItem.
            return false;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true; //在移动的过程中都会回调这个方法 (交换  ---> 第二个参数和第三个参数)
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        start = findViewById(R.id.test_start);
        scan = findViewById(R.id.test_scan);
        notSelectedgridView = findViewById(R.id.test_grid);
        selectedGridView = findViewById(R.id.test_selected_grid);
        userAllDevice = new ArrayList<>();
        savedIds = new ArrayList<>();
        notSelectedDevice = new ArrayList<>();
        selectedDevice = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerview);
        list = new ArrayList<>();
        // Twenty numbered labels, 0 to 19, give the drag test something to reorder.
        for (int i = 0; i < 20; i++) {
            list.add( "我的序号是：" + i);
        }
        adapter = new RecycleAdapter(TestActivity.this, list, 1, 4);
        // Registers this activity so the adapter can call startDragItem when a drag should begin.
        adapter.setDraglistener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        // Attaching routes the list's touch events to the callback above; without it, neither
        // onMove nor startDrag would have any effect.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void startDragItem(RecyclerView.ViewHolder holder) {
// Hands the holder to the helper, which then calls onMove for each row it passes while the finger
// moves.
itemTouchHelper.startDrag(holder);
    }

    /**
     * Walks every network interface and returns the first non-loopback IPv4 address as text; it
     * returns the empty string when none exists or when the interfaces cannot be listed.
     */
    public String getLocalHostIp() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // IPv6 addresses fail the IPv4 text check and are skipped, so a device with
                    // only IPv6 yields "".
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("feige", "获取本地ip地址失败");
            e.printStackTrace();
        }
        return ipaddress;

    }

    /**
     * 在通知栏显示快捷控制的自定义通知
     */
    private void startNotify(Context context) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling id 1 first, then posting again with id 1 below, replaces the earlier
        // quick-control notification instead of stacking a new one.
        manager.cancel(1);
        // Android O and later refuse notifications without a channel; creating the same channel id
        // on every call leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "fastNotification_id";
            String channelName = "fastNotification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        // Content comes from selectedDevice, so an empty selection posts the layout with no slots
        // filled.
        RemoteViews notifyData = getNotificationData(selectedDevice);
        // This icon is overwritten just below, because both branches set ic_launcher as the small
        // icon; the large icon is added only when both the target and the running SDK are Lollipop
        // or newer.
        builder.setSmallIcon(R.mipmap.app_icon_new);
        builder.setCustomContentView(notifyData);
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The same RemoteViews serves the expanded view, so the expanded notification looks
            // identical to the collapsed one.
            builder.setCustomBigContentView(notifyData);
        }
        manager.notify(1, builder.build()); // 与 NotificationManager 的取消通知方法 cancel() 对应
    }

    //获取通知栏需要显示的数据(包括数据)
    private RemoteViews getNotificationData(List<UserDeviceDetail> userDeviceDetailList) {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_notify_fast_control);
        List<NotifyData> data = new ArrayList<>();
        // A null or empty list skips all filling and returns the bare layout.
        if (userDeviceDetailList != null && userDeviceDetailList.size() > 0) {
            for (int i = 0; i < userDeviceDetailList.size(); i++) {
                NotifyData notifyData = new NotifyData();
                UserDeviceDetail userDeviceDetail = userDeviceDetailList.get(i);
                Userdevice userdevice = userDeviceDetail.getUserdevice();
                // The status computed here later picks the tap action: 0 sends "on", and any other
                // value sends "off".
                int curStatus = CommonUtil.checkExecutorStatus(userDeviceDetail.getExecutors());
                notifyData.setCurStatus(curStatus);
                Integer deviceModelId = userdevice.getDeviceModelId();
                int defaultImgId = R.drawable.device_model_window_push;
                // Model ids 4 and 5 get the sliding-window image; every other id, including null,
                // keeps the push-window image.
                if (deviceModelId != null && (deviceModelId == 4 || deviceModelId == 5)) {
                    defaultImgId = R.drawable.device_model_window_slide;
                }
                notifyData.setDefaultPic(defaultImgId);
                notifyData.setDeviceId(userdevice.getUserDeviceId());
                notifyData.setDeviceName(userdevice.getUserDeviceName());
                notifyData.setDeviceSn(userdevice.getProductCode());
                data.add(notifyData);
            }
            if (data != null && data.size() > 0) {
                int size = data.size();
                // Each entry i fills slot i of the layout through getItemView.
                for (int i = 0; i < size; i++) {
                    getItemView(contentView, data, i);
                }
            }
        }
        return contentView;
    }

    /**
     * Fills one slot of the notification with a device name, image and tap broadcast. Index 1, 2
     * or 3 selects the second, third or fourth slot; index 0 and any index above 3 fall back to
     * the first slot's views.
     */
    private void getItemView(RemoteViews contentView, List<NotifyData> data, int i) {
        Intent intentPlay;
        NotifyData notifyData = data.get(i);
        System.out.println(i + "----->" + getgson().toJson(notifyData));
        if (notifyData.getCurStatus() == 0) {
            intentPlay = new Intent("on");
        } else {
            intentPlay = new Intent("off");
        }
        // The device serial travels as the "deviceSn" extra on the "on" or "off" broadcast action.
        Bundle bundle = new Bundle();
        bundle.putString("deviceSn", notifyData.getDeviceSn());
        intentPlay.putExtras(bundle);
        int ivId = R.id.fast_control_test1_iv;
        int tvId = R.id.fast_control_test1_tv;
        switch (i) {
            case 1:
                ivId = R.id.fast_control_test2_iv;
                tvId = R.id.fast_control_test2_tv;
                break;
            case 2:
                ivId = R.id.fast_control_test3_iv;
                tvId = R.id.fast_control_test3_tv;
                break;
            case 3:
                ivId = R.id.fast_control_test4_iv;
                tvId = R.id.fast_control_test4_tv;
                break;
        }
        contentView.setTextViewText(tvId, notifyData.getDeviceName());
        contentView.setImageViewResource(ivId, notifyData.getDefaultPic());
        // Using the slot index as the request code keeps each slot's PendingIntent distinct.
        // Intents differing only in extras would otherwise share one PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras when a slot is rebuilt.
        PendingIntent pIntentOn = PendingIntent.getBroadcast(this, i, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(ivId, pIntentOn);
    }


    public void addDeviceNotify(int index) {
        // The limit of four matches the four slots that getItemView can fill.
        if (savedIds != null && savedIds.size() >= 4) {
            Toast.makeText(this, "快捷操作最多配置4个", Toast.LENGTH_SHORT).show();
        } else {
            // index refers to notSelectedDevice. The device is moved to the selected list, the id
            // list is persisted, and both grids are refreshed.
            UserDeviceDetail userDeviceDetail = notSelectedDevice.get(index);
            Userdevice userdevice = userDeviceDetail.getUserdevice();
            Integer userDeviceId = userdevice.getUserDeviceId();
            savedIds.add(userDeviceId);
            saveFastControlIds(savedIds);
            selectedDevice.add(userDeviceDetail);
            notSelectedDevice.remove(userDeviceDetail);
            selectedAdapter.notifyDataSetChanged();
            notSelectAdapter.notifyDataSetChanged();
        }
    }

    //删除 savedDevice 界面【删除设施】按钮的事件处理
    public void deleteSelectedDevice(int index) {
        UserDeviceDetail userDeviceDetail = selectedDevice.get(index);
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        Integer userDeviceId = userdevice.getUserDeviceId();
        // userDeviceId is declared Integer, so this calls remove(Object) and deletes by value, not
        // by position.
        savedIds.remove(userDeviceId);
        saveFastControlIds(savedIds);
        selectedDevice.remove(userDeviceDetail);
        // Re-added devices go to the end of the unselected grid rather than back to their earlier
        // position.
        notSelectedDevice.add(userDeviceDetail);
        selectedAdapter.notifyDataSetChanged();
        notSelectAdapter.notifyDataSetChanged();
    }


    private void getDeviceData() {
        // The query always asks for deviceType 2 in family 20.
        String url = IpAddress.GET_FAMILY_DEVICE_DETAIL_BY_TYPE + "?deviceType=2&familyId=20";
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                UserDeviceDetailList userDeviceDetailList = getgson().fromJson(str, UserDeviceDetailList.class);
                if (userDeviceDetailList != null && userDeviceDetailList.getUserDeviceDetailList() != null) {
                    List<UserDeviceDetail> allDevice = userDeviceDetailList.getUserDeviceDetailList();
                    // An empty result only shows a toast and leaves the current lists and grids
                    // unchanged.
                    if (allDevice.size() <= 0) {
                        Toast.makeText(TestActivity.this, "暂无可控设备", Toast.LENGTH_SHORT).show();
                    } else {
                        // Resets the partition so that every device starts unselected;
                        // initSelectedViews then moves the saved ones across.
                        userAllDevice.clear();
                        userAllDevice.addAll(allDevice);
                        notSelectedDevice.clear();
                        selectedDevice.clear();
                        notSelectedDevice.addAll(userAllDevice);
                        initSelectedViews();//初始化控件
                    }
                } else {
                    Toast.makeText(TestActivity.this, "暂无可控设备", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String e) {

            }
        });
    }

    private void initSelectedViews() {
        for (UserDeviceDetail ud : userAllDevice) {
            Integer userDeviceId = ud.getUserdevice().getUserDeviceId();
            // intValue() is boxed back to an Integer, so contains compares by value against
            // savedIds.
            if (savedIds.contains(userDeviceId.intValue())) {
                selectedDevice.add(ud);
                notSelectedDevice.remove(ud);
            }
        }
        // New adapters are created on every successful fetch, replacing whatever the grids showed
        // before.
        notSelectAdapter = new FastControlInitGridAdapter(notSelectedDevice, this);
        notSelectedgridView.setAdapter(notSelectAdapter);
        selectedAdapter = new SelectedAdapter(selectedDevice, this);
        selectedGridView.setAdapter(selectedAdapter);
    }

    /**
     * Shared receive buffer; each read fills at most 4096 bytes of the module's reply.
     */
    byte[] buff = new byte[1024 * 4];
    private PrintWriter pw;
    private Socket socket;
    private InputStream is;
    private DataInputStream dis;
    private int rcvLen;
    private String rcvMsg;
    C007Resp c007Resp = null;
    /**
     * Fixed address and port of the Wi-Fi module used by socketRunnable.
     */
    private String netDeviceWifiIP = "192.168.101.106";
    private int netDeviceWifiPort = 9090;

    /**
     * 向wifi模块发送配网指令
     */
    class socketRunnable implements Runnable {
        private String latLong;

        public socketRunnable(String latLong) {
            this.latLong = latLong;
        }

        @Override
        public void run() {
            try {
                // With the 5000 ms read timeout, a silent module makes the read throw a timeout,
                // which is an IOException and ends the run in the catch below.
                socket = new Socket(netDeviceWifiIP, netDeviceWifiPort);
                //读超时
                socket.setSoTimeout(5000);
                //发送数据对象
                pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8")), true);
                //读取数据对象
                is = socket.getInputStream();
                dis = new DataInputStream(is);
                // Builds the ctype "800" request with a random id from 0 to 999999, fixed Wi-Fi
                // credentials, and the caller's latLong as the position.
                C007Req c007Req = new C007Req();
                c007Req.setHead("$SH");
                c007Req.setCtype("800");
                c007Req.setId((int) (Math.random() * 1000000));
                c007Req.setSn("ff:ff:ff:ff:ff:ff");
                C007Req.DataBean dataBean = new C007Req.DataBean();
                dataBean.setSsid("中文");
                dataBean.setPassword("123456789");
                dataBean.setUserid(getCurUser().getUserId());
                dataBean.setFamilyid(getDefaultFamilyId());
                dataBean.setPostion(latLong);
                c007Req.setData(dataBean);
                // The JSON is written with no newline or terminator. Autoflush on this PrintWriter
                // applies only to println, so the explicit flush is what actually sends the bytes.
                String s = new Gson().toJson(c007Req);
                System.out.println("---->" + s);
                //向wifi模块发送指令
                pw.write(s);
                //刷新缓存
                pw.flush();
                System.out.println("----------->数据发送===30");
                while (true) {
                    //读取从wifi模块返回的数据
                    rcvLen = dis.read(buff); //数据必须读取出来,不然会一直堆在流中,所以需要通过字节数组接收
                    // read returns -1 once the module closes the connection, and the run ends
                    // without a reply.
                    if (rcvLen < 0) {
                        //连接已关闭
                        return;
                    }
                    //将byte数组转为String 否则 无法将C007Resp反序列化出来
                    rcvMsg = new String(buff, 0, rcvLen, "utf-8");
                    // Any non-empty message ends the loop below, so at most one reply is processed
                    // per run.
                    if (!TextUtils.isEmpty(rcvMsg)) {
                        try {
                            // c007Resp is a field, so when parsing fails it keeps the value it
                            // held before this read.
                            c007Resp = new Gson().fromJson(rcvMsg, C007Resp.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (c007Resp != null) {
                            C007Resp.DataBean data = c007Resp.getData();
                            if (data != null) {
                                int errcode = data.getErrcode();
                                // Error code 0 means the 800 request was accepted, and a ctype
                                // "801" follow-up is sent with empty credentials and position; any
                                // other code ends the loop without a follow-up.
                                if (errcode == 0) {
                                    System.out.println("------>  resp=" + rcvMsg);
                                    C007Req c007Req2 = new C007Req();
                                    c007Req2.setHead("$SH");
                                    c007Req2.setCtype("801");
                                    c007Req2.setId((int) (Math.random() * 1000000));
                                    c007Req2.setSn("ff:ff:ff:ff:ff:ff");
                                    C007Req.DataBean dataBean2 = new C007Req.DataBean();
                                    dataBean2.setSsid("");
                                    dataBean2.setPassword("");
                                    dataBean2.setUserid(getCurUser().getUserId());
                                    dataBean2.setFamilyid(getDefaultFamilyId());
                                    dataBean2.setPostion("");
                                    c007Req2.setData(dataBean2);
                                    String s2 = new Gson().toJson(c007Req2);
                                    System.out.println("---->801:" + new Gson().toJson(c007Req2));
                                    pw.write(s2);
                                    pw.flush();
                                }
                                break;
                            }
                            break;
                        }
                        break;
                    } else {
                        System.out.println("--------->socket: 收到消息:" + rcvMsg);
                    }
                }
            } catch (IOException e) {
                // Connection failures, the 5000 ms read timeout and write errors all end up here.
                e.printStackTrace();
            }
        }
    }

}
