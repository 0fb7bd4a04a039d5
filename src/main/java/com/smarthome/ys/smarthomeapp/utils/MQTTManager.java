/*
 * Keeps one Paho MQTT client connected to the broker, subscribes it to the current family's data
 * topic, publishes outgoing messages and passes parsed incoming messages to a registered
 * MqttDataCallBack. Callers set the client id and family id first; buildClient then closes any old
 * client and builds a new one that connects at once. A successful connect stops the retry timer
 * and subscribes, while a failed connect, or a lost connection with a cause, starts a
 * single-thread timer that retries every five seconds. closeMQTT stops the timer and drops the
 * client, and setting a non-null callback afterwards rebuilds it.
 */
package com.smarthome.ys.smarthomeapp.utils;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * describe: mqtt连接类
 */

public class MQTTManager {
    private String TAG = "MQTTManager";
    private Context mContext;
    //MQTT客户端
    private MqttAndroidClient mqttAndroidClient;
    //接收后台消息
    String pushTopic = "app_pushData";
    //订阅的家庭数据主题
    String getDataTopic;
    //mqtt的连接参数
    private MqttConnectOptions mqttConnectOptions;
    //自定义获取到数据
    private MqttDataCallBack mqttDataCallBack;
    //发送和接收mqtt消息的id
    private String clientId;
    //定时器
    private ScheduledExecutorService reconnectPool;
    //家庭id
    private int familyId;

    /**
     * The context is stored as given and handed to MqttAndroidClient on every rebuild, so it must
     * stay usable for as long as this manager reconnects.
     */
    public MQTTManager(Context context) {
        mContext = context;
    }

    /**
     * 设置id
     * @param id
     */
    public void setClientId(String id) {
        // Read only when a client is constructed, so a new id takes effect on the next buildClient
        // or rebuild, not on an existing connection.
        clientId = id;
    }

    /**
     * 家庭id
     * @param id
     */
    public void setFamilyId(int id) {
        familyId = id;
        // The topic comes from the id; for example, id 12 gives "app_getData_12". Subscribing
        // happens only after a successful connect, so changing the family while connected does not
        // move the subscription until the next connect.
        getDataTopic = "app_getData_" + id;
    }

    /**
     * mqtt回调接口
     * @param callBack
     */
    public void setMqttDataCallBack(MqttDataCallBack callBack) {
        mqttDataCallBack = callBack;
        //页面在onStop/onPause中closeMQTT()后，恢复时重新设置回调，重建客户端
        if (mqttAndroidClient == null && callBack != null) {
            // Rebuilds only when the client has been torn down and a real callback is supplied;
            // passing null just clears the callback without reconnecting.
            buildMQTTClient();
        }
    }

    /**
     * 程序初始化创建客户端
     */
    public void buildClient() {
        // Closing first shuts down the old client and its retry timer before the replacement is
        // assigned.
        closeMQTT();
        buildMQTTClient();
    }

    /**
     * 创建MQTT客户端
     */
    private void buildMQTTClient() {
        //初始化客户端
        mqttAndroidClient = new MqttAndroidClient(mContext, System.getProperty("smarthome.mqtt", "tcp://203.0.113.10:1883"), clientId);
        //回调
        mqttAndroidClient.setCallback(mqttCallback);
        //连接参数
        mqttConnectOptions = new MqttConnectOptions();
        //设置超时时间，单位：秒
        mqttConnectOptions.setConnectionTimeout(10);
        //心跳间隔，单位：秒
        mqttConnectOptions.setKeepAliveInterval(20);
        //清除会话
        mqttConnectOptions.setCleanSession(true);
        try {
            mqttConnectOptions.setUserName("admin");
            mqttConnectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
        } catch (Exception e) {
        }
        //创建连接
        doClientConnection();
    }

    /**
     * 每5秒尝试重连
     */
    private synchronized void startReconnectTask() {
        // The null check inside a synchronized method means repeated failures start at most one
        // timer. The first attempt runs immediately (delay 0), then every 5000 ms.
        if (reconnectPool == null) {
            reconnectPool = Executors.newScheduledThreadPool(1);
            reconnectPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Each tick calls connect only while the client reports it is not connected,
                    // so ticks that land after a success and before the timer stops do nothing.
                    doClientConnection();
                }
            }, 0L, 5 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void closeReconnectTask() {
        if (reconnectPool != null) {
            // shutdownNow cancels the periodic task; nulling the field lets startReconnectTask
            // create a fresh timer next time.
            reconnectPool.shutdownNow();
            reconnectPool = null;
        }
    }

