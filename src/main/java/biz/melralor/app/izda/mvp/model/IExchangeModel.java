/*
 * Declares a currency conversion load taking an API key, currency pair, amount and listener.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.persenter.BasePersenter;

public interface IExchangeModel {
    void loadExchange(String apiKey, String from, String to, double amount, BasePersenter.OnLoadDataLister lister);
}
