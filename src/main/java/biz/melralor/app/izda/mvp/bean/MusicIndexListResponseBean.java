/*
 * Music listing payload: hot, new and result track lists, singer picture entries, a mediaHost
 * string and two link strings.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class MusicIndexListResponseBean {
    public List<MusicBean> hotList;
    public List<MusicBean> newList;
    public List<SingserBean> piclist;
    public List<MusicBean> result;
    public String mediaHost;
    public String link;
    public String linkDemo;
}
