/*
 * Declares OnLoadDataLister, an untyped callback whose success value each caller casts itself.
 */
package biz.melralor.app.izda.mvp.persenter;

/**
 * 本接口描述，这个接口主要是用于加载数据，用于在Persenter层调用Model层的加载数据的时候，Model层回传接收返回数据用的
 */

public class BasePersenter {
    public interface OnLoadDataLister {
        void onLoadSuccess(Object obj);

        void onLoadFails(String faildMsg);
    }
}
