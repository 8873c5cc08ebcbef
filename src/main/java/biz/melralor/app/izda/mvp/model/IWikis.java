package biz.melralor.app.izda.mvp.model;

// 百科
public interface IWikis {

}
