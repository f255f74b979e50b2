/*
 * Shows sectors in a spinner by name: the closed view and the drop-down both go through row, which
 * inflates the given layout or, when the resource is 0, the platform spinner item or drop-down
 * item layout, and then writes the sector name into android.R.id.text1.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmelio.wazypark.model.Sector;

import java.util.ArrayList;

/**
 * Spinner adapter for the offer sectors. Rows show the sector name; a resource of 0 uses the
 * platform spinner rows.
 */
public class AdapterSectorsOportunista extends ArrayAdapter<Sector> {

    private int mResource;

    public AdapterSectorsOportunista(Context context, int resource, ArrayList<Sector> items) {
        super(context, resource, items);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent, mResource != 0 ? mResource : android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent, mResource != 0 ? mResource : android.R.layout.simple_spinner_dropdown_item);
    }

    private View row(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
