/*
 * Shows CartItem lines in the item_detail_purchase row: title, stay dates, night count, quantity
 * and line total. The close, minus and plus controls never change the item themselves. Each one
 * reports a mode code, the item and its position to the registered OnCountChangeListener. The
 * listener's owner applies the change and refreshes the rows through setItems or addItem.
 */
package com.torsarix.android.views.detail.purchase;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarix.android.libkevin.widget.adapter.ViewHolderAdapter;
import com.torsarix.android.views.detail.model.CartItem;

import app.codec.DateUtil;
import app.codec.StringUtils;
import app.log.Logger2;
import app.util.CalendarDate;

import java.util.ArrayList;

public class PurchaseAdapter extends ViewHolderAdapter<PurchaseAdapter.ViewHolder, CartItem> {

	public class ViewHolder {
		public ImageView iv_item_detail_purchase_close;
		public ImageView iv_item_detail_purchase_minus;
		public ImageView iv_item_detail_purchase_pluse;
		public TextView tv_item_detail_purchase_count;
		public TextView tv_item_detail_purchase_date;
		public TextView tv_item_detail_purchase_sleep;
		public TextView tv_item_detail_purchase_title;
		public TextView tv_item_detail_purchase_total_price;
	}

	private Context context;

	public interface OnCountChangeListener {
		public void onChange(View view, int mode, CartItem cartItem, int position);
		// 0: +, 1 -, 2: delete
	}

	/**
	 * Null until setCountChangeListener is called, and every click handler checks for null. Until
	 * then, clicks do nothing except the plus button's limit toast.
	 */
	private OnCountChangeListener listener;
	
	public PurchaseAdapter(Context context, ArrayList<CartItem> items) {
		super(context, items);
		this.context = context;
	}

	/**
	 * Adds the item through the base adapter, then calls notifyDataSetChanged so the new row is
	 * drawn.
	 */
	public void addItem(CartItem item) {
		super.add(item);
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder createHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.iv_item_detail_purchase_close =
				(ImageView) view.findViewById(com.torsarix.android.R.id.iv_item_detail_purchase_close);
		holder.tv_item_detail_purchase_date =
				(TextView) view.findViewById(com.torsarix.android.R.id.tv_item_detail_purchase_date);
		holder.tv_item_detail_purchase_sleep =
				(TextView) view.findViewById(com.torsarix.android.R.id.tv_item_detail_purchase_sleep);
		holder.tv_item_detail_purchase_title =
				(TextView) view.findViewById(com.torsarix.android.R.id.tv_item_detail_purchase_title);
		holder.iv_item_detail_purchase_minus =
				(ImageView) view.findViewById(com.torsarix.android.R.id.iv_item_detail_purchase_minus);
		holder.iv_item_detail_purchase_pluse =
				(ImageView) view.findViewById(com.torsarix.android.R.id.iv_item_detail_purchase_pluse);
		holder.tv_item_detail_purchase_count =
				(TextView) view.findViewById(com.torsarix.android.R.id.tv_item_detail_purchase_count);
		holder.tv_item_detail_purchase_total_price =
				(TextView) view.findViewById(com.torsarix.android.R.id.tv_item_detail_purchase_total_price);
		return holder;
	}

	@Override
	protected void bindView(ViewHolder holder, final CartItem item, final int position, ViewGroup parent) {
		// Listeners are set again on every bind because a row view may be reused for another item;
		// each handler captures this call's item and position.
		holder.iv_item_detail_purchase_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null)
					listener.onChange(view, 2, item, position);
			}
		});

		holder.tv_item_detail_purchase_title.setText(item.title);
		Logger2.error("item.dataType:" + item.dataType);
		if (item.dataType == CartItem.TYPE_ROOM) {
			// A room shows a check-in to check-out range when either date is set. Failing that it
			// shows a single future_date, and otherwise no date line. Add-ons never show a date
			// line.
			if (!TextUtils.isEmpty(item.room.check_in) || !TextUtils.isEmpty(item.room.check_out)) {
				holder.tv_item_detail_purchase_date.setVisibility(View.VISIBLE);
				String check_in = DateUtil.getDate("yyyy.MM.dd", "yyyy-MM-dd", item.room.check_in);
				String check_out = DateUtil.getDate("yyyy.MM.dd", "yyyy-MM-dd", item.room.check_out);
				holder.tv_item_detail_purchase_date.setText(check_in + " ~ " + check_out);
			} else if (!TextUtils.isEmpty(item.room.future_date)) {
				holder.tv_item_detail_purchase_date.setVisibility(View.VISIBLE);
				CalendarDate cd = new CalendarDate("yyyy-MM-dd", item.room.future_date);
				holder.tv_item_detail_purchase_date.setText(cd.toString("yyyy.MM.dd(E)"));
			} else {
				holder.tv_item_detail_purchase_date.setVisibility(View.GONE);
			}
		} else { // CartItem.TYPE_ROOM_ADD
			holder.tv_item_detail_purchase_date.setVisibility(View.GONE);
		}

		// add-on items carry no room
		if (item.room != null) {
			Logger2.error("item.stay_days:" + item.room.stay_days);
		}
		// The night label needs a room with nonzero stay_days and both dates set, so stay_days 2
		// shows "2 박". The dataType test comes first, so items built from an AddOnInfo, whose room
		// is null, never reach item.room.
		if (item.dataType == CartItem.TYPE_ROOM
				&& item.room.stay_days != 0
				&& !TextUtils.isEmpty(item.room.check_in)
				&& !TextUtils.isEmpty(item.room.check_out)) {
			holder.tv_item_detail_purchase_sleep.setVisibility(View.VISIBLE);
			holder.tv_item_detail_purchase_sleep.setText(item.room.stay_days + " 박");
		} else {
			holder.tv_item_detail_purchase_sleep.setVisibility(View.GONE);
		}
		holder.tv_item_detail_purchase_count.setText(""+item.count);
		// Shows the line total (price times count), not the unit price, with the won suffix after
		// the StringUtils.toNumFormat text.
		holder.tv_item_detail_purchase_total_price.setText(StringUtils.toNumFormat(item.totalPrice)+" 원");

		holder.iv_item_detail_purchase_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Minus is ignored at count 1, so the listener never gets a request that would
				// take the count below 1; removal goes through the close button.
				if (item.count > 1 && listener != null)
					listener.onChange(view, 1, item, position);
			}
		});
		holder.iv_item_detail_purchase_pluse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Plus is reported only while count is below maxCount. At the limit a short toast
				// is shown instead, and the same happens on every press when maxCount is 0. For
				// example, count 3 with maxCount 3 shows the toast.
				if (item.count < item.maxCount) {
					if (listener != null)
						listener.onChange(view, 0, item, position);
				} else {
					Toast.makeText(context, "더 이상 추가할 수 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public int getInflateLayoutResource() {
		return com.torsarix.android.R.layout.item_detail_purchase;
	}

	public void setCountChangeListener(OnCountChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the base adapter's data through its set method and redraws all rows.
	 */
	public void setItems(ArrayList<CartItem> items) {
		super.set(items);
		notifyDataSetChanged();
	}

}
