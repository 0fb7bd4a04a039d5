/*
 * Fetches weather data for five kinds of query: forecast, current conditions, hourly, lifestyle
 * indices and the combined weather record. Each query has a pair of methods. One takes a location
 * string, builds the location, lang and unit parameters plus the shared ones from addCommonParams,
 * and sends them through the RequestManager singleton to its path under ApiConstants.BASE_URL. The
 * other first asks LocationHelper for the device position and then calls the first with the
 * coordinates. Results reach the caller's listener as the first parsed element, while request
 * errors, empty results and location failures all arrive through the listener's onError.
 */
package interfaces.heweather.com.interfacesmodule.model;

import android.content.Context;

import interfaces.heweather.com.interfacesmodule.bean.Lang;
import interfaces.heweather.com.interfacesmodule.bean.Unit;
import interfaces.heweather.com.interfacesmodule.bean.weather.Weather;
import interfaces.heweather.com.interfacesmodule.bean.weather.forecast.Forecast;
import interfaces.heweather.com.interfacesmodule.bean.weather.hourly.Hourly;
import interfaces.heweather.com.interfacesmodule.bean.weather.lifestyle.Lifestyle;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.Now;
import interfaces.heweather.com.interfacesmodule.config.ApiConstants;
import interfaces.heweather.com.interfacesmodule.util.LocationHelper;
import interfaces.heweather.com.interfacesmodule.util.RequestManager;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own; every method relies on members inherited from BaseModel: context
 * for location lookups, execute to run the request work and addCommonParams to complete the query.
 */
public class WeatherModel extends BaseModel {
    /**
     * 天气预报模型层
     *
     * @param context  上下文
     */
    public WeatherModel(Context context) {
        // The context handed to BaseModel is later read back as context by the location-based
        // overloads, which pass it to LocationHelper.
        super(context);

    }

