/*
 * Feeds a RecyclerView a list of product cards followed by one fixed footer row.
 * onCreateViewHolder inflates either the caller's product layout or the footer layout, chosen by
 * view type. onBindViewHolder fills a recycled holder from the ProductInfo at that position,
 * switching card sections on service_type, the sold-out flag, the price and discount fields and
 * the numeric booking class. Clicks go out through an optional OnItemClickListener, and each bind
 * is reported to an optional OnShowViewTypeListener. The product list is shared with the caller by
 * reference, and add() appends to it and then rebinds every visible row.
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

import app.booking.model.ProductInfo;

import app.log.Logger2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * Lists recommended products followed by exactly one footer row. View type 1 is a product card and
 * 2 is the footer; getItemViewType, onCreateViewHolder and the onShowType calls all rely on these
 * two codes.
 */
public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One span instance is shared by every row this class binds and is attached to each
     * struck-through price text, rather than created per bind.
     */
    private static final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    /**
     * Held by reference, so add() also grows the list the caller passed in, and the caller's own
     * changes show up here after the next notify.
     */
    private ArrayList<ProductInfo> items;
    /**
     * Used for three things: Glide image loads, layout inflation in onCreateViewHolder, and
     * starting the footer's view intent. It is kept for the adapter's whole life.
     */
    private Context context;
    /**
     * Layout inflated for product rows. It must contain every id ProductViewHolder looks up, or
     * the matching field is null and binding it throws.
     */
    private int layoutId;

    /**
     * Read when a click happens rather than when a row is bound. A listener set after rows are
     * already on screen therefore still receives their clicks.
     */
    private MainAdapter.OnItemClickListener itemClickListener;
    /**
     * Read at the start of each bind. Rows already on screen are reported only when they are bound
     * again.
     */
    private MainAdapter.OnShowViewTypeListener showTypeListener;

    /**
     * Receives two kinds of click. A tap on the card body goes to onItemClicked. A tap on the
     * price button, which only booking-type rows show, goes to onWorldItemClicked.
     */
    public interface OnItemClickListener {

        /**
         * cv is the tapped card itself. position and item are the values captured when the row was
         * last bound.
         */
        void onItemClicked(CardView cv, int position, ProductInfo item);

        /**
         * v is the price button view that was tapped, not the card.
         */
        void onWorldItemClicked(View v, int position, ProductInfo item);

    }

    /**
     * Told which view type is being bound at a position: 1 for a product, 2 for the footer.
     */
    public interface OnShowViewTypeListener {

        /**
         * Called before any field of the row is filled, so the row still shows its previous
         * content when the listener runs.
         */
        void onShowType(int type, int position);

    }

    /**
     * Looks up the product card's child views once per inflated view, so later binds reuse them
     * instead of searching again.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * Tap target for the whole card. Its listener is replaced on every product bind.
         */
        public CardView cv_card_view;

        /**
         * Overlay shown only when is_soldout is "Y" in any letter case. It is paired with hiding
         * ll_product_contents_price.
         */
        public ImageView iv_product_contents_soldout;

        public ImageView iv_product_top_image;

        public TextView tv_product_top_promotion;

        /**
         * Top section used only for "ST" and "DDNAYO" items. It is always toggled together with
         * rl_product_contents_torsarix and opposite to the booking sections.
         */
        public RelativeLayout rl_product_top_torsarix;
        public TextView tv_product_top_torsarix_label;
        public TextView tv_product_top_torsarix_area;

        /**
         * Top section used for every other service_type, including null. It holds the class label,
         * which is hidden for classes outside 1 to 5.
         */
        public RelativeLayout rl_product_top_bookiing;
        public TextView tv_product_top_booking_class;

        public ImageView iv_product_top_smart;

        public TextView tv_product_contents_location_distance;

        /**
         * Content section paired with rl_product_top_torsarix. Both are VISIBLE or both are GONE
         * after every bind.
         */
        public RelativeLayout rl_product_contents_torsarix;
        public TextView tv_product_contents_torsarix_name;
        public TextView tv_product_contents_torsarix_location;

        /**
         * Content section paired with rl_product_top_bookiing. Its name, location, score and grade
         * texts are only written when this section is shown.
         */
        public RelativeLayout rl_product_contents_booking;
        public TextView tv_product_contents_booking_name;
        public TextView tv_product_contents_booking_location;
        public TextView tv_product_contents_booking_score;
        public TextView tv_product_contents_booking_grade;

        /**
         * Five star slots. Each bind hides all five and then shows the first N, where N is the
         * parsed booking_class.
         */
        public ImageView iv_product_contents_booking_star_1;
        public ImageView iv_product_contents_booking_star_2;
        public ImageView iv_product_contents_booking_star_3;
        public ImageView iv_product_contents_booking_star_4;
        public ImageView iv_product_contents_booking_star_5;

        /**
         * Whole price block. Hiding it on sold-out rows also hides the original price, the rate
         * and the tax note inside it.
         */
        public LinearLayout ll_product_contents_price;
        public TextView tv_product_contents_price;
        /**
         * Group for the struck-through original price. It is shown only when pubPrice is
         * non-empty.
         */
        public RelativeLayout rl_product_contents_price_orig;
        public TextView tv_product_contents_price_orig;
        public TextView tv_product_contents_price_rate;
        public TextView tv_product_contents_price_rate_per;

        /**
         * Price button. It is shown only for booking-type rows and reports through
         * onWorldItemClicked.
         */
        public TextView tv_product_contents_price_button;

        /**
         * Tax note. It is shown only for "ST" and "DDNAYO" rows, opposite to the price button.
         */
        public TextView tv_product_contents_price_tax;

        /**
         * Each lookup is cast to the type it is used as. If the layout holds a view of another
         * type under one of these ids, construction throws ClassCastException.
         */
        public ProductViewHolder(View view) {
            super(view);
            cv_card_view = (CardView) view.findViewById(R.id.cv_card_view);

            iv_product_contents_soldout = (ImageView) view.findViewById(R.id.iv_product_contents_soldout);

            iv_product_top_image = (ImageView) view.findViewById(R.id.iv_product_top_image);

            tv_product_top_promotion = (TextView) view.findViewById(R.id.tv_product_top_promotion);

            rl_product_top_torsarix = (RelativeLayout) view.findViewById(R.id.rl_product_top_torsarix);
            tv_product_top_torsarix_label = (TextView) view.findViewById(R.id.tv_product_top_torsarix_label);
            tv_product_top_torsarix_area = (TextView) view.findViewById(R.id.tv_product_top_torsarix_area);

            rl_product_top_bookiing = (RelativeLayout) view.findViewById(R.id.rl_product_top_bookiing);
            tv_product_top_booking_class = (TextView) view.findViewById(R.id.tv_product_top_booking_class);

            iv_product_top_smart = (ImageView) view.findViewById(R.id.iv_product_top_smart);

            tv_product_contents_location_distance = (TextView) view.findViewById(R.id.tv_product_contents_location_distance);

            rl_product_contents_torsarix = (RelativeLayout) view.findViewById(R.id.rl_product_contents_torsarix);
            tv_product_contents_torsarix_name = (TextView) view.findViewById(R.id.tv_product_contents_torsarix_name);
            tv_product_contents_torsarix_location = (TextView) view.findViewById(R.id.tv_product_contents_torsarix_location);

            rl_product_contents_booking = (RelativeLayout) view.findViewById(R.id.rl_product_contents_booking);
            tv_product_contents_booking_name = (TextView) view.findViewById(R.id.tv_product_contents_booking_name);
            tv_product_contents_booking_location = (TextView) view.findViewById(R.id.tv_product_contents_booking_location);
            tv_product_contents_booking_score = (TextView) view.findViewById(R.id.tv_product_contents_booking_score);
            tv_product_contents_booking_grade = (TextView) view.findViewById(R.id.tv_product_contents_booking_grade);

            iv_product_contents_booking_star_1 = (ImageView) view.findViewById(R.id.iv_product_contents_booking_star_1);
            iv_product_contents_booking_star_2 = (ImageView) view.findViewById(R.id.iv_product_contents_booking_star_2);
            iv_product_contents_booking_star_3 = (ImageView) view.findViewById(R.id.iv_product_contents_booking_star_3);
            iv_product_contents_booking_star_4 = (ImageView) view.findViewById(R.id.iv_product_contents_booking_star_4);
            iv_product_contents_booking_star_5 = (ImageView) view.findViewById(R.id.iv_product_contents_booking_star_5);

            ll_product_contents_price = (LinearLayout) view.findViewById(R.id.ll_product_contents_price);
            tv_product_contents_price = (TextView) view.findViewById(R.id.tv_product_contents_price);
            rl_product_contents_price_orig = (RelativeLayout) view.findViewById(R.id.rl_product_contents_price_orig);
            tv_product_contents_price_orig = (TextView) view.findViewById(R.id.tv_product_contents_price_orig);
            tv_product_contents_price_rate = (TextView) view.findViewById(R.id.tv_product_contents_price_rate);
            tv_product_contents_price_rate_per = (TextView) view.findViewById(R.id.tv_product_contents_price_rate_per);

            tv_product_contents_price_button = (TextView) view.findViewById(R.id.tv_product_contents_price_button);

            tv_product_contents_price_tax = (TextView) view.findViewById(R.id.tv_product_contents_price_tax);
        }
    }

    /**
     * Footer row whose single clickable area opens an external page.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Click area of the footer. Its listener is set again on every footer bind.
         */
        public RelativeLayout rl_card_view_footer;

        public FooterViewHolder(View view) {
            super(view);
            // The footer layout must contain this id. Otherwise the field is null and the footer
            // bind throws when it sets the listener.
            rl_card_view_footer = (RelativeLayout) view.findViewById(R.id.rl_card_view_footer);

        }
    }

    /**
     * items must not be null, because getItemCount and getItemViewType call size() on it before
     * any bind. An empty list is fine and shows only the footer.
     */
    public MainAdapter(Context context, ArrayList<ProductInfo> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * Appends and redraws the whole list, and the footer moves to the new end. An empty argument
     * still triggers a full refresh.
     */
    public void add(ArrayList<ProductInfo> items) {
        // A null argument throws before any refresh. The caller's original list grows too, since
        // both refer to the same ArrayList.
        this.items.addAll(items);
        // This rebinds every visible row, so onShowType fires again for each of them. Click
        // listeners are also rebuilt with current positions.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: 3 items give 4 rows, and an empty list gives just the
        // footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the end of items is the footer. With 3 items, only position 3
        // returns 2.
        return position >= items.size() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's class rather than on the view type. The two agree because
        // onCreateViewHolder builds a ProductViewHolder only for type 1, and type 1 is only
        // returned for positions below items.size().
        if (holder instanceof ProductViewHolder) {
            // Reporting comes first, before the item is read. The listener sees the bind even if a
            // later step throws, such as parsing booking_class.
            if (showTypeListener != null) {
                showTypeListener.onShowType(1, position);
            }

            // position is below items.size() here, because only such positions are given type 1
            // and so reach a ProductViewHolder.
            final ProductInfo item = items.get(position);
            // Writes the item's identifying fields through Logger2.error on every product bind,
            // including rebinds after scrolling and after add().
            Logger2.error("----------------------------------------------");
            Logger2.error("position:" + position);
            Logger2.error("service_type:" + item.service_type);
            Logger2.error("product_name:" + item.product_name);
            Logger2.error("booking_class:" + item.booking_class);
            Logger2.error("pcode:" + item.pcode);
            Logger2.error("location:" + item.location);

            // This cast is guaranteed by the instanceof check above.
            final ProductViewHolder viewHolder = (ProductViewHolder) holder;

            // Glide loads main_image asynchronously and shows the placeholder until it arrives.
            // Loading into the same ImageView again replaces any earlier request for that view, so
            // a recycled row does not keep the previous item's image. DiskCacheStrategy.ALL keeps
            // both the fetched and the resized image on disk.
            Glide.with(context)
                    .load(item.main_image)
                    .placeholder(R.drawable.product_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.iv_product_top_image);

            // Holders are recycled, so every optional view is set to VISIBLE or GONE on each bind;
            // dropping one branch would carry the previous item's state into this row. promotion
            // and cate_desc must not be null, since isEmpty() is called on them directly, unlike
            // the TextUtils checks further down.
            if (!item.promotion.isEmpty()) {
                viewHolder.tv_product_top_promotion.setVisibility(View.VISIBLE);
                viewHolder.tv_product_top_promotion.setText(item.promotion);
            } else {
                viewHolder.tv_product_top_promotion.setVisibility(View.GONE);
            }

            if (!item.cate_desc.isEmpty()) {
                viewHolder.tv_product_top_torsarix_area.setVisibility(View.VISIBLE);
                viewHolder.tv_product_top_torsarix_area.setText(item.cate_desc);
            } else {
                viewHolder.tv_product_top_torsarix_area.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so that a recycled card reports the item it now
            // shows. position and item are captured at bind time.
            viewHolder.cv_card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.error("cv_card_view:");
                    if (itemClickListener != null) {
                        // The captured position stays correct only while the list is not changed
                        // without a notify. add() rebinds everything, which refreshes the captured
                        // values.
                        itemClickListener.onItemClicked(viewHolder.cv_card_view, position, item);
                    }
                }
            });

            // Comparing from the literal keeps a null service_type from throwing. Null or any
            // other value takes the booking layout.
            if ("ST".equals(item.service_type) ||
                    "DDNAYO".equals(item.service_type)) {
                // Both top and content sections switch together. The two booking sections are
                // hidden in this branch and shown in the other, so exactly one pair is ever
                // visible.
                viewHolder.rl_product_top_torsarix.setVisibility(View.VISIBLE);
                viewHolder.rl_product_contents_torsarix.setVisibility(View.VISIBLE);

                viewHolder.rl_product_top_bookiing.setVisibility(View.GONE);
                viewHolder.rl_product_contents_booking.setVisibility(View.GONE);

                /* top label */
                viewHolder.tv_product_top_torsarix_label.setText(item.type_desc);

                /* contents saleton night */
                viewHolder.tv_product_contents_torsarix_name.setText(item.product_name);
                // comment feeds the location line in both layouts, so the same field appears in
                // either section.
                viewHolder.tv_product_contents_torsarix_location.setText(item.comment);

                // The tax note is shown and the price button hidden here. A listener left on the
                // button by an earlier booking bind stays attached but cannot be reached while the
                // button is GONE.
                viewHolder.tv_product_contents_price_tax.setVisibility(View.VISIBLE);

                viewHolder.tv_product_contents_price_button.setVisibility(View.GONE);
            } else {
                viewHolder.rl_product_top_torsarix.setVisibility(View.GONE);
                viewHolder.rl_product_contents_torsarix.setVisibility(View.GONE);

                // Booking layout. Null service_type and every value other than the two literals
                // reach this branch.
                viewHolder.rl_product_top_bookiing.setVisibility(View.VISIBLE);
                viewHolder.rl_product_contents_booking.setVisibility(View.VISIBLE);

                /* contents booking */
                viewHolder.tv_product_contents_booking_name.setText(item.product_name);
                viewHolder.tv_product_contents_booking_location.setText(item.comment);
                viewHolder.tv_product_contents_booking_score.setText(item.reviewScore);
                // The grade is wrapped in parentheses. For example, reviewScoreText "Excellent" is
                // shown as (Excellent).
                viewHolder.tv_product_contents_booking_grade.setText("(" + item.reviewScoreText + ")");

                // Clear all five stars first, because the fall-through below only turns stars on.
                // Without this, a 5-star row reused for a 2-star item would keep stars 3 to 5.
                viewHolder.iv_product_contents_booking_star_5.setVisibility(View.GONE);
                viewHolder.iv_product_contents_booking_star_4.setVisibility(View.GONE);
                viewHolder.iv_product_contents_booking_star_3.setVisibility(View.GONE);
                viewHolder.iv_product_contents_booking_star_2.setVisibility(View.GONE);
                viewHolder.iv_product_contents_booking_star_1.setVisibility(View.GONE);

                // booking_class must be integer text for every item outside ST and DDNAYO. Null,
                // empty or non-numeric text throws NumberFormatException and aborts the bind.
                int class_num = Integer.parseInt(item.booking_class);
                // Values outside 1 to 5, such as 0 or 7, show no stars and hide the class label.
                if (class_num > 0 && class_num <= 5) {

                    /* falls through: shows one star per class level */
                    switch (class_num) {
                        // Entry is at the case equal to class_num, and each case falls into the
                        // next. For class_num 3, stars 3, 2 and 1 become VISIBLE, while 4 and 5
                        // stay GONE from the reset above.
                        case 5:
                            viewHolder.iv_product_contents_booking_star_5.setVisibility(View.VISIBLE);
                            // The drawable is set again on every bind, so each shown star always
                            // uses booking_star whatever the recycled view held.
                            viewHolder.iv_product_contents_booking_star_5.setImageResource(R.drawable.booking_star);

                        case 4:
                            viewHolder.iv_product_contents_booking_star_4.setVisibility(View.VISIBLE);
                            viewHolder.iv_product_contents_booking_star_4.setImageResource(R.drawable.booking_star);

                        case 3:
                            viewHolder.iv_product_contents_booking_star_3.setVisibility(View.VISIBLE);
                            viewHolder.iv_product_contents_booking_star_3.setImageResource(R.drawable.booking_star);

                        case 2:
                            viewHolder.iv_product_contents_booking_star_2.setVisibility(View.VISIBLE);
                            viewHolder.iv_product_contents_booking_star_2.setImageResource(R.drawable.booking_star);

                        case 1:
                            viewHolder.iv_product_contents_booking_star_1.setVisibility(View.VISIBLE);
                            viewHolder.iv_product_contents_booking_star_1.setImageResource(R.drawable.booking_star);
                    }

                    viewHolder.tv_product_top_booking_class.setVisibility(View.VISIBLE);
                    // Uses the booking_class text as given, so "04" parses to 4 stars but is
                    // displayed as 04 with the suffix.
                    viewHolder.tv_product_top_booking_class.setText(item.booking_class + "성급");
                } else {
                    viewHolder.tv_product_top_booking_class.setVisibility(View.GONE);
                }

                // This mirrors the torsarix branch in reverse: the tax note is hidden and the
                // price button is shown.
                viewHolder.tv_product_contents_price_tax.setVisibility(View.GONE);

                viewHolder.tv_product_contents_price_button.setVisibility(View.VISIBLE);
                // Only booking-type items get the price button, and it reports through
                // onWorldItemClicked rather than onItemClicked.
                viewHolder.tv_product_contents_price_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger2.error("tv_product_contents_price_button:");
                        if (itemClickListener != null) {
                            itemClickListener.onWorldItemClicked(v, position, item);
                        }
                    }
                });
            }

            // Sold-out rows hide the whole price block, so the price texts keep whatever an
            // earlier bind set and are not visible.
            if ("Y".equalsIgnoreCase(item.is_soldout)) { /* sold out */
                // Sold-out state is checked after the layout branch and applies to both layouts.
                viewHolder.iv_product_contents_soldout.setVisibility(View.VISIBLE);
                viewHolder.ll_product_contents_price.setVisibility(View.GONE);
            } else {
                viewHolder.iv_product_contents_soldout.setVisibility(View.GONE);
                viewHolder.ll_product_contents_price.setVisibility(View.VISIBLE);

                // price is always written when the block is shown, even if it is empty.
                viewHolder.tv_product_contents_price.setText(item.price);
                if (TextUtils.isEmpty(item.pubPrice)) {
                    // An empty or null pubPrice hides the original-price group. A value left in
                    // the hidden text from an earlier bind stays there.
                    viewHolder.rl_product_contents_price_orig.setVisibility(View.GONE);

                } else {
                    viewHolder.rl_product_contents_price_orig.setVisibility(View.VISIBLE);
                    // The SPANNABLE buffer type makes getText() return a Spannable, which the cast
                    // on the next line depends on.
                    viewHolder.tv_product_contents_price_orig.setText(item.pubPrice, TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) viewHolder.tv_product_contents_price_orig.getText();
                    // Strikes through the whole string: "120,000" gets a span from 0 to 7.
                    spannable.setSpan(strikethroughSpan, 0, item.pubPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The rate text is written here and again below when dis_rate is non-empty.
                    // Its visibility is decided only by the later check.
                    viewHolder.tv_product_contents_price_rate.setText(item.dis_rate);
                }

                // Rate visibility is decided from dis_rate alone, whether or not an original price
                // is shown.
                if (TextUtils.isEmpty(item.dis_rate)) {
                    // The rate and its companion view are hidden or shown together.
                    viewHolder.tv_product_contents_price_rate.setVisibility(View.GONE);
                    viewHolder.tv_product_contents_price_rate_per.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_product_contents_price_rate.setVisibility(View.VISIBLE);
                    viewHolder.tv_product_contents_price_rate_per.setVisibility(View.VISIBLE);

                    viewHolder.tv_product_contents_price_rate.setText(item.dis_rate);
                }
            }

            // The flag matches "Y" in any letter case. Otherwise the badge is hidden and its image
            // is left as it was.
            if ("Y".equalsIgnoreCase(item.smart_price_yn)) {
                // The badge image comes from smart_price_url through the same Glide setup as the
                // main image.
                viewHolder.iv_product_top_smart.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(item.smart_price_url)
                        .placeholder(R.drawable.product_image_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.iv_product_top_smart);
            } else {
                viewHolder.iv_product_top_smart.setVisibility(View.GONE);
            }

            // A null or empty location hides the distance text.
            if (!TextUtils.isEmpty(item.location)) {
                // location is shown as given, with no formatting.
                viewHolder.tv_product_contents_location_distance.setVisibility(View.VISIBLE);
                viewHolder.tv_product_contents_location_distance.setText(item.location);
            } else {
                viewHolder.tv_product_contents_location_distance.setVisibility(View.GONE);
            }

        } else {
            // Footer branch. The cast holds because every holder that is not a product comes from
            // the footer layout.
            if (showTypeListener != null) {
                // Type 2 is reported with the footer's position, which always equals items.size().
                showTypeListener.onShowType(2, position);
            }

            // The footer row reads no item data, so only its click listener needs setting.
            final FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // Rebinding the footer replaces the listener but keeps the same behaviour each time,
            // since the target URI is fixed.
            viewHolder.rl_card_view_footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ACTION_VIEW intent with a data URI lets the system pick an app that can
                    // show that URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the start succeed when context is not an Activity, which
                    // Android requires when starting an activity from any other context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The target address is hard-coded, so every footer click opens the same page.
                    intent.setData(Uri.parse("http://goo.gl/RV0MiP"));
                    // Uses the adapter's stored context, so the started activity depends on which
                    // context the constructor received.
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only type 1 inflates the caller's layout, and any other type gets the footer.
        // attachToRoot is false because RecyclerView adds the view itself.
        if (i == 1) {
            // The parent is passed so the layout's root layout parameters are resolved against the
            // RecyclerView.
            View v = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
            return new ProductViewHolder(v);
        } else {
            // This branch is reached for type 2 and for any other value, so every non-product
            // holder is a FooterViewHolder.
            View v = LayoutInflater.from(context).inflate(R.layout.layout_card_view_footer, viewGroup, false);
            return new FooterViewHolder(v);
        }
    }

    /**
     * Passing null removes the listener; binds and clicks check for null before calling it.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnShowViewTypeListener(OnShowViewTypeListener listener) {
        // Takes effect from the next bind. Passing null stops reporting, since both bind branches
        // check for null first.
        this.showTypeListener = listener;
    }

}
