/*
 * One news category: an integer catid with its catname.
 */
package biz.melralor.app.izda.mvp.bean;

import java.io.Serializable;

public class NewsCatBean implements Serializable {
    public int catid;
    public String catname;
}