    /**
     * 获取天气预报信息
     *
     * @param location 地区
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeatherForecast(final String location, final Lang lang, final Unit unit, final HeWeather.OnResultWeatherForecastBeanListener listener) {
        // The parameter map and the request are built inside the Task, so nothing is sent until
        // execute runs it; when and on which thread that happens is up to BaseModel.
        execute(new Task() {
            @Override
            public void run() {
                // A fresh map for each call means separate requests never share parameters.
                Map<String, String> params = new HashMap<String, String>();

                params.put("location", location);
                // getCode is called on lang and unit, so both must be non-null, while location is
                // stored exactly as given.
                params.put("lang", lang.getCode());
                params.put("unit", unit.getCode());

                // Adds the parameters every endpoint needs on top of the three query-specific
                // ones; each request method in this class makes the same call before sending.
                addCommonParams(params);

                // The path is appended directly to BASE_URL. Forecast.class tells RequestManager
                // which type to parse the response into, and the parsed objects come back through
                // the callback as a list.
                RequestManager.getInstance().request(ApiConstants.BASE_URL + "weather/forecast", params, Forecast.class, new ResultCallback<Forecast>() {


                    @Override
                    public void onError(Throwable e) {
                        // A null listener is allowed: the request is still sent, but its outcome
                        // is dropped.
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(List<Forecast> dataList) {
                        if (listener != null) {
                            // Only the first element is delivered. A null or empty list, e.g. size
                            // 0, is turned into an error, so a successful response with nothing to
                            // hand over still ends in onError.
                            if (dataList != null && dataList.size() > 0) {
                                listener.onSuccess(dataList.get(0));
                            } else {
                                listener.onError(new RuntimeException(" Forecast data is empty "));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取天气预报信息
     *
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeatherForecast(final Lang lang, final Unit unit,
                                      final HeWeather.OnResultWeatherForecastBeanListener listener) {

        // The forecast request starts only from onLocationSuccess, so nothing is sent when the
        // position cannot be found.
        LocationHelper.getLocation(context, new LocationHelper.OnLocationListener() {
            @Override
            public void onLocationSuccess(double latitude, double longitude) {
                // The coordinates become "latitude,longitude" by string concatenation: 39.9 and
                // 116.4 give "39.9,116.4", which is then used as the location parameter.
                getWeatherForecast(latitude + "," + longitude, lang, unit, listener);
            }

            @Override
            public void onLocationError(String message) {
                if (listener != null) {
                    // The helper's message is wrapped in a plain Throwable so location failures
                    // reach the same onError as network and empty-data errors.
                    listener.onError(new Throwable(message));
                }
            }
        });
    }

    /**
     * 获取实况天气
     *
     * @param location 地区
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeatherNow(final String location, final Lang lang, final Unit unit,final HeWeather.OnResultWeatherNowBeanListener listener) {
        // Follows the same flow as the forecast request, but sends to "weather/now" and parses Now
        // objects.
        execute(new Task() {
            @Override
            public void run() {
            Map<String, String> params = new HashMap<String, String>();

            params.put("location", location);
            params.put("lang", lang.getCode());
            params.put("unit", unit.getCode());

            addCommonParams(params);

            RequestManager.getInstance().request(ApiConstants.BASE_URL + "weather/now", params, Now.class, new ResultCallback<Now>() {

                @Override
                public void onError(Throwable e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }

                @Override
                public void onSuccess(List<Now> dataList) {
                    if (listener != null) {
                        // As with the forecast, only the first Now is passed on, and a null or
                        // empty list becomes a RuntimeException.
                        if (dataList != null && dataList.size() > 0) {
                            listener.onSuccess(dataList.get(0));
                        } else {
                            listener.onError(new RuntimeException(" Now data is empty "));
                        }
                    }
                }
            });
            }
        });
    }

    /**
     * 获取实况天气
     *
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeatherNow(final Lang lang, final Unit unit,
                                      final HeWeather.OnResultWeatherNowBeanListener listener) {
        // Resolves the device position first, then forwards the coordinate string to the
        // location-based getWeatherNow; location failures go straight to onError.
        LocationHelper.getLocation(context, new LocationHelper.OnLocationListener() {
            @Override
            public void onLocationSuccess(double latitude, double longitude) {
                getWeatherNow(latitude + "," + longitude, lang, unit, listener);
            }

            @Override
            public void onLocationError(String message) {
                if (listener != null) {
                    listener.onError(new Throwable(message));
                }
            }
        });
    }

    /**
     * 逐小时预报
     *
     * @param location 地区
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeatherHourly(final String location, final Lang lang, final Unit unit, final HeWeather.OnResultWeatherHourlyBeanListener listener) {
        // Same Task pattern as the other queries, with the hourly path and Hourly as the parsed
        // type.
        execute(new Task() {
          @Override
          public void run() {

              Map<String, String> params = new HashMap<String, String>();

              params.put("location", location);
              params.put("lang", lang.getCode());
              params.put("unit", unit.getCode());

              addCommonParams(params);

              // Each Hourly in the returned list is a whole parsed response; only the first one is
              // used below.
              RequestManager.getInstance().request(ApiConstants.BASE_URL + "weather/hourly", params, Hourly.class, new ResultCallback<Hourly>() {

                  @Override
                  public void onError(Throwable e) {
                      if (listener != null) {
                          listener.onError(e);
                      }
                  }

                  @Override
                  public void onSuccess(List<Hourly> dataList) {
                      if (listener != null) {
                          // An empty result is reported as an error rather than as an empty
                          // success, so listeners never receive null here.
                          if (dataList != null && dataList.size() > 0) {
                              listener.onSuccess(dataList.get(0));
                          } else {
                              listener.onError(new RuntimeException(" Hourly data is empty "));
                          }
                      }
                  }
              });
          }
      });
    }

    /**
     * 逐小时预报
     *
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeatherHourly(final Lang lang, final Unit unit,
                                      final HeWeather.OnResultWeatherHourlyBeanListener listener) {
        // The device position replaces the location argument; lang, unit and listener are passed
        // through unchanged.
        LocationHelper.getLocation(context, new LocationHelper.OnLocationListener() {
            @Override
            public void onLocationSuccess(double latitude, double longitude) {
                // The coordinate string is built the same way as for the forecast, e.g.
                // "39.9,116.4".
                getWeatherHourly(latitude + "," + longitude, lang, unit, listener);
            }

            @Override
            public void onLocationError(String message) {
                if (listener != null) {
                    listener.onError(new Throwable(message));
                }
            }
        });
    }

    /**
     * 查询生活指数
     *
     * @param location 地区
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeatherLifestyle(final String location, final Lang lang, final Unit unit, final HeWeather.OnResultWeatherLifeStyleBeanListener listener) {
        // Sends the lifestyle-index query; unit is sent here as well, the same as for the other
        // queries.
        execute(new Task() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("location", location);
                params.put("lang", lang.getCode());
                params.put("unit", unit.getCode());

                addCommonParams(params);

                // The "weather/lifestyle" response is parsed into Lifestyle objects and handed to
                // the callback as a list.
                RequestManager.getInstance().request(ApiConstants.BASE_URL + "weather/lifestyle", params, Lifestyle.class, new ResultCallback<Lifestyle>() {

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(List<Lifestyle> dataList) {
                        if (listener != null) {
                            // Delivers only the first Lifestyle; extra elements, if any, are
                            // ignored.
                            if (dataList != null && dataList.size() > 0) {
                                listener.onSuccess(dataList.get(0));
                            } else {
                                listener.onError(new RuntimeException(" Lifestyle data is empty "));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询生活指数
     *
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeatherLifestyle(final Lang lang, final Unit unit,
                                      final HeWeather.OnResultWeatherLifeStyleBeanListener listener) {
        // Location-based form of the lifestyle query; it depends on the inherited context for the
        // position lookup.
        LocationHelper.getLocation(context, new LocationHelper.OnLocationListener() {
            @Override
            public void onLocationSuccess(double latitude, double longitude) {
                getWeatherLifestyle(latitude + "," + longitude, lang, unit, listener);
            }

            @Override
            public void onLocationError(String message) {
                if (listener != null) {
                    listener.onError(new Throwable(message));
                }
            }
        });
    }

    /**
     * 天气状况
     *
     * @param location 地区
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeather(final String location, final Lang lang, final Unit unit, final HeWeather.OnResultWeatherDataListBeansListener listener) {
        // Requests the combined weather record, whose path is "weather" with no suffix, so the URL
        // is BASE_URL + "weather".
        execute(new Task() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("location", location);
                params.put("lang", lang.getCode());
                params.put("unit", unit.getCode());

                addCommonParams(params);

                // Weather.class is the parse target. The listener interface has "List" in its
                // name, but it receives a single Weather, not the list.
                RequestManager.getInstance().request(ApiConstants.BASE_URL + "weather", params, Weather.class, new ResultCallback<Weather>() {

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(List<Weather> dataList) {
                        if (listener != null) {
                            // Only dataList.get(0) reaches the listener; a null or empty list
                            // becomes " Weather data is empty ".
                            if (dataList != null && dataList.size() > 0) {
                                listener.onSuccess(dataList.get(0));
                            } else {
                                listener.onError(new RuntimeException(" Weather data is empty "));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 天气状况
     *
     * @param lang 语言
     * @param unit 单位
     * @param listener 返回结果
     */
    public void getWeather(final Lang lang, final Unit unit,
                                             final HeWeather.OnResultWeatherDataListBeansListener listener) {
        // Resolves the position, then delegates to the location-based getWeather with the
        // coordinate string.
        LocationHelper.getLocation(context, new LocationHelper.OnLocationListener() {
            @Override
            public void onLocationSuccess(double latitude, double longitude) {
                getWeather(latitude + "," + longitude, lang, unit, listener);
            }

            @Override
            public void onLocationError(String message) {
                // With a null listener, a location failure is silently discarded, the same as in
                // every other overload.
                if (listener != null) {
                    listener.onError(new Throwable(message));
                }
            }
        });
    }
}
