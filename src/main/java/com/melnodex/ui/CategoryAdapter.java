/*
 * Binds category items to list rows, showing each item's name and shading the rows in a banded
 * pattern. Row views are recycled through a holder stored as the view's tag, so the name view is
 * looked up only when a row is first inflated.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.data.model.CategoryItem;
import com.melnodex.ui.base.BaseListAdapter;
import com.soldaren.dj.R;

public class CategoryAdapter extends BaseListAdapter<CategoryItem> {
	private static int evenColor = Color.argb(20, 255, 255, 255);
	private static int oddColor = Color.argb(13, 255, 255, 255);

	static class CategoryItemHolder {
		TextView nameText;
	}

	public CategoryAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItemHolder itemHolder ;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item_category, parent, false);

			itemHolder = new CategoryItemHolder();
			itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(itemHolder);					
		} else {
			itemHolder = (CategoryItemHolder) convertView.getTag();
		}

		CategoryItem item = getItem(position);
		itemHolder.nameText.setText(item.name);
		
		// Positions 0, 3, 4 and 7 get evenColor, and positions 1, 2, 5 and 6 get oddColor, because
		// (position + 1) % 4 gives 1, 2, 3 and 0 for positions 0 to 3.
		if ((position + 1) % 4 < 2) {
			convertView.setBackgroundColor(evenColor);
		} else {
			convertView.setBackgroundColor(oddColor);
		}

		return convertView;
	}
}
