/*
 * Shows recommended products as ViewPager pages, making one page per position and keeping it in
 * pages and in the container, since destroyItem removes nothing. Each time the pager instantiates
 * a position, the page is bound again with image, class stars, review, discount and price from
 * items. Tapping a page sends a LocationDetailRequest built from that product through
 * RequestDispatcher. When the reply arrives with errorNo 1, DetailActivity opens for service type
 * "ST" and WorldDetailActivity for any other type.
 */
package com.torsarix.android.views.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsarix.android.R;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.detail.WorldDetailActivity;

import app.api.request.LocationDetailRequest;
import app.data.request.SearchRequest;
import app.data.response.DetailResponse;
import app.booking.model.ProductSummary;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

import java.util.ArrayList;

public class RecommendPagerAdapter extends PagerAdapter {
	
	public interface OnArrowClickListener {
		public void onClicked(int position);
	}
	
	/**
	 * Read by index both when binding and when a page is tapped, so it must hold at least getCount
	 * entries for as long as the pager uses it.
	 */
	private ArrayList<ProductSummary> items = null;
	private Context context;
	/**
	 * One instance is reused to strike through the original price on every page.
	 */
	private static final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
	private OnArrowClickListener arrowClickListener;
	/**
	 * The page made for each position. The pager's child order follows the order pages were made
	 * in, not their positions.
	 */
	private final SparseArray<View> pages = new SparseArray<>();
	
	public RecommendPagerAdapter(Context context, ArrayList<ProductSummary>	items) {
		this.context	= context;
		this.items		= items;
	}

	/**
	 * Left empty so pages stay attached; instantiateItem can then return the cached view for a
	 * position without adding it again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Looks up the page's views once; it is stored as the page's tag and fetched again when the
	 * page is reused.
	 */
	private class ItemViewHolder {
    	public ImageView iv_item_recommend_image;
    	public RelativeLayout rl_item_recommend_class;
   	 	public ImageView iv_item_recomment_star_0, iv_item_recomment_star_1,
		iv_item_recomment_star_2, iv_item_recomment_star_3,
		iv_item_recomment_star_4;
    	public TextView tv_item_recommend_class, tv_item_recommend_title;
    	public ImageView iv_item_recommend_title_booking;
    	public TextView tv_item_recommend_position;
    	public RelativeLayout rl_item_recommend_price_discount;
    	public TextView tv_item_recommend_price_discount;
    	public TextView tv_item_recommend_price_discount_orig;
    	public TextView tv_item_recommend_price;
    	public TextView tv_item_recommend_distance;
    	
    	public RelativeLayout rl_item_recommend_review;
    	public TextView tv_item_recommend_review_score;
    	public TextView tv_item_recommend_review_text;
    	
