/*
 * One suggestion entry: an integer id with its word.
 */
package biz.melralor.app.izda.mvp.bean;

public class PromptBean {
    public int id;
    public String word;
}
