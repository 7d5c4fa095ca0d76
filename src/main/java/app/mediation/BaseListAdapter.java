package app.mediation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** A list adapter of the test suite: each row is inflated once ({@link #createView}), then bound to its item. */
public abstract class BaseListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    public BaseListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public abstract View createView(LayoutInflater inflater, int position, ViewGroup parent);

    public abstract Object getItemAt(int position);

    public abstract void bindView(View view, Object item);

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createView(inflater, position, parent);
        bindView(view, getItemAt(position));
        return view;
    }
}
