/*
 * Declares weather and city lookups by city name, each needing an API key and reporting to
 * different listener types.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.persenter.BasePersenter;

public interface IWeatherModel {
    void loadWeather(String apiKey, String cityName, WeatherModelImpl.OnWeatherLoadLister lister);

    void loadCity(String apiKey, String cityName, BasePersenter.OnLoadDataLister lister);
}
