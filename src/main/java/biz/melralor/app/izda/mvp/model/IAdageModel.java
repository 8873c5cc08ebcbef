/*
 * Declares one load method that reports through an OnLoadDataLister callback.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.persenter.BasePersenter;

public interface IAdageModel {
    void loadAgageData(BasePersenter.OnLoadDataLister lister);
}
