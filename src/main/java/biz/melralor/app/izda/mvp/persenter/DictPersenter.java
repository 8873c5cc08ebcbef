/*
 * Connects a dictionary view to DictModelImpl. The text and type are read from the view at call
 * time, and results come back through the untyped BasePersenter listener and are cast here to the
 * types the view expects.
 */
package biz.melralor.app.izda.mvp.persenter;

import biz.melralor.app.izda.mvp.bean.DictResultBean;
import biz.melralor.app.izda.mvp.model.DictModelImpl;
import biz.melralor.app.izda.mvp.model.IDictModel;
import biz.melralor.app.izda.mvp.view.IDictView;

import java.util.List;

public class DictPersenter {

    private IDictView view;

    private IDictModel dictModel;

    public DictPersenter(IDictView view) {
        this.view = view;
        dictModel = new DictModelImpl();
    }

    public void loadDict() {
        dictModel.loadDict(view.getText(), view.getType(), new BasePersenter.OnLoadDataLister() {
            @Override
            public void onLoadSuccess(Object obj) {
                view.showDictResp((DictResultBean) obj);
            }

            @Override
            public void onLoadFails(String faildMsg) {
                // A failure calls showDictResp with null, so the view must treat null as no
                // result.
                view.showDictResp(null);
            }
        });
    }

    public void loadPrompt() {
        view.startLoadPrompt();
        dictModel.loadPromptText(view.getText(), view.getType(), new BasePersenter.OnLoadDataLister() {
            @Override
            public void onLoadSuccess(Object obj) {
                // The cast is unchecked: only the List type is checked at runtime, and an element
                // of another type fails when it is used.
                final List<String> words = (List<String>) obj;
                view.finishedLoadPrompt(words);
            }

            @Override
            public void onLoadFails(String faildMsg) {

            }
        });
    }
}
