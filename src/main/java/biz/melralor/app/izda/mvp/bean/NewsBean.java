/*
 * Serializable news article fields: ids, category name, title, thumb, copyfrom, source, inputtime
 * and content.
 */
package biz.melralor.app.izda.mvp.bean;

import java.io.Serializable;

public class NewsBean implements Serializable {
    public String id;
    public String catid;
    public String catname;
    public String title;
    public String thumb;
    public String copyfrom;
    public String source;
    public String inputtime;
    public String content;
}
