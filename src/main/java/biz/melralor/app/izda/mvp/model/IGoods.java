/*
 * Marker interface that declares no methods.
 */
package biz.melralor.app.izda.mvp.model;

public interface IGoods {
}
