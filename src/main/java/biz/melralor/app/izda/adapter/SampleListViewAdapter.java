package biz.melralor.app.izda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows in a list of any element type, and subclasses build
 * the row views. Every change refreshes the list view.
 */
public abstract class SampleListViewAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    public List list = new ArrayList();

    public SampleListViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends the given rows. A null list adds nothing.
     */
    public void addDatas(List datas) {
        if (datas != null) {
            list.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one row. A null row is skipped, since no row view can be built from it.
     */
    public void addData(Object data) {
        if (data != null) {
            list.add(data);
        }
        notifyDataSetChanged();
    }

    public void cleanData() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
