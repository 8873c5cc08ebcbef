/*
 * Holds a looked-up word, its content and a list of related words.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class DictResultBean {
    public String word;
    public String content;
    public List<String> words;
}
