/*
 * Runs two independent requests for an INewsSearchView: text prompts and full news search results.
 * Each method first calls the view's start method. It then converts the int page to a string for
 * INewsModel and delivers the response through the matching finish method. Neither call passes
 * MainPersenter.token to the model.
 */
package biz.melralor.app.izda.mvp.persenter;

import biz.melralor.app.izda.mvp.bean.NewsSearchResponse;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;
import biz.melralor.app.izda.mvp.model.INewsModel;
import biz.melralor.app.izda.mvp.model.NewModelImpl;
import biz.melralor.app.izda.mvp.view.INewsSearchView;

public class NewsSearchPersenter {

    private INewsSearchView view;
    private INewsModel newsModel;

    public NewsSearchPersenter(INewsSearchView view) {
        this.view = view;
        this.newsModel = new NewModelImpl();
    }

    public void loadPrompt(String text, int page) {
        view.startLoadPrompt();
        // page + "" turns, for example, 2 into "2", the string form this model method takes.
        newsModel.loadNewsPromptText(text, page + "", new NewModelImpl.OnLoadNewsPromptTextLister() {
            @Override
            public void onLoadSuccess(PromptResponseBean prompt) {
                view.finishedLoadPrompt(prompt);
            }

            @Override
            public void onLoadFaild(String faild) {

            }
        });
    }

    public void loadNewsSearch(String text, int page) {
        // startSearch comes first; showSearchFinished follows with the result, or with null on failure.
        view.startSearch();
        // Same page-to-string conversion as the prompt request.
        newsModel.loadNewsSearch(text, page + "", new NewModelImpl.OnLoadNewsSearchLister() {
            @Override
            public void loadSuccess(NewsSearchResponse bean) {
                view.showSearchFinished(bean);
            }

            @Override
            public void loadFaild(String msg) {
                view.showSearchFinished(null);
            }
        });
    }
}
