/*
 * Renders ProductItem rows for a paging adapter whose items and inflater come from PagingAdaptor;
 * drop-down rows use the same view as normal rows.
 */
package com.alvelix.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvelix.googlepay.ProductItem;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.android.network.Connection;
import com.alvelix.slauncher.data.PagingAdaptor;

public class ProductAdapter extends PagingAdaptor<ProductItem>
{

	public ProductAdapter(Context context, Connection connection, Handler handler)
	{
		super(context, connection, handler);

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View viewRow = convertView;
		// A recycled row is reused as it is, and every field is rewritten below so that nothing
		// from its previous item remains.
		if (convertView == null)
		{
			// Inflated with a null parent, so layout parameters from the layout's root are not
			// applied against a parent.
			viewRow = mInflater.inflate(R.layout.sgame_product_item, null);
		}
		ProductItem item = getItem(position);
		TextView tvName = (TextView) viewRow.findViewById(R.id.product_name);
		tvName.setText(item.productName);

		TextView tvDesc = (TextView) viewRow.findViewById(R.id.product_desc);
		tvDesc.setText(item.productDesc);

		// 0 means no image, and a recycled row's previous background is cleared.
		ImageView imgIcon = (ImageView) viewRow.findViewById(R.id.product_icon);
		if (item.productImg != 0)
		{
			imgIcon.setBackgroundResource(item.productImg);
		}
		else
			imgIcon.setBackgroundResource(0);

		return viewRow;
	}
}
