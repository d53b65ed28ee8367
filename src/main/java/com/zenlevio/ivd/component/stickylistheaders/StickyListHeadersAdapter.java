package com.zenlevio.ivd.component.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows fall into sections: rows next to each other with the same header id
 * share one header, shown above the first of them.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	String getHeaderId(int position);
}
