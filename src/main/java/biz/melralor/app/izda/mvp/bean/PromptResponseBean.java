/*
 * A list of PromptBean docs with start and numFound integers.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class PromptResponseBean {
    public List<PromptBean> docs;
    public int start;
    public int numFound;
}
