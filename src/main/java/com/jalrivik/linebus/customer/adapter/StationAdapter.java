/*
 * Feeds a list view with stations from the b_2 collection passed in. For each position, getView
 * shows a formatted time, the name, a "+N" label when the "num" value is positive, and an icon
 * only on the row whose "id" equals selectedId. Rows are recycled through a ViewHolder kept as the
 * view's tag, and selectedId must be set before any row is drawn.
 */
package com.jalrivik.linebus.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.DateUtils;

import e.a.a.b_2;

public class StationAdapter extends BaseAdapter {
    private Context context;
    private b_2 items;
    /**
     * Id of the row that shows the icon. getView compares it with equals, so if it is null getView
     * throws NullPointerException.
     */
    private String selectedId;

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public StationAdapter(Context context, b_2 items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.t(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // Only a fresh view is inflated and searched for its children. A recycled view gets its
        // holder back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_station, null);
            viewHolder.timeView = convertView.findViewById(R.id.tv_time);
            viewHolder.daysView = convertView.findViewById(R.id.tv_days);
            viewHolder.nameView = convertView.findViewById(R.id.tv_name);
            viewHolder.iconView = convertView.findViewById(R.id.iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.timeView.setText(DateUtils.formatMinutes(items.t(position).A("showTime")));
        viewHolder.nameView.setText(items.t(position).I("name"));

        // For example, num 2 gives the label "+2". Zero or a negative value hides the label with
        // INVISIBLE, which keeps its space so the other columns do not shift.
        int num = items.t(position).C("num");
        if (num > 0) {
            String text = "+" + num;
            viewHolder.daysView.setText(text);
            viewHolder.daysView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.daysView.setVisibility(View.INVISIBLE);
        }
        // Every row sets the icon one way or the other, because a recycled view may still show the
        // icon from its previous row.
        if (selectedId.equals(items.t(position).I("id"))) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView timeView;
        TextView daysView;
        TextView nameView;
        ImageView iconView;
    }
}
