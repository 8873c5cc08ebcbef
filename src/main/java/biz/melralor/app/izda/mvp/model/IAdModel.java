/*
 * Declares one parameterless getList operation with no result or listener.
 */
package biz.melralor.app.izda.mvp.model;

public interface IAdModel {
    void getList();
}
