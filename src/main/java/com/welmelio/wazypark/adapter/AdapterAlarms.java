/*
 * Turns a list of Alarm objects into list rows that show the alarm name, its days and a
 * zero-padded HH:MM time. getView inflates row_alarms only for new views, caches the child views
 * in a Holder stored as the row tag, and then fills them from the item at that position. The
 * delete button carries its row position as a tag and passes clicks on to the hosting
 * GpsParkingActivity, so this adapter must be created with that activity as its context. addItem
 * appends an alarm and redraws the list.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.GpsParkingActivity;
import com.welmelio.wazypark.model.Alarm;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AdapterAlarms extends AbstractAdapter<Alarm> {
    /**
     * Own reference to the list, read by getItemAt and extended by addItem; it may be null.
     */
    private List<Alarm> mItems;
    /**
     * Kept for Common.getDays and for the cast to GpsParkingActivity in the delete click handler.
     */
    private Context mContext;

    public AdapterAlarms(Context context, List<Alarm> items) {
        super(context, items);
        mItems = items;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Alarm item = getItemAt(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_alarms, null);
            holder.name = (TextView) convertView.findViewById(R.id.alarm_name);
            holder.hour = (TextView) convertView.findViewById(R.id.alarm_time);
            holder.erase = (ImageButton) convertView.findViewById(R.id.alarm_delete);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A null list makes item null, so a recycled row keeps whatever it showed before.
        if (item != null) {
            holder.name.setText(item.getName());
            // Hour and minute are each padded to two digits, e.g. 7:05 in the morning becomes
            // "07:05" and 18:30 stays "18:30".
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(item.getDateInMillis());
            String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
            if (c.get(Calendar.HOUR_OF_DAY) < 10) {
                hour = "0" + c.get(Calendar.HOUR_OF_DAY);
            }
            String min = String.valueOf(c.get(Calendar.MINUTE));
            if (c.get(Calendar.MINUTE) < 10) {
                min = "0" + c.get(Calendar.MINUTE);
            }
            String time = hour + ":" + min;
            String days = Common.getDays(item.getDays(), mContext);
            holder.hour.setText(days + " " + time);
            // The position tag lets the activity's onClick tell which alarm's delete button was
            // pressed.
            holder.erase.setTag(position);
            holder.erase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GpsParkingActivity) mContext).onClick(v);
                }
            });
        }
        return convertView;
    }

    private Alarm getItemAt(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    class Holder {
        TextView name;
        TextView hour;
        ImageButton erase;
    }

    @Override
    public void addItem(Alarm item) {

        // Creates the list on the first add when the adapter was built with a null list.
        if (mItems == null) mItems = new ArrayList<>();
        mItems.add(item);
        notifyDataSetChanged();
    }
}