    	public ItemViewHolder(View convertView) {
    		iv_item_recommend_image 	= (ImageView) convertView.findViewById(R.id.iv_item_recommend_image);
	        rl_item_recommend_class		= (RelativeLayout) convertView.findViewById(R.id.rl_item_recommend_class);
			iv_item_recomment_star_0 	= (ImageView) convertView.findViewById(R.id.iv_item_recomment_star_0);
			iv_item_recomment_star_1 	= (ImageView) convertView.findViewById(R.id.iv_item_recomment_star_1);
			iv_item_recomment_star_2 	= (ImageView) convertView.findViewById(R.id.iv_item_recomment_star_2);
			iv_item_recomment_star_3 	= (ImageView) convertView.findViewById(R.id.iv_item_recomment_star_3);
			iv_item_recomment_star_4 	= (ImageView) convertView.findViewById(R.id.iv_item_recomment_star_4);
	        tv_item_recommend_class 			= (TextView) convertView.findViewById(R.id.tv_item_recommend_class);
	        iv_item_recommend_title_booking 	= (ImageView) convertView.findViewById(R.id.iv_item_recommend_title_booking);
	        tv_item_recommend_title 			= (TextView) convertView.findViewById(R.id.tv_item_recommend_title);
	        tv_item_recommend_position 			= (TextView) convertView.findViewById(R.id.tv_item_recommend_position);
	        rl_item_recommend_price_discount 	= (RelativeLayout) convertView.findViewById(R.id.rl_item_recommend_price_discount);
	        tv_item_recommend_review_score		= (TextView) convertView.findViewById(R.id.tv_item_recommend_review_score);
	        tv_item_recommend_review_text		= (TextView) convertView.findViewById(R.id.tv_item_recommend_review_text);
	        
	        rl_item_recommend_review			= (RelativeLayout) convertView.findViewById(R.id.rl_item_recommend_review);
	        tv_item_recommend_price_discount 		= (TextView) convertView.findViewById(R.id.tv_item_recommend_price_discount);
	        tv_item_recommend_price_discount_orig 	= (TextView) convertView.findViewById(R.id.tv_item_recommend_price_discount_orig);
	        tv_item_recommend_price 				= (TextView) convertView.findViewById(R.id.tv_item_recommend_price);
	        tv_item_recommend_distance				= (TextView) convertView.findViewById(R.id.tv_item_recommend_distance);
    	}
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A page already made for this position is reused along with its holder from the tag.
		// Otherwise a page is inflated, tagged, given a click listener and added.
		View convertView	= pages.get(position);
		// Set in both branches below: freshly built for a new page, or read from the tag of a
		// cached one.
		ItemViewHolder itemViewHolder 	= null;
		if (convertView==null) {
			// Inflated with no parent; the view gets its layout params when addView attaches it to
			// the container.
			convertView 	= LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
			itemViewHolder 	= new ItemViewHolder(convertView);
			convertView.setTag(itemViewHolder);
			pages.put(position, convertView);
			container.addView(convertView);
			
			// The listener captures position and reads items at tap time, so it uses whatever
			// product is at that index when the page is tapped.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final ProductSummary	item	= items.get(position);
					
					// Only errorNo 1 leads to a screen; any other result does nothing.
					LocationDetailRequest network	= new LocationDetailRequest(new ResponseListener() {
						@Override
						public void onNetworkFinished(NetworkTask task, int errorNo, Object responses) {
						    if (errorNo == 1) {
						        DetailResponse detailResponse = (DetailResponse) responses;
						        Intent merchantIntent;

						        // Case-sensitive match; the ST branch passes the app link and
						        // service type, and the other branch passes getParameter() and the
						        // app link.
						        if ("ST".equals(detailResponse.location_based_detail.service_type)) {
						        	merchantIntent = new Intent(context, DetailActivity.class);
						        	// Needed because context may not be an Activity, and starting
						        	// an activity from a non-Activity context requires a new task.
						        	merchantIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						            merchantIntent.putExtra("INTENT_URL", detailResponse.location_based_detail.app_link);
						            merchantIntent.putExtra("INTENT_SERVICE_TYPE", detailResponse.location_based_detail.service_type);
						            
						        } else {
							        merchantIntent = new Intent(context, WorldDetailActivity.class);
						        	merchantIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						            merchantIntent.putExtra("INTENT_PARAMS", detailResponse.location_based_detail.getParameter());
						            merchantIntent.putExtra("INTENT_URL", detailResponse.location_based_detail.app_link);
						        }
						        context.startActivity(merchantIntent);

						    }
						}
					});
					
					
					
					Logger2.e("product_name:"+item.product_name);
					Logger2.e("pcode:"+item.pcode);
					Logger2.e("id:"+item.id);
					Logger2.e("service_type:"+item.service_type);
					
					// The request carries the tapped product's pcode, id and service_type, with
					// cate_code fixed at "2".
					SearchRequest sr	= new SearchRequest();
					sr.pcode						= item.pcode;
					sr.cate_code					= "2";
					sr.id							= item.id;
				    sr.service_type					= item.service_type;
				    
				    network.setData(sr);
				    // Queued, not run inline; onNetworkFinished above runs once the dispatcher
				    // finishes it.
				    RequestDispatcher.getInstance().add(network);
				}
			});
		} else {
			// Cached page: the holder saved as its tag when it was built is used again.
			itemViewHolder	= (ItemViewHolder) convertView.getTag();
		}
		
		// Binding runs for new and cached pages alike, so a changed item shows up when the pager
		// instantiates its position again.
		final ProductSummary product	= items.get(position);
		// Shows img_default until the image loads; DiskCacheStrategy.ALL keeps both source and
		// resized images on disk.
		Glide.with(context).load(product.main_image).placeholder(R.drawable.img_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(itemViewHolder.iv_item_recommend_image);

		Logger2.e("service_type:"+product.service_type);
		if ("BK".equalsIgnoreCase(product.service_type)) {
			itemViewHolder.rl_item_recommend_class.setVisibility(View.VISIBLE);
			
			// Parsed only for BK products; a null or non-numeric booking_class throws
			// NumberFormatException here.
			int				score	= Integer.parseInt(product.booking_class);
			// All five stars are reset first, because a cached page may still show stars filled
			// for an earlier binding.
			itemViewHolder.iv_item_recomment_star_4.setImageResource(R.drawable.ic_icon_recomment_star_default);
			itemViewHolder.iv_item_recomment_star_3.setImageResource(R.drawable.ic_icon_recomment_star_default);
			itemViewHolder.iv_item_recomment_star_2.setImageResource(R.drawable.ic_icon_recomment_star_default);
			itemViewHolder.iv_item_recomment_star_1.setImageResource(R.drawable.ic_icon_recomment_star_default);
			itemViewHolder.iv_item_recomment_star_0.setImageResource(R.drawable.ic_icon_recomment_star_default);
			// fall through to fill one star per class level
			switch (score) {
			// Entry point sets how many stars fill: score 3 enters case 3 and falls through to
			// fill star_2, star_1 and star_0, leaving star_3 and star_4 default; a score outside 1
			// to 5 fills none.
			case 5:
				itemViewHolder.iv_item_recomment_star_4.setImageResource(R.drawable.ic_icon_recomment_star);
			case 4:
				itemViewHolder.iv_item_recomment_star_3.setImageResource(R.drawable.ic_icon_recomment_star);
			case 3:
				itemViewHolder.iv_item_recomment_star_2.setImageResource(R.drawable.ic_icon_recomment_star);
			case 2:
				itemViewHolder.iv_item_recomment_star_1.setImageResource(R.drawable.ic_icon_recomment_star);
			case 1:
				itemViewHolder.iv_item_recomment_star_0.setImageResource(R.drawable.ic_icon_recomment_star);
			default:
				break;
			}
			itemViewHolder.tv_item_recommend_class.setText(product.booking_class+"성급");
			itemViewHolder.iv_item_recommend_title_booking.setVisibility(View.VISIBLE);
			
			itemViewHolder.rl_item_recommend_review.setVisibility(View.VISIBLE);
			itemViewHolder.tv_item_recommend_review_score.setText(product.reviewScore);
		    itemViewHolder.tv_item_recommend_review_text.setText(" ("+product.reviewScoreText+")");
		    
		} else {
			// Non-BK products hide the class row, booking badge and review row that a BK binding
			// may have shown.
			itemViewHolder.rl_item_recommend_class.setVisibility(View.GONE);
			itemViewHolder.iv_item_recommend_title_booking.setVisibility(View.GONE);
			itemViewHolder.rl_item_recommend_review.setVisibility(View.GONE);
		}
		itemViewHolder.tv_item_recommend_title.setText(product.product_name);
		itemViewHolder.tv_item_recommend_position.setText(product.address);
		// The discount row shows only when both dis_rate and pubPrice are non-empty;
		// TextUtils.isEmpty also treats null as empty.
		if (TextUtils.isEmpty(product.dis_rate) || TextUtils.isEmpty(product.pubPrice)) {
			itemViewHolder.rl_item_recommend_price_discount.setVisibility(View.GONE);
		} else {
			itemViewHolder.rl_item_recommend_price_discount.setVisibility(View.VISIBLE);
			itemViewHolder.tv_item_recommend_price_discount.setText(product.dis_rate);

			itemViewHolder.tv_item_recommend_price_discount_orig.setText(product.pubPrice);

			// Setting the text again with BufferType.SPANNABLE makes getText return a Spannable,
			// which the cast on the next line relies on.
			itemViewHolder.tv_item_recommend_price_discount_orig.setText(product.pubPrice, TextView.BufferType.SPANNABLE);
			Spannable span = (Spannable) itemViewHolder.tv_item_recommend_price_discount_orig.getText();
			// The span covers the whole original price: for "50,000" it runs from 0 to 6.
			span.setSpan(strikethroughSpan, 0, product.pubPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		itemViewHolder.tv_item_recommend_price.setText(product.price);

		itemViewHolder.tv_item_recommend_distance.setText(product.location);
		
		// The page view itself is the key object, so the identity check in isViewFromObject
		// matches it.
		return convertView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	/**
	 * Arrow Click
	 */
	public void setOnArrowClickListener(OnArrowClickListener arrowClickListener) {
		this.arrowClickListener = arrowClickListener;
	}
}
