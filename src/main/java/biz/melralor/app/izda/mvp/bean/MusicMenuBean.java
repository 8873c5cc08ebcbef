/*
 * Pairs a menu title with an icon resource id; the constructor sets both fields.
 */
package biz.melralor.app.izda.mvp.bean;

public class MusicMenuBean {
    public String title;

    public int iconResId;

    public MusicMenuBean(String title, int iconResId) {
        this.iconResId = iconResId;
        this.title = title;
    }
}
