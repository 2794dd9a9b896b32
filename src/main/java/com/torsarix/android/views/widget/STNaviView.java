/*
 * Top navigation bar that inflates one of five header layouts chosen by an integer type and sends
 * its button clicks to a single listener. init takes the layout from resIds by type, builds a
 * NaviViews that looks up and wires only the views of that layout, and then sets the title.
 * set(String) picks the title TextView by the stored viewType, so init must run first, and
 * set(int, String) changes only which field is used without inflating a new layout. Each click
 * reports the view, a type constant and a click constant.
 */
package com.torsarix.android.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.android.R;

public class STNaviView extends RelativeLayout{

    /** 해당 타입은 sub page에 보여지는 스타일입니다. left button:back, center:title */
    public static final int DEFAULT = 0;
    /** 해당 타입은 popup page에 보여지는 스타일입니다. left button:close, center:title */
    public static final int POPUP = 1;
    /** 해당 타입은 detail view page에 보여지는 스타일입니다. no icon, left button:back, center:title, right button:share, wish */
    public static final int DETAIL = 2;
    /** 해당 타입은 map view page에 보여지는 스타일입니다. left button:back, center:title, right button:list */
    public static final int MAP = 3;
    /** 해당 타입은 detail view page에 보여지는 스타일입니다. no icon, left button:back, center:title */
    public static final int DETAIL_DDNAYO = 4;

    /** default, detail, map 클릭 이벤트 객체 */
    public static final int CLICK_BACK = 0;
    /** popup 클릭 이벤트 객체 */
    public static final int CLICK_CLOSE = 1;
    /** detail 클릭 이벤트 객체 */
    public static final int CLICK_SHARE = 2;
    /** detail 클릭 이벤트 객체 */
    public static final int CLICK_WISH = 3;
    /** map 클릭 이벤트 객체 */
    public static final int CLICK_LIST = 4;

    /**
     * Indexed by the view type constant, so the order must match DEFAULT through DETAIL_DDNAYO,
     * values 0 to 4; any other type is outside this array.
     */
    public static final int[] resIds = new int[]{R.layout.layout_top_view,
            R.layout.layout_top_popup,
            R.layout.layout_top_detail,
            R.layout.layout_top_map,
            R.layout.layout_top_detail_ddnayo};
    /**
     * Decides which title TextView set(String) writes to.
     */
    private int viewType = DEFAULT;

    private Context context;
    private OnNaviClickListener clickListener;
    private NaviViews views;

