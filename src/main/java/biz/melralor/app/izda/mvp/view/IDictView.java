/*
 * View contract for dictionary lookup: supplies text and type, shows results, and brackets prompt
 * loading.
 */
package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.DictResultBean;

import java.util.List;

public interface IDictView {
    String getText();

    String getType();

    void showDictResp(DictResultBean dicts);

    void startLoadPrompt();

    void finishedLoadPrompt(List<String> prompt);
}
