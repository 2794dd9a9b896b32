/*
 * Shows a list of TodayHotProduct entries as cards in a RecyclerView, followed by one footer row.
 * getItemCount adds one to the list size, getItemViewType marks list positions as type 1 and the
 * extra last position as type 2, and onCreateViewHolder inflates either the caller's card layout
 * or the footer layout. onBindViewHolder fills a card's image, name, comment and price views, or
 * sets up the footer, and reports each bound row to an optional listener. The empty flag is set by
 * the constructor, add and setNone, and is read only when the footer is bound.
 */
package com.torsarix.android.views.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torsarix.android.R;

import app.booking.model.TodayHotProduct;

import app.log.Logger2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One span instance, attached to every struck-through price text in every row.
     */
    private static final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    private ArrayList<TodayHotProduct> items;
    private Context context;
    private int layoutId;
    /**
     * Value 0 strikes through the premium price and hides the bottom premium area; any other value
     * shows that area and leaves the premium price plain.
     */
    private int priceStyle = 0;
    /**
     * True when there are no products; it only decides whether the footer shows its blank top
     * area.
     */
    private boolean empty = false;

    private ProductListAdapter.OnItemClickListener itemClickListener;
    private ProductListAdapter.OnShowViewTypeListener showTypeListener;

    public interface OnItemClickListener {

        /**
         * position is the adapter position captured when the card was last bound, and item is the
         * product bound with it.
         */
        void onItemClicked(CardView cv, int position, TodayHotProduct item);

    }

    public interface OnShowViewTypeListener {

        /**
         * type is 1 for a product row and 2 for the footer row.
         */
        void onShowType(int type, int position);

    }

    /**
     * Looks up the card's views once per inflated layout; binding uses them without null checks,
     * so the layout given as layoutId must define every one of these ids.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public CardView cv_card_view;

        public ImageView iv_product_contents_soldout;

        public ImageView iv_product_top_image;

        public TextView tv_product_top_label;

        public TextView tv_product_contents_name;

        public TextView tv_product_contents_location;

        public LinearLayout ll_product_contents_price;
        public TextView tv_product_contents_price;
        public RelativeLayout rl_product_contents_price_orig;
        public TextView tv_product_contents_price_orig;
        public TextView tv_product_contents_price_rate;
        public TextView tv_product_contents_price_rate_per;

        public RelativeLayout rl_product_contents_price_premium;
        public TextView tv_product_contents_price_premium;
        public RelativeLayout rl_product_contents_premium_bottom;

        public ProductViewHolder(View view) {
            super(view);
            cv_card_view = (CardView) view.findViewById(R.id.cv_card_view);

            iv_product_contents_soldout = (ImageView) view.findViewById(R.id.iv_product_contents_soldout);

            iv_product_top_image = (ImageView) view.findViewById(R.id.iv_product_top_image);

            tv_product_top_label = (TextView) view.findViewById(R.id.tv_product_top_label);

            tv_product_contents_name = (TextView) view.findViewById(R.id.tv_product_contents_name);
            tv_product_contents_location = (TextView) view.findViewById(R.id.tv_product_contents_location);

            ll_product_contents_price = (LinearLayout) view.findViewById(R.id.ll_product_contents_price);
            tv_product_contents_price = (TextView) view.findViewById(R.id.tv_product_contents_price);

            rl_product_contents_price_orig = (RelativeLayout) view.findViewById(R.id.rl_product_contents_price_orig);
            tv_product_contents_price_orig = (TextView) view.findViewById(R.id.tv_product_contents_price_orig);

            tv_product_contents_price_rate = (TextView) view.findViewById(R.id.tv_product_contents_price_rate);
            tv_product_contents_price_rate_per = (TextView) view.findViewById(R.id.tv_product_contents_price_rate_per);

            rl_product_contents_price_premium = (RelativeLayout) view.findViewById(R.id.rl_product_contents_price_premium);
            tv_product_contents_price_premium = (TextView) view.findViewById(R.id.tv_product_contents_price_premium);
            rl_product_contents_premium_bottom = (RelativeLayout) view.findViewById(R.id.rl_product_contents_premium_bottom);


        }
    }

    /**
     * Footer views; the blank top area is shown only while the adapter is empty.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_card_view_footer;
        public RelativeLayout rl_card_view_footer_blank_top;

        public FooterViewHolder(View view) {
            super(view);
            rl_card_view_footer = (RelativeLayout) view.findViewById(R.id.rl_card_view_footer);
            rl_card_view_footer_blank_top = (RelativeLayout) view.findViewById(R.id.rl_card_view_footer_blank_top);

        }
    }

    /**
     * The list is kept as the adapter's own backing list, so add and setNone change the caller's
     * list too; it must be non-null because isEmpty is called on it.
     */
    public ProductListAdapter(Context context, int priceStyle, ArrayList<TodayHotProduct> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.empty = items.isEmpty() ? true : false;
        this.priceStyle = priceStyle;
    }

    /**
     * Appends to the backing list and clears the empty flag even when the argument is empty, then
     * rebinds every row including the footer.
     */
    public void add(ArrayList<TodayHotProduct> items) {
        this.items.addAll(items);
        this.empty = false;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so with no products the list still shows one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 return 1 (product) and position 3 returns 2 (footer).
        return position >= items.size() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The branch is chosen by holder class, which matches the view type because
        // onCreateViewHolder builds a ProductViewHolder only for type 1.
        if (holder instanceof ProductViewHolder) {
            if (showTypeListener != null) {
                // Fires on every bind, so a row scrolled out and back in is reported again.
                showTypeListener.onShowType(1, position);
            }

            final TodayHotProduct item = items.get(position);
            Logger2.error("----------------------------------------------");
            Logger2.error("position:" + position);
            Logger2.error("product_name:" + item.product_name);
            Logger2.error("pcode:" + item.pcode);

            final ProductViewHolder viewHolder = (ProductViewHolder) holder;

            // Shows the placeholder until main_image loads, and keeps the downloaded data and the
            // resized result in Glide's disk cache.
            Glide.with(context)
                    .load(item.main_image)
                    .placeholder(R.drawable.product_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.iv_product_top_image);

            // The listener is replaced on each bind, so a recycled card reports the item and
            // position of its latest bind.
            viewHolder.cv_card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.error("cv_card_view:");
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(viewHolder.cv_card_view, position, item);
                    }
                }
            });

            viewHolder.tv_product_contents_name.setText(item.product_name);
            viewHolder.tv_product_contents_location.setText(item.comment);

            // Only "Y", in any letter case, counts as sold out; a null or any other value shows
            // the price block.
            if ("Y".equalsIgnoreCase(item.is_soldout)) { /* sold out */
                viewHolder.iv_product_contents_soldout.setVisibility(View.VISIBLE);
                viewHolder.ll_product_contents_price.setVisibility(View.GONE);
            } else {
                viewHolder.iv_product_contents_soldout.setVisibility(View.GONE);
                viewHolder.ll_product_contents_price.setVisibility(View.VISIBLE);

                viewHolder.tv_product_contents_price.setText(item.n_price);

                // Both branches set the bottom area's visibility because holders are recycled and
                // would otherwise keep the previous row's state.
                if (priceStyle == 0) {
                    viewHolder.rl_product_contents_premium_bottom.setVisibility(View.GONE);
                    /* premium price */
                    viewHolder.tv_product_contents_price_premium.setText(item.p_price, TextView.BufferType.SPANNABLE);
                    // Setting the text as SPANNABLE makes getText return a Spannable, so this cast
                    // holds; the span covers all of p_price, which must be non-null here.
                    Spannable spannable = (Spannable) viewHolder.tv_product_contents_price_premium.getText();
                    spannable.setSpan(strikethroughSpan, 0, item.p_price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    viewHolder.rl_product_contents_premium_bottom.setVisibility(View.VISIBLE);
                    /* premium price */
                    viewHolder.tv_product_contents_price_premium.setText(item.p_price);
                }


                // A null or empty pubPrice hides the original price group; the discount-rate views
                // are then left as they were.
                if (TextUtils.isEmpty(item.pubPrice)) {
                    viewHolder.rl_product_contents_price_orig.setVisibility(View.GONE);
                } else {
                    viewHolder.rl_product_contents_price_orig.setVisibility(View.VISIBLE);
                    viewHolder.tv_product_contents_price_orig.setText(item.pubPrice, TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) viewHolder.tv_product_contents_price_orig.getText();
                    spannable.setSpan(strikethroughSpan, 0, item.pubPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The discount rate is checked only when an original price exists; a null or
                    // empty dis_rate hides both the rate and its percent sign.
                    if (TextUtils.isEmpty(item.dis_rate)) {
                        viewHolder.tv_product_contents_price_rate.setVisibility(View.GONE);
                        viewHolder.tv_product_contents_price_rate_per.setVisibility(View.GONE);
                    } else {
                        viewHolder.tv_product_contents_price_rate.setVisibility(View.VISIBLE);
                        viewHolder.tv_product_contents_price_rate_per.setVisibility(View.VISIBLE);

                        viewHolder.tv_product_contents_price_rate.setText(item.dis_rate);
                    }
                }
            }


        } else {
            if (showTypeListener != null) {
                showTypeListener.onShowType(2, position);
            }

            // The blank top area is shown only when empty is true, so a footer with no products
            // above it gets extra space.
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            if (empty) {
                viewHolder.rl_card_view_footer_blank_top.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rl_card_view_footer_blank_top.setVisibility(View.GONE);
            }

            viewHolder.rl_card_view_footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a fixed web address with whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.setData(Uri.parse("http://goo.gl/RV0MiP"));
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the value from getItemViewType: 1 inflates the caller's card layout, any other
        // value inflates the footer layout.
        if (i == 1) {
            View v = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
            return new ProductViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_card_view_footer, viewGroup, false);
            return new FooterViewHolder(v);
        }
    }

    /**
     * Clears the backing list and marks the adapter empty without notifying RecyclerView, so the
     * caller must trigger a refresh for the change to show.
     */
    public void setNone() {
        this.items.clear();
        this.empty = true;
    }

    /**
     * A null listener turns off click reports, since the click handler checks for null.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null listener turns off bind reports, since onBindViewHolder checks for null.
     */
    public void setOnShowViewTypeListener(OnShowViewTypeListener listener) {
        this.showTypeListener = listener;
    }

}