    public STNaviView(Context context,AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * Removes the previous header before adding the new one. Example: init(MAP, title) inflates
     * layout_top_map, wires its back and list buttons, and writes the title into tv_map_title.
     */
    public void init(int viewType, String title){
        this.viewType = viewType;
        removeAllViews();

        View view = LayoutInflater.from(context).inflate(resIds[viewType], null);
        views = new NaviViews(viewType,view);
        addView(view);

        set(title);
    }

    /**
     * Only changes the stored type; the type given must use the same title field as the layout
     * built by init. DETAIL and DETAIL_DDNAYO both use tv_detail_title, so switching between those
     * two works.
     */
    public void set(int viewType, String title){
        this.viewType = viewType;
        set(title);
    }

    /**
     * Reads views, which only init creates.
     */
    public void set(String title){
        TextView viewToChange = null;
        switch(viewType){
            case POPUP:
                viewToChange = views.tv_popup_title;
                break;
            case DETAIL:
                viewToChange = views.tv_detail_title;
                break;
            // Shares the detail layout's title field.
            case DETAIL_DDNAYO:
                viewToChange = views.tv_detail_title;
                break;
            case MAP:
                viewToChange = views.tv_map_title;
                break;
            case DEFAULT:
            // Any unknown type falls back to the default title.
            default:
                viewToChange = views.tv_title;
                break;
        }

        viewToChange.setText(title);
    }

    /**
     * Only DETAIL and DETAIL_DDNAYO look up iv_detail_wish; in DETAIL_DDNAYO its container is
     * invisible.
     */
    public void setDetailWishImage(int nextIcon){
        views.iv_detail_wish.setImageResource(nextIcon);
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so it does not replace
     * the view's own click listener.
     */
    public void setOnClickListener(OnNaviClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Only the fields for the layout chosen in init are set; the rest stay null.
     */
    private class NaviViews{

        // default
        public RelativeLayout rl_click;
        public TextView tv_title;

        // popup
        public RelativeLayout rl_popup_close;
        public TextView tv_popup_title;

        // detail
        public RelativeLayout rl_detail_back,rl_detail_share,rl_detail_wish;
        public TextView tv_detail_title;
        public ImageView iv_detail_wish;

        // map
        public RelativeLayout rl_map_back,rl_map_list;
        public TextView tv_map_title;

        /**
         * index is the view type, so it must match the layout in rootView.
         */
        public NaviViews(int index,View rootView){
            switch (index){
                case DEFAULT:
                    rl_click = (RelativeLayout) rootView.findViewById(R.id.rl_click);
                    rl_click.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                // In the default layout the whole rl_click area reports
                                // CLICK_BACK.
                                clickListener.onClicked(rl_click,DEFAULT,CLICK_BACK);
                            }
                        }
                    });
                    tv_title = (TextView) rootView.findViewById(R.id.tv_title);
                    break;
                case POPUP:
                    rl_popup_close = (RelativeLayout) rootView.findViewById(R.id.rl_popup_close);
                    rl_popup_close.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onClicked(rl_popup_close,POPUP,CLICK_CLOSE);
                            }
                        }
                    });
                    tv_popup_title = (TextView) rootView.findViewById(R.id.tv_popup_title);
                    break;
                case DETAIL:
                    rl_detail_back = (RelativeLayout) rootView.findViewById(R.id.rl_detail_back);
                    rl_detail_back.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onClicked(rl_detail_back,DETAIL,CLICK_BACK);
                            }
                        }
                    });
                    tv_detail_title = (TextView) rootView.findViewById(R.id.tv_detail_title);
                    rl_detail_share = (RelativeLayout) rootView.findViewById(R.id.rl_detail_share);
                    rl_detail_share.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onClicked(rl_detail_share,DETAIL,CLICK_SHARE);
                            }
                        }
                    });
                    rl_detail_wish = (RelativeLayout) rootView.findViewById(R.id.rl_detail_wish);
                    rl_detail_wish.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onClicked(rl_detail_wish,DETAIL,CLICK_WISH);
                            }
                        }
                    });
                    iv_detail_wish = (ImageView) rootView.findViewById(R.id.iv_detail_wish);
                    break;
                case DETAIL_DDNAYO:
                    rl_detail_back = (RelativeLayout) rootView.findViewById(R.id.rl_detail_back);
                    rl_detail_back.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                // Reports the type as DETAIL, not DETAIL_DDNAYO, so a listener
                                // handling the DETAIL back click also handles this layout.
                                clickListener.onClicked(rl_detail_back,DETAIL,CLICK_BACK);
                            }
                        }
                    });
                    tv_detail_title = (TextView) rootView.findViewById(R.id.tv_detail_title);
                    rl_detail_share = (RelativeLayout) rootView.findViewById(R.id.rl_detail_share);
                    // Share is removed from the layout while wish is hidden but keeps its space;
                    // neither gets a click listener.
                    rl_detail_share.setVisibility(GONE);
                    rl_detail_wish = (RelativeLayout) rootView.findViewById(R.id.rl_detail_wish);
                    rl_detail_wish.setVisibility(INVISIBLE);
                    iv_detail_wish = (ImageView) rootView.findViewById(R.id.iv_detail_wish);
                    break;
                case MAP:
                    rl_map_back = (RelativeLayout) rootView.findViewById(R.id.rl_map_back);
                    rl_map_back.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onClicked(rl_map_back,MAP,CLICK_BACK);
                            }
                        }
                    });
                    tv_map_title = (TextView) rootView.findViewById(R.id.tv_map_title);
                    rl_map_list = (RelativeLayout) rootView.findViewById(R.id.rl_map_list);
                    rl_map_list.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickListener!=null){
                                clickListener.onClicked(rl_map_list,MAP,CLICK_LIST);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * clickType is one of the CLICK constants; viewType is the type reported by the layout that
     * was clicked.
     */
    public interface OnNaviClickListener{
        void onClicked(View clickView,int viewType,int clickType);
    }
}
