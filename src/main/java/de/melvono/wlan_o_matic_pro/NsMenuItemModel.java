package de.melvono.wlan_o_matic_pro;

/**
 * One entry of the navigation drawer: a title and an icon, or a header that only has a title.
 */
public class NsMenuItemModel {

	int title;
	int iconRes;
	boolean isHeader;

	public NsMenuItemModel(int title, int iconRes) {
		this(title, iconRes, false);
	}

	NsMenuItemModel(int title, int iconRes, boolean header) {
		this.title = title;
		this.iconRes = iconRes;
		this.isHeader = header;
	}
}
