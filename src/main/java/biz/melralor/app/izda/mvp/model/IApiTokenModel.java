/*
 * Declares fetching an API token, answered through ApiTokenModelImpl's listener interface.
 */
package biz.melralor.app.izda.mvp.model;

public interface IApiTokenModel {
    void getTokenFromServer(ApiTokenModelImpl.OnLoadTokenLister lister);
}
