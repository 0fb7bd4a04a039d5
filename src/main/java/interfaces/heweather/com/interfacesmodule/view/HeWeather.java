/*
 * Static entry points that each create a new WeatherModel or AirModel bound to the given Context
 * and forward the location, language, unit and listener to it. No state is kept here between
 * calls, so every request gets its own model. Results come back through the nested listener
 * interfaces. Each listener has an onError for a failure and an onSuccess that carries exactly one
 * result type, so a caller picks the listener that matches the request method.
 */
package interfaces.heweather.com.interfacesmodule.view;

import android.content.Context;

import interfaces.heweather.com.interfacesmodule.bean.Lang;
import interfaces.heweather.com.interfacesmodule.bean.Unit;
import interfaces.heweather.com.interfacesmodule.bean.air.now.AirNow;
import interfaces.heweather.com.interfacesmodule.bean.weather.Weather;
import interfaces.heweather.com.interfacesmodule.bean.weather.forecast.Forecast;
import interfaces.heweather.com.interfacesmodule.bean.weather.hourly.Hourly;
import interfaces.heweather.com.interfacesmodule.bean.weather.lifestyle.Lifestyle;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.Now;
import interfaces.heweather.com.interfacesmodule.model.AirModel;
import interfaces.heweather.com.interfacesmodule.model.WeatherModel;

/**
 * Entry point of the weather module; listeners are called on the main thread.
 */
public class HeWeather {

    /**
     * Receives daily forecast results: onError on failure, onSuccess with the Forecast.
     */
    public interface OnResultWeatherForecastBeanListener {
        void onError(Throwable e);

        void onSuccess(Forecast dataObject);
    }

    public interface OnResultWeatherNowBeanListener {
        void onError(Throwable e);

        void onSuccess(Now dataObject);
    }

    public interface OnResultWeatherHourlyBeanListener {
        void onError(Throwable e);

        void onSuccess(Hourly dataObject);
    }

    public interface OnResultWeatherLifeStyleBeanListener {
        void onError(Throwable e);

        void onSuccess(Lifestyle dataObject);
    }

    /**
     * Receives the combined Weather result rather than a single section of it.
     */
    public interface OnResultWeatherDataListBeansListener {
        void onError(Throwable e);

        void onSuccess(Weather dataObject);
    }

    public interface OnResultAirNowBeansListener {
        void onError(Throwable e);

        void onSuccess(AirNow dataObject);
    }

    /**
     * 实况天气
     */
    public static void getWeatherNow(Context context, String location, Lang lang, Unit unit, OnResultWeatherNowBeanListener listener) {
        // A fresh model per call; this method returns right away, and the answer reaches only the
        // given listener.
        new WeatherModel(context).getWeatherNow(location, lang, unit, listener);
    }

    /**
     * 空气质量实况
     */
    public static void getAirNow(Context context, String location, Lang lang, Unit unit, OnResultAirNowBeansListener listener) {
        // Same pattern as getWeatherNow, but through AirModel with the air-quality listener.
        new AirModel(context).getAirNow(location, lang, unit, listener);
    }
}