    private synchronized void doClientConnection() {
        // Expects a client to have been built already. The connect result arrives asynchronously
        // in iMqttActionListener, not here.
        if (!mqttAndroidClient.isConnected()) {
            try {
                mqttAndroidClient.connect(mqttConnectOptions, null, iMqttActionListener);
                Logger.showLogInfo(TAG, "mqttAndroidClient-connecting-" + mqttAndroidClient.getClientId());
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 连接MQTT列队
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Logger.showLogInfo(TAG, "connect-onSuccess");
            // Stop retrying before subscribing. With clean sessions the broker keeps no
            // subscriptions, so every successful connect has to subscribe again.
            closeReconnectTask();
            subscribeToTopic();
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Logger.showLogInfo(TAG, "connect-onFailure-" + exception);
            // Failure schedules retries; if the timer is already running this call changes nothing
            // and the existing five-second cycle continues.
            startReconnectTask();
        }
    };

    /**
     * 订阅主题
     */
    private void subscribeToTopic() {
        try {
            // The topic is taken from getDataTopic at the moment of subscribing, with QoS 0 for
            // that single topic. setFamilyId must have run first, or the array holds null.
            final String[] topic = { getDataTopic };
            int[] qos;
            qos = new int[] { 0 };
            if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                //订阅前取消订阅
                mqttAndroidClient.unsubscribe(topic, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        //取消订阅成功
                        Logger.showLogInfo(TAG, "unsubscribe-success:" + getDataTopic);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        //取消订阅失败
                        Logger.showLogInfo(TAG, "unsubscribe-failed-" + exception);
                    }
                });
                //开始订阅
                mqttAndroidClient.subscribe(topic, qos, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        //订阅成功
                        Logger.showLogInfo(TAG, "subscribe-success:" + getDataTopic);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        //订阅失败
                        Logger.showLogInfo(TAG, "subscribe-failed-" + exception);
                    }
                });
            }
        } catch (MqttException e) {
        }
    }

    /**
     * 发送mqtt
     * @param subTopic
     * @param msg
     */
    public void sendMQTT(String subTopic, final String msg) {
        try {
            // Publishing is silently skipped when no client exists, for example after closeMQTT.
            // Failures are only logged together with the payload, and no retry is made.
            if (mqttAndroidClient != null) {
                MqttMessage message = new MqttMessage();
                // getBytes encodes the payload with the platform default charset.
                message.setPayload(msg.getBytes());
                mqttAndroidClient.publish(subTopic, message, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Logger.showLogInfo(TAG, "sendMQTT-failed:" + msg);
                    }
                });
            }
        } catch (MqttException e) {
        }
    }

    /**
     * 关闭android MQTT
     */
    public void closeMQTT() {
        // Stop the timer first so it cannot reconnect the client that is being torn down.
        closeReconnectTask();
        if (mqttAndroidClient != null) {
            try {
                mqttAndroidClient.unregisterResources();
                mqttAndroidClient.disconnect();
                Logger.showLogInfo(TAG, "closeMQTT-" + mqttAndroidClient.getClientId());
                // Nulling the client marks the manager as closed, which setMqttDataCallBack checks
                // to decide whether to rebuild. If disconnect throws, this line is skipped and the
                // reference stays set.
                mqttAndroidClient = null;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MQTT回调
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            Logger.showLogInfo(TAG, "close-connectionLost-" + cause);
            // Only a loss reported with a non-null cause starts the retry timer; a null cause
            // leaves the client disconnected.
            if (cause != null) {
                startReconnectTask();
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message)
                throws Exception {
            String msg = new String(message.getPayload());
            Logger.showLogInfo(TAG, "messageArrived-" + message.getId() + "-" + msg);
            // Expects a JSON object with int fields familyId, type, errorCode and msgId and a
            // string errMsg. org.json's getInt and getString throw JSONException when a key is
            // missing or has the wrong type, so such a message never reaches the callback.
            JSONObject json = new JSONObject(msg);
            // This local familyId comes from the message and hides the field of the same name, so
            // the callback receives the payload's family, not the one set with setFamilyId.
            int familyId = json.getInt("familyId");
            int type = json.getInt("type");
            int errorCode = json.getInt("errorCode");
            String errorMsg = json.getString("errMsg");
            int msgId = json.getInt("msgId");
            // data is optional; when it is absent the callback receives the text of an empty
            // object, "{}", instead of null.
            JSONObject dataObject = new JSONObject();
            if (json.has("data")) {
                dataObject = json.getJSONObject("data");
            }
            if (mqttDataCallBack != null) {
                mqttDataCallBack.callBack(familyId, type, errorCode, errorMsg, msgId, dataObject.toString());
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            try {
                Logger.showLogInfo(TAG, "deliveryComplete-" + token.getMessage().toString());
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    };
}
