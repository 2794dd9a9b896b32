/*
 * Fills each row of a map result list from a product marker and shows image, title, address and
 * price views in both row sections. Binding also decides which section, star class, distance,
 * discount and tax views are visible, resetting each so a recycled row carries nothing over from
 * its previous product. When a marker reports that its detail is loading, binding builds a search
 * request from the marker's fields and adds it to the shared request dispatcher.
 * DetailLoadCallback then copies the response into the marker, sets hasDetail for later binds, and
 * may post a text update that runs only if the holder still shows the same position. Row clicks go
 * to the listener set through setOnItemClickListener.
 */
package com.torsarix.android.views.main.adapter;

import android.app.Activity;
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsarix.android.R;

import app.api.request.LocationDetailRequest;
import app.data.request.SearchRequest;
import app.data.response.DetailResponse;
import app.data.MapManager;
import app.booking.model.ProductMarker;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

import java.util.ArrayList;

/**
 * Binds product markers into map list rows; BK products use the "world" layout, all others the
 * "torsarix" layout, and a missing detail is fetched lazily during binding.
 */
public class MapItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until setOnItemClickListener is called; until then clicks do nothing, since the
     * row listener checks for null.
     */
    private ItemClickListener itemClickListener;
    /**
     * One span instance is reused for the strike-through on every row that shows an original
     * price.
     */
    private static final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    /**
     * Receives row clicks; type is one of the TYPE_ constants below, and position is the adapter
     * position captured when the row was bound.
     */
    public interface ItemClickListener {
        void onItemClicked(int type, int position, ProductMarker productMarker);
    }

    /**
     * Click types for ItemClickListener; this adapter itself only ever sends TYPE_SELECT_ITEM, and
     * the arrow values work out to 1 and 2 by adding one per constant.
     */
    public static final int TYPE_SELECT_ITEM = 0;
    public static final int TYPE_LEFT_ARROW = TYPE_SELECT_ITEM + 1;
    public static final int TYPE_RIGHT_ARROW = TYPE_LEFT_ARROW + 1;

    /**
     * The caller's list is kept by reference, not copied, so the adapter and the caller share it,
     * and DetailLoadCallback writes updated markers back into it.
     */
    ArrayList<ProductMarker> items;
    Activity activity;
    public MapItemAdapter(Activity context, ArrayList<ProductMarker> data) {
        items = data;
        activity = context;
        items.size();
    }
    @Override
    public int getItemCount() {
        // Counts the shared list each time RecyclerView asks, so the row count follows whatever
        // the list holds at that moment.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MapItemHolder) {
            final ProductMarker marker = items.get(position);
            Logger2.error("----------------------------------------------");
            Logger2.error("position:" + position);
            Logger2.error("product_name:" + marker.product.product_name);
            Logger2.error("pcode:" + marker.product.pcode);
            Logger2.error("service type:" + marker.product.service_type);
            final MapItemHolder mapItemHolder = (MapItemHolder)holder;
            // A new listener replaces the old one on every bind, so a recycled holder never
            // reports its previous row; the item is re-read from the list at click time, using the
            // position captured at bind.
            mapItemHolder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(TYPE_SELECT_ITEM, position, items.get(position));
                    }
                }
            });

            // While the marker reports a pending detail, every bind sends a fresh request; the
            // callback keeps this holder and position so its later text update can check that the
            // row was not recycled meanwhile.
            if (marker.isLoadingDetail()) {
                DetailLoadCallback callback = new DetailLoadCallback(this, marker, position, mapItemHolder);
                LocationDetailRequest request = new LocationDetailRequest(callback);
                SearchRequest requestVO = new SearchRequest();
                requestVO.pcode = marker.product.pcode;
                requestVO.cate_code = marker.cate_code;
                requestVO.id = marker.product.id;

                Logger2.error("requestVO id:" + requestVO.id);

                requestVO.service_type = marker.product.service_type;
                // Only calendar_type "1" sends check_in and check_out, and only "2" sends
                // future_date; the literal-first equals also copes with a null calendar_type, so
                // null or "3" sends all three fields as empty strings.
                if ("1".equals(marker.calendar_type)) {
                    requestVO.check_in = marker.check_in;
                    requestVO.check_out = marker.check_out;
                } else {
                    requestVO.check_in = "";
                    requestVO.check_out = "";
                }
                if ("2".equals(marker.calendar_type)) {
                    requestVO.future_date = marker.future_date;
                } else {
                    requestVO.future_date = "";
                }

                Logger2.error("requestVO checkIn:" + requestVO.check_in + ", check_out:" + requestVO.check_out
                        + ", future_date:" + requestVO.future_date);
                request.setData(requestVO);
                RequestDispatcher.getInstance().add(request);
            }

            // The image loads for both service-type sections; the placeholder shows until the load
            // completes, and DiskCacheStrategy.ALL keeps both the source and the resized image in
            // Glide's disk cache.
            Glide.with(activity).load(marker.product.main_image).placeholder(R.drawable.main_noimg_list).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mapItemHolder.iv_item_korea_map_base);

            if ("BK".equalsIgnoreCase(marker.product.service_type)) {
                mapItemHolder.ll_item_korea_map_world.setVisibility(View.VISIBLE);
                mapItemHolder.ll_item_korea_map_torsarix.setVisibility(View.GONE);
                mapItemHolder.tv_item_korea_map_world_title.setText(marker.product.product_name);
                mapItemHolder.tv_item_korea_map_world_position.setText(marker.product.address);

                // hasClass ends false when booking_class is empty or fails to parse (the catch),
                // and both cases hide the class row below; a parsed value of 0 or less hides it in
                // the inner else instead.
                boolean hasClass = true;
                try {
                    if (!TextUtils.isEmpty(marker.product.booking_class)) {
                        int nC = Integer.parseInt(marker.product.booking_class);
                        if (nC > 0) {
                            mapItemHolder.rl_item_korea_map_world_class.setVisibility(View.VISIBLE);
                            // All five stars are reset first because the holder may come from a
                            // row with a higher class. Example: nC = 3 enters at case 3 and lights
                            // star_2, star_1 and star_0, leaving star_3 and star_4 plain. A value
                            // above 5 matches no case, so every star stays plain while the class
                            // row and text still show.
                            mapItemHolder.iv_item_korea_map_world_star_4.setImageResource(R.drawable.tag_star_nor);
                            mapItemHolder.iv_item_korea_map_world_star_3.setImageResource(R.drawable.tag_star_nor);
                            mapItemHolder.iv_item_korea_map_world_star_2.setImageResource(R.drawable.tag_star_nor);
                            mapItemHolder.iv_item_korea_map_world_star_1.setImageResource(R.drawable.tag_star_nor);
                            mapItemHolder.iv_item_korea_map_world_star_0.setImageResource(R.drawable.tag_star_nor);
                            // falls through: one highlighted star per class level
                            switch (nC) {
                                case 5:
                                    mapItemHolder.iv_item_korea_map_world_star_4.setImageResource(R.drawable.tag_star_hi);
                                case 4:
                                    mapItemHolder.iv_item_korea_map_world_star_3.setImageResource(R.drawable.tag_star_hi);
                                case 3:
                                    mapItemHolder.iv_item_korea_map_world_star_2.setImageResource(R.drawable.tag_star_hi);
                                case 2:
                                    mapItemHolder.iv_item_korea_map_world_star_1.setImageResource(R.drawable.tag_star_hi);
                                case 1:
                                    mapItemHolder.iv_item_korea_map_world_star_0.setImageResource(R.drawable.tag_star_hi);
                            }
                            // The raw booking_class string is shown, not the parsed number, so
                            // "04" parses to 4 for the stars but displays as "04".
                            mapItemHolder.tv_item_korea_map_world_class.setText(marker.product.booking_class + "성급");
                        } else {
                            mapItemHolder.rl_item_korea_map_world_class.setVisibility(View.GONE);
                        }
                    } else {
                        hasClass = false;
                    }
                } catch (Exception e) {
                    hasClass = false;
                }
                if (!hasClass) {
                    mapItemHolder.rl_item_korea_map_world_class.setVisibility(View.GONE);
                }

                mapItemHolder.tv_item_korea_map_world_review_score.setText(marker.product.reviewScore);
                // String concatenation turns a null reviewScoreText into the text "null" inside
                // the parentheses.
                mapItemHolder.tv_item_korea_map_world_review_text.setText(" (" + marker.product.reviewScoreText + ")");
            } else {
                mapItemHolder.ll_item_korea_map_world.setVisibility(View.GONE);
                mapItemHolder.ll_item_korea_map_torsarix.setVisibility(View.VISIBLE);
                // Without a current position in MapManager the distance view is hidden; otherwise
                // the text is the distance from that position to the product's latitude and
                // longitude.
                if (MapManager.getInstance().my.position == null) {
                    mapItemHolder.tv_item_korea_map_torsarix_distance.setVisibility(View.GONE);
                } else {
                    mapItemHolder.tv_item_korea_map_torsarix_distance.setVisibility(View.VISIBLE);
                    mapItemHolder.tv_item_korea_map_torsarix_distance.setText(MapManager.getInstance().my.getDistance(marker.product.latitude, marker.product.longitude));
                }

                // Without detail the accommodation text stays empty until the detail arrives.
                if (marker.hasDetail) {
                    mapItemHolder.tv_item_korea_map_torsarix_accommondation.setText(marker.detail.type_desc);
                } else {
                    // Clearing is needed because a recycled holder may still show another row's
                    // type_desc.
                    mapItemHolder.tv_item_korea_map_torsarix_accommondation.setText("");
                }

                mapItemHolder.tv_item_korea_map_torsarix_title.setText(marker.product.product_name);
                mapItemHolder.tv_item_korea_map_torsarix_position.setText(marker.product.address);
            }

            // The discount block needs both dis_rate and pubPrice non-empty; if either is null or
            // empty it is hidden, so a recycled row does not keep another product's discount.
            if (!TextUtils.isEmpty(marker.product.dis_rate) && !TextUtils.isEmpty(marker.product.pubPrice)) {
                mapItemHolder.rl_item_korea_map_price_discount.setVisibility(View.VISIBLE);
                mapItemHolder.tv_item_korea_map_price_discount.setText(marker.product.dis_rate);

                mapItemHolder.tv_item_korea_map_price_discount_orig.setText(marker.product.pubPrice);

                // Setting the text with BufferType.SPANNABLE makes getText return a Spannable,
                // which the cast on the next line depends on; the span then covers pubPrice from
                // index 0 to its full length.
                mapItemHolder.tv_item_korea_map_price_discount_orig.setText(marker.product.pubPrice, TextView.BufferType.SPANNABLE);
                Spannable spannable = (Spannable) mapItemHolder.tv_item_korea_map_price_discount_orig.getText();
                spannable.setSpan(strikethroughSpan, 0, marker.product.pubPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                mapItemHolder.rl_item_korea_map_price_discount.setVisibility(View.GONE);
            }
            mapItemHolder.tv_item_korea_map_price.setText(marker.product.price);
            // The tax row shows only for service type ST, compared ignoring case; every other
            // type, BK included, hides it.
            if ("ST".equalsIgnoreCase(marker.product.service_type)) {
                mapItemHolder.rl_item_korea_map_price_tax.setVisibility(View.VISIBLE);
            } else {
                mapItemHolder.rl_item_korea_map_price_tax.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is inflated for every viewType, since getItemViewType is not overridden;
        // passing false leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_main_map, parent, false);
        return new MapItemHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Looks up each child view once when the holder is created so binding only sets values; both
     * the world and torsarix sections exist in every row, and binding toggles which one is
     * visible.
     */
    public static class MapItemHolder extends RecyclerView.ViewHolder {
        public View parentView;
        public ImageView iv_item_korea_map_base;
        public RelativeLayout rl_item_korea_map_price_discount;
        public TextView tv_item_korea_map_price_discount;
        public TextView tv_item_korea_map_price_discount_orig;
        public TextView tv_item_korea_map_price;
        public RelativeLayout rl_item_korea_map_price_tax;
        public LinearLayout ll_item_korea_map_torsarix;
        public TextView tv_item_korea_map_torsarix_accommondation;
        public TextView tv_item_korea_map_torsarix_distance;
        public TextView tv_item_korea_map_torsarix_title;
        public TextView tv_item_korea_map_torsarix_position;
        public LinearLayout ll_item_korea_map_world;
        public RelativeLayout rl_item_korea_map_world_class;
        public ImageView iv_item_korea_map_world_star_0;
        public ImageView iv_item_korea_map_world_star_1;
        public ImageView iv_item_korea_map_world_star_2;
        public ImageView iv_item_korea_map_world_star_3;
        public ImageView iv_item_korea_map_world_star_4;
        public TextView tv_item_korea_map_world_class;
        public TextView tv_item_korea_map_world_title;
        public TextView tv_item_korea_map_world_position;
        public TextView tv_item_korea_map_world_review_score;
        public TextView tv_item_korea_map_world_review_text;

        public MapItemHolder(View itemView) {
            super(itemView);
            parentView = itemView;
            iv_item_korea_map_base = itemView.findViewById(R.id.iv_item_korea_map_base);
            rl_item_korea_map_price_discount = itemView.findViewById(R.id.rl_item_korea_map_price_discount);
            tv_item_korea_map_price_discount = itemView.findViewById(R.id.tv_item_korea_map_price_discount);
            tv_item_korea_map_price_discount_orig = itemView.findViewById(R.id.tv_item_korea_map_price_discount_orig);
            tv_item_korea_map_price = itemView.findViewById(R.id.tv_item_korea_map_price);
            rl_item_korea_map_price_tax = itemView.findViewById(R.id.rl_item_korea_map_price_tax);
            ll_item_korea_map_torsarix = itemView.findViewById(R.id.ll_item_korea_map_torsarix);
            tv_item_korea_map_torsarix_accommondation = itemView.findViewById(R.id.tv_item_korea_map_torsarix_accommondation);
            tv_item_korea_map_torsarix_distance = itemView.findViewById(R.id.tv_item_korea_map_torsarix_distance);
            tv_item_korea_map_torsarix_title = itemView.findViewById(R.id.tv_item_korea_map_torsarix_title);
            tv_item_korea_map_torsarix_position = itemView.findViewById(R.id.tv_item_korea_map_torsarix_position);
            ll_item_korea_map_world = itemView.findViewById(R.id.ll_item_korea_map_world);
            rl_item_korea_map_world_class = itemView.findViewById(R.id.rl_item_korea_map_world_class);
            iv_item_korea_map_world_star_0 = itemView.findViewById(R.id.iv_item_korea_map_world_star_0);
            iv_item_korea_map_world_star_1 = itemView.findViewById(R.id.iv_item_korea_map_world_star_1);
            iv_item_korea_map_world_star_2 = itemView.findViewById(R.id.iv_item_korea_map_world_star_2);
            iv_item_korea_map_world_star_3 = itemView.findViewById(R.id.iv_item_korea_map_world_star_3);
            iv_item_korea_map_world_star_4 = itemView.findViewById(R.id.iv_item_korea_map_world_star_4);
            tv_item_korea_map_world_class = itemView.findViewById(R.id.tv_item_korea_map_world_class);
            tv_item_korea_map_world_title = itemView.findViewById(R.id.tv_item_korea_map_world_title);
            tv_item_korea_map_world_position = itemView.findViewById(R.id.tv_item_korea_map_world_position);
            tv_item_korea_map_world_review_score = itemView.findViewById(R.id.tv_item_korea_map_world_review_score);
            tv_item_korea_map_world_review_text = itemView.findViewById(R.id.tv_item_korea_map_world_review_text);
        }
    }

    /**
     * Receives the detail response for one bound row, updates the marker, and may post a text
     * change for that row to the UI thread.
     */
    class DetailLoadCallback implements ResponseListener {
        /**
         * Adapter whose shared list receives the updated marker.
         */
        final MapItemAdapter adapter;
        /**
         * Marker whose detail fields are filled from the response.
         */
        final ProductMarker marker;
        /**
         * Adapter position at bind time; the updaters compare it with the holder's current
         * position before writing any view.
         */
        final int position;
        /**
         * The callback writes to the holder it was created with, only while that holder still
         * shows this row when the response arrives.
         */
        final MapItemHolder holder;
        DetailLoadCallback(MapItemAdapter adapter, ProductMarker marker, int position, MapItemHolder holder) {
            this.adapter = adapter;
            this.marker = marker;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onNetworkFinished(final NetworkTask task, int ntaskCode, Object object) {
            // Only code 1 is handled; for any other code nothing is copied, hasDetail is left as
            // it was and no view is touched.
            if (ntaskCode == 1) {
                DetailResponse response = (DetailResponse)object;
                // Six fields are copied into the marker's existing detail object, so marker.detail
                // must already be non-null here; setting hasDetail afterwards lets the next bind
                // fill the accommodation text from type_desc.
                marker.detail.app_link = response.location_based_detail.app_link;
                marker.detail.type_desc = response.location_based_detail.type_desc;
                marker.detail.type_color = response.location_based_detail.type_color;
                marker.detail.comment = response.location_based_detail.comment;
                marker.detail.is_stay = response.location_based_detail.is_stay;
                marker.detail.reviewCount = response.location_based_detail.reviewCount;
                marker.hasDetail = true;
                // Writes the same marker back at the bind-time position in the shared list.
                adapter.items.set(position, marker);

                // Only ST and DDNAYO rows get an immediate view update; for any other type the new
                // detail appears at the next bind. The view writes are posted with runOnUiThread
                // so they run on the main thread.
                if ("ST".equalsIgnoreCase(marker.product.service_type)) {
                    activity.runOnUiThread(new DetailTextUpdater(this));
                } else if ("DDNAYO".equalsIgnoreCase(marker.product.service_type)) {
                    activity.runOnUiThread(new FallbackTextUpdater(this));
                }
            }
        }

        /**
         * Shows the freshly loaded type_desc in the accommodation text of the holder the callback
         * was created with.
         */
        class DetailTextUpdater implements Runnable {
            final DetailLoadCallback callback;
            DetailTextUpdater(DetailLoadCallback callback) {
                this.callback = callback;
            }
            @Override
            public void run() {
                // getAdapterPosition returns the holder's current row, or NO_POSITION (-1) once it
                // is unbound; a holder bound at 3 and since rebound to 7 returns 7, so this row's
                // text is not written over the other row.
                if (callback.holder.getAdapterPosition() != callback.position) return;
                callback.holder.tv_item_korea_map_torsarix_accommondation.setText(marker.detail.type_desc);
            }
        }
        /**
         * Handles DDNAYO rows the same way but shows a fixed label instead of the server's
         * type_desc.
         */
        class FallbackTextUpdater implements Runnable {
            final DetailLoadCallback callback;
            FallbackTextUpdater(DetailLoadCallback callback) {
                this.callback = callback;
            }
            @Override
            public void run() {
                // Same position check as in DetailTextUpdater, so a recycled or unbound holder is
                // left alone.
                if (callback.holder.getAdapterPosition() != callback.position) return;
                callback.holder.tv_item_korea_map_torsarix_accommondation.setText("펜션");
            }
        }
    }
}
