/*
 * Runs the web search screen over WebModelImpl: prompts as the user types, a word list and the
 * search results, each passed to the view when its asynchronous reply arrives. Prompt and word
 * failures are dropped, while a search failure is logged and shown as a null result.
 */
package biz.melralor.app.izda.mvp.persenter;

import biz.melralor.app.izda.mvp.bean.MainSeachResponseBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;
import biz.melralor.app.izda.mvp.model.IWebModel;
import biz.melralor.app.izda.mvp.model.WebModelImpl;
import biz.melralor.app.izda.mvp.view.IMainSearchView;

import com.orhanobut.logger.Logger;

public class MainSearchPersenter {

    private IMainSearchView view;

    private IWebModel webModel;


    public MainSearchPersenter(IMainSearchView view) {
        this.view = view;
        webModel = new WebModelImpl();
    }

    public void loadPrompt(String text, int page) {
        view.startLoadPrompt();
        // The page number becomes a string by concatenation, so 2 becomes "2".
        webModel.loadPromptText(text, "" + page, new WebModelImpl.OnLoadPromptTextLister() {
            @Override
            public void onLoadSuccess(PromptResponseBean promptTextData) {
                view.finishedLoadPrompt(promptTextData);
            }

            @Override
            public void onLoadFaild(String faildMsg) {

            }
        });
    }

    public void loadWords() {
        view.startLoadPrompt();
        webModel.loadWords(view.getText(), new WebModelImpl.OnLoadPromptTextLister() {
            @Override
            public void onLoadSuccess(PromptResponseBean promptTextData) {
                view.showWords(promptTextData);
            }

            @Override
            public void onLoadFaild(String faildMsg) {

            }
        });
    }

    public void loadSearch(String text, int page) {
        // Starts the word lookup first, using the view's current text rather than the text
        // argument. The two requests run side by side and may finish in either order.
        loadWords();
        view.startSearch();

        webModel.loadSearch(text, "" + page, new WebModelImpl.OnLoadSearchLister() {
            @Override
            public void onLoadSuccess(MainSeachResponseBean result) {
                view.showSearchFinished(result);

            }

            @Override
            public void onLoadFaild(String faildMsg) {
                Logger.d(faildMsg);
                view.showSearchFinished(null);
            }
        });

    }
}
