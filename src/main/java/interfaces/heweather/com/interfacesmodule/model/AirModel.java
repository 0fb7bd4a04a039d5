/*
 * Fetches current air quality for a location on a worker thread and passes one AirNow bean to the
 * listener. The query joins the location, language and unit codes with the shared key.
 * RequestManager then runs the GET on the "air/now" path and posts the result to the main thread,
 * where the first parsed bean is handed on.
 */
package interfaces.heweather.com.interfacesmodule.model;

import android.content.Context;

import interfaces.heweather.com.interfacesmodule.bean.Lang;
import interfaces.heweather.com.interfacesmodule.bean.Unit;
import interfaces.heweather.com.interfacesmodule.bean.air.now.AirNow;
import interfaces.heweather.com.interfacesmodule.config.ApiConstants;
import interfaces.heweather.com.interfacesmodule.util.RequestManager;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirModel extends BaseModel {
    /**
     * 空气质量模型层
     *
     * @param context 上下文
     */
    public AirModel(Context context) {
        super(context);
    }

    /**
     * 获取空气质量实况
     *
     * @param location 地区
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getAirNow(final String location, final Lang lang, final Unit unit, final HeWeather.OnResultAirNowBeansListener listener) {
        execute(new Task() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("location", location);
                params.put("lang", lang.getCode());
                params.put("unit", unit.getCode());

                // Runs after the call's own values, so a configured key always takes the "key"
                // entry.
                addCommonParams(params);

                RequestManager.getInstance().request(ApiConstants.BASE_URL + "air/now", params, AirNow.class, new ResultCallback<AirNow>() {

                    @Override
                    public void onError(Throwable e) {
                        // With a null listener the request still runs, but its result is dropped.
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(List<AirNow> dataList) {
                        if (listener != null) {
                            // A null or empty list, for example when the JSON holds no array, is
                            // turned into an error, so onSuccess is never handed an empty result.
                            if (dataList != null && dataList.size() > 0) {
                                listener.onSuccess(dataList.get(0));
                            } else {
                                listener.onError(new RuntimeException(" AirNow data is empty "));
                            }
                        }
                    }
                });
            }
        });
    }
}
