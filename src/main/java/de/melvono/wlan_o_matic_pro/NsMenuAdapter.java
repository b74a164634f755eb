/*
 * Feeds the navigation drawer list from NsMenuItemModel entries added through addHeader and
 * addItem. A header is an entry with the header flag set and -1 as its icon. The two view types
 * keep a recycled header row from being reused for an item and the other way round. Header
 * positions report as disabled, so they cannot be clicked.
 */
package de.melvono.wlan_o_matic_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List adapter of the navigation drawer. Headers take a list position like the items but cannot
 * be clicked.
 */
public class NsMenuAdapter extends ArrayAdapter<NsMenuItemModel> {

	public NsMenuAdapter(Context context) {
		super(context, 0);
	}

	public void addHeader(int title) {
		add(new NsMenuItemModel(title, -1, true));
	}

	public void addItem(NsMenuItemModel itemModel) {
		add(itemModel);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type numbers must stay below getViewTypeCount, which is 2.
		return getItem(position).isHeader ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isHeader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NsMenuItemModel item = getItem(position);
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					item.isHeader ? R.layout.ns_menu_row_header : R.layout.ns_menu_row, parent, false);
		}
		((TextView) view.findViewById(R.id.menurow_title)).setText(item.title);
		ImageView icon = (ImageView) view.findViewById(R.id.menurow_icon);
		// The null check skips setting an icon on a row layout that has no icon view.
		if (icon != null) icon.setImageResource(item.iconRes);
		return view;
	}
}
