/*
 * Declares dictionary suggestion and lookup loads, each taking query text, a type string and a
 * result listener.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.persenter.BasePersenter;

public interface IDictModel {
    void loadPromptText(String text, String type, BasePersenter.OnLoadDataLister lister);

    void loadDict(String text, String type, BasePersenter.OnLoadDataLister lister);
}
