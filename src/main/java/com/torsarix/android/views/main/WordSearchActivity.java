/*
 * Runs a search screen with two tabs, one for names and one for addresses. Each tab has its own
 * input box, debounce timer, cursor-backed result list and JSON-backed history list. Typing
 * schedules a SearchRequest after searchDelay. When the response arrives, the UI thread reads a
 * cursor from SearchWordStore and swaps it into that tab's result adapter. Tapping a result or
 * history row moves that item to the front of its history, removes duplicates by pcode, saves the
 * history under one SharedPreferences file, and opens a detail screen chosen by the item's
 * service_type. The in-memory JSONArray, the stored string and the history adapter are kept in
 * step by rebuilding all three after each edit.
 */
package com.torsarix.android.views.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.torsarix.android.R;
import com.torsarix.android.apps.database.SearchWordStore;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.detail.WorldDetailActivity;
import com.torsarix.android.views.main.adapter.WordSearchAdapter;
import com.torsarix.android.views.main.adapter.WordSearchCursorAdapter;
import com.torsarix.android.views.main.adapter.JsonItemListAdapter;
import com.torsarix.android.views.widget.STNaviView;

import app.api.request.SearchRequest;
import app.hotel.model.search.SearchItem;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds separate state for each tab: a timer, an input manager, a result cursor and adapter, a
 * history array and adapter, and a history panel and result panel. The two tabs share only the
 * progress bar and the isAddressMode flag.
 */
public class WordSearchActivity extends Activity {
    /**
     * Built in onCreate after setContentView, because its field initializer and constructor both
     * call findViewById. It is null before that.
     */
    private WordSearchViews views;		// 뷰 관련 객체
    private WordSearchCursorAdapter nameResultAdapter;		// 어댑터
    private WordSearchCursorAdapter addressResultAdapter;		// 어댑터
    /**
     * Null until a name search succeeds, and reset to null whenever the box is emptied or a search
     * fails. Passing null to changeCursor is what empties the list.
     */
    private Cursor nameResultCursor = null;
    private Cursor addressResultCursor = null;
    private Context context;		// 컨텍스트
    /**
     * Replaced by a new Timer for every scheduled search. A java.util.Timer that has been
     * cancelled throws IllegalStateException on schedule, so the old one cannot be reused once
     * onTextChanged cancels it.
     */
    private Timer nameTimer;
    private InputMethodManager nameInputMethodManager;
    /**
     * The name tab's history panel and result panel. The code keeps one visible and the other
     * gone: history while the box is empty, results once there is text.
     */
    private RelativeLayout rl_history;
    private RelativeLayout rl_result;
    /**
     * The address tab's pair of panels, toggled the same way by the address text watcher and the
     * address clear button.
     */
    private RelativeLayout rl_address_history;
    private RelativeLayout rl_address_result;
    private JsonItemListAdapter nameHistoryAdapter;
    /**
     * Name history, most recent first. Each entry is a JSON object with at least a "pcode" string.
     * It is stored as one JSON array string under the preference key "SEARCHHISTORY".
     */
    private JSONArray nameHistory;
    /**
     * Address history, in the same shape as nameHistory. It is stored under the key
     * "ADDRESSHISTORY" in the same preferences file.
     */
    private JSONArray addressHistory;
    private WordSearchAdapter addressHistoryAdapter;
    /**
     * Debounce delay in milliseconds. A search runs only if no further keystroke arrives within
     * 1000 ms of the last one.
     */
    private long searchDelay = 1000;		// 검색 딜레이
    /**
     * Set only by selectTab. A search sent from either box keeps that box's own mode for its
     * request and response, whichever tab is shown by then.
     */
    private boolean isAddressMode = false;		// 주소 검색 모드인지 알려주는 플래그
    /**
     * Debounce timer for the address box. Like nameTimer, it is recreated for each scheduled
     * search because a cancelled Timer cannot schedule again.
     */
    private Timer addressTimer;
    private InputMethodManager addressInputMethodManager;

    /**
     *  주소 검색 중에 검색 기록 전체 삭제 버튼을 눌렀을 때
     */
    public void deleteAHistoryAll(View v) {
        // Only the address key is removed. The name history, which sits in the same preferences
        // file under "SEARCHHISTORY", is left alone. commit() writes synchronously before the list
        // is cleared.
        SharedPreferences pref = getSharedPreferences("SEARCHHISTORY", MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.remove("ADDRESSHISTORY");
        edit.commit();

        // A fresh empty array replaces the old one, so later deletes or row taps rebuild from
        // nothing instead of bringing back removed entries.
        addressHistory = new JSONArray();
        addressHistoryAdapter.clear();
        addressHistoryAdapter.notifyDataSetChanged();
    }

    /**
     *  하나의 검색 기록을 삭제하려할 때 호출됨
     */
    public void deleteHistory(View v) {
        // The tapped view's tag must hold the row's pcode, and its string form is matched against
        // each entry's "pcode". A view with a null tag would throw a NullPointerException here.
        String pcode = v.getTag().toString();
        if(isAddressMode) {
            Log.e("address pcode : ", pcode);
            try {
                // Builds a filtered copy instead of removing in place. For example, with history
                // [A, B, C], deleting B gives [A, C]. Every entry with that pcode is dropped, not
                // just the first.
                JSONArray historyJsonArray = new JSONArray();
                for(int i=0;i<addressHistory.length();i++) {
                    JSONObject json = addressHistory.getJSONObject(i);
                    // getString throws JSONException if an entry has no "pcode". That jumps to the
                    // catch before the assignment below, so addressHistory and the stored string
                    // stay unchanged.
                    if(!json.getString("pcode").equals(pcode)) {
                        historyJsonArray.put(json);
                    }
                }
                // The filtered array replaces the field first. The stored string is then written
                // from that field, so memory and storage match.
                addressHistory = historyJsonArray;
                SharedPreferences pref = getSharedPreferences("SEARCHHISTORY", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("ADDRESSHISTORY", addressHistory.toString());
                edit.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is emptied and refilled from the array in order. Its rows therefore
            // always mirror addressHistory, even when the filtering step failed.
            addressHistoryAdapter.clear();

            if(addressHistory!=null&&(addressHistory.length()!=0)) {
                for(int i=0;i<addressHistory.length();i++) {
                    try {
                        JSONObject json = addressHistory.getJSONObject(i);
                        addressHistoryAdapter.addItem(json);
                        // Notifying inside the loop redraws the list after each added row. It runs
                        // the same as one call after the loop, only more often.
                        addressHistoryAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With nothing left to add, this single notify is what removes the old rows from
                // the screen after the clear.
                addressHistoryAdapter.notifyDataSetChanged();
            }
        } else {
            Log.e("name pcode : ", pcode);
            try {
                // Same rebuild as the address branch, over nameHistory. For example, [X, Y] with Y
                // deleted becomes [X].
                JSONArray historyJsonArray = new JSONArray();
                for(int i=0;i<nameHistory.length();i++) {
                    JSONObject json = nameHistory.getJSONObject(i);
                    if(!json.getString("pcode").equals(pcode)) {
                        historyJsonArray.put(json);
                    }
                }
                nameHistory = historyJsonArray;
                SharedPreferences pref = getSharedPreferences("SEARCHHISTORY", MODE_PRIVATE);
                Editor edit = pref.edit();
                // Name history is saved under the same key name as the preferences file,
                // "SEARCHHISTORY".
                edit.putString("SEARCHHISTORY", nameHistory.toString());
                edit.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Refilled from nameHistory, so the list matches memory whether or not the rebuild
            // above succeeded.
            nameHistoryAdapter.clear();

            if(nameHistory!=null&&(nameHistory.length()!=0)) {
                for(int i=0;i<nameHistory.length();i++) {
                    try {
                        JSONObject json = nameHistory.getJSONObject(i);
                        nameHistoryAdapter.addItem(json);
                        nameHistoryAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                nameHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     *  검색 기록 전체 삭제 버튼을 눌렀을 때 호출됨
     */
    public void deleteHistoryAll(View v) {
        // Removes only the name history key. The address history stays in the file.
        SharedPreferences pref = getSharedPreferences("SEARCHHISTORY", MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.remove("SEARCHHISTORY");
        edit.commit();

        // Resets the in-memory name history so later taps start a new list.
        nameHistory = new JSONArray();
        nameHistoryAdapter.clear();
        nameHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_search);
        // The application context is used for the adapters and for every Intent built in the click
        // handlers.
        context = getApplicationContext();

        // Both arrays start empty in case parsing fails. Address history is parsed first, so a
        // malformed address string throws before the name line runs and the name history also
        // stays empty.
        nameHistory = new JSONArray();
        addressHistory = new JSONArray();
        SharedPreferences pref = getSharedPreferences("SEARCHHISTORY", MODE_PRIVATE);
        try {
            // A missing key falls back to "[]", which parses to an empty array.
            addressHistory = new JSONArray(pref.getString("ADDRESSHISTORY","[]"));

            nameHistory = new JSONArray(pref.getString("SEARCHHISTORY","[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rl_history = (RelativeLayout) this.findViewById(R.id.rl_history);
        rl_result = (RelativeLayout) this.findViewById(R.id.rl_result);

        rl_address_history = (RelativeLayout) this.findViewById(R.id.rl_address_history);
        rl_address_result = (RelativeLayout) this.findViewById(R.id.rl_address_result);
        // Timers are created before any typing, so the first cancel in each text watcher has an
        // instance to act on.
        nameTimer = new Timer();
        nameInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        addressTimer = new Timer();
        // Both fields hold the same system input service. They must be set before views.init(),
        // which calls showSoftInput on each.
        addressInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Must follow setContentView and the panel lookups, because WordSearchViews finds its
        // children in the activity's layout.
        views = new WordSearchViews();
        views.init();		// 뷰 초기화

        // 어댑터 생성

        nameResultAdapter = new WordSearchCursorAdapter(context, nameResultCursor);

        // Both history adapters start empty and are filled from the parsed arrays just below.
        nameHistoryAdapter = new JsonItemListAdapter(context);
        addressHistoryAdapter = new WordSearchAdapter(context);

        views.lv_word_search_history_name.setAdapter(nameHistoryAdapter);
        // Copies the stored name history into the adapter in stored order, most recent first.
        if(nameHistory!=null&&(nameHistory.length()!=0)) {
            for(int i=0;i<nameHistory.length();i++) {
                try {
                    JSONObject json = nameHistory.getJSONObject(i);
                    nameHistoryAdapter.addItem(json);
                    nameHistoryAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        views.lv_word_search_history_address.setAdapter(addressHistoryAdapter);
        // Same fill for the address history adapter.
        if(addressHistory!=null&&(addressHistory.length()!=0)) {
            for(int i=0;i<addressHistory.length();i++) {
                try {
                    JSONObject json = addressHistory.getJSONObject(i);
                    addressHistoryAdapter.addItem(json);
                    addressHistoryAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Tapping a name history row moves it to the front of the name history, saves, and opens
        // its detail screen.
        views.lv_word_search_history_name.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Adapter adapter = arg0.getAdapter();
                // The history adapter hands back SearchItem objects for its rows, which supply
                // pcode, service_type, app_link and their JSON form.
                SearchItem item = (SearchItem) adapter.getItem(position);

                Logger2.error("index:"+position+", "+item.app_link);

                try {
                    // Move to front: the tapped item goes in first, then every stored entry with a
                    // different pcode. For example, history [A, B, C] with B tapped becomes [B, A,
                    // C]. An item not yet stored grows the list by one.
                    JSONArray historyJsonArray = new JSONArray();
                    JSONObject json3 = item.getJSONObject();
                    historyJsonArray.put(json3);
                    for(int i=0;i<nameHistory.length();i++) {
                        JSONObject json = nameHistory.getJSONObject(i);
                        // If item.pcode is null, equals is never true, so nothing is dropped and
                        // the tapped item ends up stored twice.
                        if(!json.getString("pcode").equals(item.pcode)) {
                            historyJsonArray.put(json);
                        }
                    }
                    // Assigned only when the loop finishes without a JSONException. The history
                    // adapter is not refilled here, so its rows keep their old order until it is
                    // rebuilt.
                    nameHistory = historyJsonArray;
                    SharedPreferences pref = getSharedPreferences("SEARCHHISTORY", MODE_PRIVATE);
                    Editor edit = pref.edit();
                    edit.putString("SEARCHHISTORY", nameHistory.toString());
                    edit.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "ST", "DDNAYO" and "BK" open DetailActivity with the URL and service type. Any
                // other type, including null, opens WorldDetailActivity with the item as its
                // INTENT_PARAMS (its product_name and app_link are what that screen reads).
                Intent intent = null;
                if("ST".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    // In this handler, "ST" and the fallback branch add FLAG_ACTIVITY_NEW_TASK,
                    // and the "DDNAYO" and "BK" branches do not.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else if("DDNAYO".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else if("BK".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else {
                    intent = new Intent(context, WorldDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_PARAMS", item.getJSONObject().toString());
                }
                startActivity(intent);
            }

        });

        // Same move-to-front and open flow as the name history, applied to addressHistory and its
        // "ADDRESSHISTORY" key.
        views.lv_word_search_history_address.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Adapter adapter = arg0.getAdapter();
                SearchItem item = (SearchItem) adapter.getItem(position);

                Logger2.error("index:"+position+", "+item.app_link);

                try {
                    JSONArray historyJsonArray = new JSONArray();
                    JSONObject json3 = item.getJSONObject();
                    // For example, address history [P, Q] with Q tapped becomes [Q, P].
                    historyJsonArray.put(json3);
                    for(int i=0;i<addressHistory.length();i++) {
                        JSONObject json = addressHistory.getJSONObject(i);
                        if(!json.getString("pcode").equals(item.pcode)) {
                            historyJsonArray.put(json);
                        }
                    }
                    addressHistory = historyJsonArray;
                    SharedPreferences pref = getSharedPreferences("SEARCHHISTORY", MODE_PRIVATE);
                    Editor edit = pref.edit();
                    edit.putString("ADDRESSHISTORY", addressHistory.toString());
                    edit.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Routing matches the name history handler, with the same mix of flags across the
                // branches.
                Intent intent = null;
                if("ST".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else if("DDNAYO".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else if("BK".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else {
                    intent = new Intent(context, WorldDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_PARAMS", item.getJSONObject().toString());
                }
                startActivity(intent);
            }

        });
        // The name result list shows rows from the cursor adapter. Its click handler moves the
        // chosen item into the name history, whichever tab is active.
        views.lv_word_search_result_name.setAdapter(nameResultAdapter);
        views.lv_word_search_result_name.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The item is read from the tag on the row's view_item_word_search child, not from
                // adapter.getItem. A row whose child has no SearchItem tag would throw on the next
                // line.
                SearchItem item = (SearchItem) arg1.findViewById(R.id.view_item_word_search).getTag();

                Logger2.error("index:"+position+", "+item.app_link);

                try {
                    JSONArray historyJsonArray = new JSONArray();
                    JSONObject json3 = item.getJSONObject();
                    historyJsonArray.put(json3);
                    // Same de-duplication by pcode, so re-selecting a result already in history
                    // only moves it to the front.
                    for(int i=0;i<nameHistory.length();i++) {
                        JSONObject json = nameHistory.getJSONObject(i);
                        if(!json.getString("pcode").equals(item.pcode)) {
                            historyJsonArray.put(json);
                        }
                    }
                    // Only the stored string and the field are updated. The name history adapter
                    // is refilled later, when a delete rebuilds it.
                    nameHistory = historyJsonArray;
                    SharedPreferences pref = getSharedPreferences("SEARCHHISTORY", MODE_PRIVATE);
                    Editor edit = pref.edit();
                    edit.putString("SEARCHHISTORY", nameHistory.toString());
                    edit.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = null;
                if("ST".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else if("DDNAYO".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else if("BK".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else {
                    intent = new Intent(context, WorldDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_PARAMS", item.getJSONObject().toString());
                }
                startActivity(intent);
            }
        });

        // Created with a null cursor, like the name result adapter, so the address results start
        // empty.
        addressResultAdapter = new WordSearchCursorAdapter(context, addressResultCursor);
        views.lv_word_search_result_address.setAdapter(addressResultAdapter);
        views.lv_word_search_result_address.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's tagged SearchItem is taken the same way as in the name result
                // list.
                SearchItem item = (SearchItem) view.findViewById(R.id.view_item_word_search).getTag();

                Logger2.error("index:"+position+", "+item.app_link);

                try {
                    JSONArray historyJsonArray = new JSONArray();
                    JSONObject json3 = item.getJSONObject();
                    historyJsonArray.put(json3);
                    for(int i=0;i<addressHistory.length();i++) {
                        JSONObject json = addressHistory.getJSONObject(i);
                        if(!json.getString("pcode").equals(item.pcode)) {
                            historyJsonArray.put(json);
                        }
                    }
                    // The result goes into the address history and its own key.
                    addressHistory = historyJsonArray;
                    SharedPreferences pref = getSharedPreferences("SEARCHHISTORY", MODE_PRIVATE);
                    Editor edit = pref.edit();
                    edit.putString("ADDRESSHISTORY", addressHistory.toString());
                    edit.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = null;
                // Unlike the other three handlers, every branch here adds FLAG_ACTIVITY_NEW_TASK.
                if("ST".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else if("DDNAYO".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else if("BK".equals(item.service_type)) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_URL", item.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                } else {
                    intent = new Intent(context, WorldDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INTENT_PARAMS", item.getJSONObject().toString());
                }
                startActivity(intent);
            }
        });
        // Runs last, after every adapter and listener is attached. It sets isAddressMode to false,
        // shows the name box and gives it focus.
        views.selectTab(false);		// 기본적으로는 장소 검색이 선택되어 있다.
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any search still waiting out its delay from firing after the activity
        // is gone. Setting the field to null makes the null check in the text watcher skip it.
        if(nameTimer!=null) {
            nameTimer.cancel();
            nameTimer = null;
        }
        if(addressTimer!=null) {
            addressTimer.cancel();
            addressTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The analytics start and stop calls are paired with onStart and onStop, so each visible
        // period of the screen is reported once.
        super.onStart();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Mirrors onStart, reporting the end of the visible period.
        super.onStop();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * 뷰 관련한 내부 클래스
     */
    private class WordSearchViews {
        /**
         * Field initializers run before the constructor body, so this lookup also depends on the
         * content view being set already.
         */
        public STNaviView stnv_word_search_top = (STNaviView) findViewById(R.id.stnv_word_search_top);
        public RelativeLayout rl_word_search_type_name;
        public ImageView iv_word_search_type_name;
        public TextView tv_word_search_type_name;
        public RelativeLayout rl_word_search_type_address;
        public ImageView iv_word_search_type_address;
        public TextView tv_word_search_type_address;
        public RelativeLayout rl_word_search_input_name_box;
        public RelativeLayout rl_word_search_input_address_box;
        public EditText et_word_search_input_name;
        public EditText et_word_search_input_address;
        public ImageView iv_word_search_input_clear_name;
        public ImageView iv_word_search_input_clear_address;
        public ListView lv_word_search_result_name;
        public ListView lv_word_search_result_address;
        public ListView lv_word_search_history_name;
        public ListView lv_word_search_history_address;
        public ProgressBar pb_word_search_progress;

        /**
         * Looks up every child view once and attaches the two tab click handlers. The remaining
         * listeners are attached in init().
         */
        public WordSearchViews() {
            rl_word_search_type_name = (RelativeLayout) findViewById(R.id.rl_word_search_type_name);
            // Tapping the name tab switches to name mode.
            rl_word_search_type_name.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    selectTab(false);		// 장소검색으로 라디오가 선택될때 호출되는 함수
                }
            });
            iv_word_search_type_name = (ImageView) findViewById(R.id.iv_word_search_type_name);
            tv_word_search_type_name = (TextView) findViewById(R.id.tv_word_search_type_name);
            rl_word_search_type_address = (RelativeLayout) findViewById(R.id.rl_word_search_type_address);
            // Tapping the address tab switches to address mode.
            rl_word_search_type_address.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    selectTab(true);			// 주소검색으로 라디오가 선택될때 호출되는 함수
                }
            });
            iv_word_search_type_address = (ImageView) findViewById(R.id.iv_word_search_type_address);
            tv_word_search_type_address = (TextView) findViewById(R.id.tv_word_search_type_address);
            rl_word_search_input_name_box = (RelativeLayout) findViewById(R.id.rl_word_search_input_name_box);
            rl_word_search_input_address_box = (RelativeLayout) findViewById(R.id.rl_word_search_input_address_box);
            et_word_search_input_name = (EditText) findViewById(R.id.et_word_search_input_name);
            et_word_search_input_address = (EditText) findViewById(R.id.et_word_search_input_address);
            iv_word_search_input_clear_name = (ImageView) findViewById(R.id.iv_word_search_input_clear_name);
            iv_word_search_input_clear_address = (ImageView) findViewById(R.id.iv_word_search_input_clear_address);
            lv_word_search_result_name = (ListView) findViewById(R.id.lv_word_search_result_name);
            lv_word_search_result_address = (ListView) findViewById(R.id.lv_word_search_result_address);
            lv_word_search_history_name = (ListView) findViewById(R.id.lv_word_search_history_name);
            lv_word_search_history_address = (ListView) findViewById(R.id.lv_word_search_history_address);
            pb_word_search_progress = (ProgressBar) findViewById(R.id.pb_word_search_progress);
        }

        /**
         * 초기화 함수
         */
        public void init() {
            // The top bar is set up as a popup-style bar titled "검색".
            stnv_word_search_top.init(STNaviView.POPUP, "검색");		// 상단 스테이트바
            stnv_word_search_top.setOnClickListener(new STNaviView.OnNaviClickListener() {

                // Any click on the bar, whatever its viewType or clickType, closes this screen.
                public void onClicked(View v, int viewType, int clickType) {
                    finish();
                }
            });
            // The name clear button empties the box, drops the result cursor and shows the history
            // panel.
            iv_word_search_input_clear_name.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Clearing the text also fires the text watcher, which empties the results
                    // and shows the history again.
                    et_word_search_input_name.setText("");		// edittext를 초기화
                    nameResultAdapter.set("", isAddressMode);
                    nameResultCursor = null;
                    nameResultAdapter.changeCursor(nameResultCursor);
                    rl_history.setVisibility(View.VISIBLE);
                    rl_result.setVisibility(View.GONE);
                }
            });
            // Requests the keyboard for the name box while the screen is being set up.
            nameInputMethodManager.showSoftInput(et_word_search_input_name,0);

            // Touching the result list hides the keyboard. It returns false so the list still gets
            // the touch to scroll and handle row clicks.
            lv_word_search_result_name.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    nameInputMethodManager.hideSoftInputFromWindow(et_word_search_input_name.getWindowToken(), 0);
                    return false;
                }
            });
            // Returning true for the Done action marks it as handled, so the editor's default Done
            // handling is skipped. Other actions fall through.
            et_word_search_input_name.setOnEditorActionListener(new OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        return true;
                    }
                    return false;
                }
            });
            // Returning true consumes the touch. The box only asks for the keyboard and does not
            // get its own touch handling, such as moving the caret.
            et_word_search_input_name.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    nameInputMethodManager.showSoftInput(v,0);
                    return true;
                }
            });
            // Only onTextChanged does anything here. The before and after hooks are left empty.
            et_word_search_input_name.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(final CharSequence s, int start, int before,
                                          int count) {
                    // Each edit cancels the pending search, so only the last edit within
                    // searchDelay is sent. For example, typing "a", "ab" and "abc" 300 ms apart
                    // sends one request, for "abc", 1000 ms after the last key.
                    if(nameTimer!=null) nameTimer.cancel();
                    // Empty text clears the results and brings the history back.
                    if(TextUtils.isEmpty(s)) {
                        nameResultAdapter.set("", isAddressMode);
                        nameResultCursor = null;
                        nameResultAdapter.changeCursor(nameResultCursor);
                        rl_history.setVisibility(View.VISIBLE);
                        rl_result.setVisibility(View.GONE);
                    } else if(s.charAt(s.length()-1)==' '){
                        // 공백으로 끝나면 검색하지 않음
                    }
                    else {
                        // The result panel shows as soon as there is text, before the request is
                        // even sent, so the previous cursor stays visible while waiting.
                        rl_history.setVisibility(View.GONE);
                        rl_result.setVisibility(View.VISIBLE);
                        // A new Timer is made each time because the one just cancelled cannot
                        // schedule again.
                        nameTimer = new Timer();
                        nameTimer.schedule(new TimerTask() {

                            // Runs on the Timer's own thread. All view changes are posted with
                            // runOnUiThread, while the request is built and queued here off the UI
                            // thread.
                            public void run() {
                                runOnUiThread(new Runnable() {

                                    public void run() {
                                        pb_word_search_progress.setVisibility(View.VISIBLE);
                                        nameInputMethodManager.showSoftInput(et_word_search_input_name,0);
                                    }
                                });
                                // The listener may be called off the UI thread, which is why every
                                // branch below posts its work.
                                SearchRequest request = new SearchRequest(new ResponseListener() {
                                    @Override
                                    public void onNetworkFinished(
                                            NetworkTask task, int resultCode,
                                            Object message) {
                                        runOnUiThread(new Runnable() {

                                            public void run() {
                                                // The progress bar is hidden for every result code,
                                                // success or not.
                                                pb_word_search_progress.setVisibility(View.GONE);
                                                nameInputMethodManager.showSoftInput(et_word_search_input_name,0);
                                            }
                                        });
                                        // 그리고 응답시 조건이 맞을 경우 데이터를 세팅함 이때 ui thread에서 실행되야 함
                                        if(resultCode==1) {
                                            runOnUiThread(new Runnable() {

                                                public void run() {
                                                    // A result code of 1 means the results are ready in
                                                    // SearchWordStore, read in name mode.
                                                    nameResultCursor = SearchWordStore.getCursorList(false);
                                                    // s is the text captured when this edit happened,
                                                    // not the current box text. A slow response can
                                                    // therefore pair an older query with the newest
                                                    // cursor.
                                                    nameResultAdapter.set(s.toString(), false);
                                                    nameResultAdapter.changeCursor(nameResultCursor);
                                                    rl_history.setVisibility(View.GONE);
                                                    rl_result.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {

                                                public void run() {
                                                    // On any code other than 1, the name results are
                                                    // cleared. The result panel stays visible, showing
                                                    // an empty list.
                                                    nameResultAdapter.set("", false);
                                                    nameResultCursor = null;
                                                    nameResultAdapter.changeCursor(nameResultCursor);
                                                }
                                            });
                                        }
                                    }
                                });
                                // Leading and trailing spaces are removed before sending. For
                                // example, "  abc" is sent as "abc". Text ending in a space never
                                // gets this far.
                                String searchWord = s.toString().trim();
                                // false selects name mode for the request, matching
                                // getCursorList(false) above.
                                request.setData(false, searchWord);
                                // Only queues the request with the shared dispatcher. The response
                                // comes back through the listener above.
                                RequestDispatcher.getInstance().add(request);
                            }
                        }, searchDelay);

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The address clear button resets the address box, its cursor and its panels the same
            // way the name clear button does for the name box.
            iv_word_search_input_clear_address.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // setText("") also triggers the address text watcher's empty branch, which
                    // clears the results again.
                    et_word_search_input_address.setText("");		// edittext를 초기화
                    addressResultAdapter.set("", isAddressMode);
                    addressResultCursor = null;
                    addressResultAdapter.changeCursor(addressResultCursor);
                    rl_address_history.setVisibility(View.VISIBLE);
                    rl_address_result.setVisibility(View.GONE);
                }
            });
            // Requests the keyboard for the address box during setup as well, even though that box
            // starts hidden.
            addressInputMethodManager.showSoftInput(et_word_search_input_address,0);

            // Same rule as the name list: touching results hides the keyboard, and returning false
            // lets the list keep the touch.
            lv_word_search_result_address.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    addressInputMethodManager.hideSoftInputFromWindow(et_word_search_input_address.getWindowToken(), 0);
                    return false;
                }
            });
            et_word_search_input_address.setOnEditorActionListener(new OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Same outcome as the name box: Done is consumed and other actions are not.
                    return actionId == EditorInfo.IME_ACTION_DONE;
                }
            });
            et_word_search_input_address.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // As with the name box, the touch is consumed after asking for the keyboard.
                    addressInputMethodManager.showSoftInput(v,0);
                    return true;
                }
            });
            et_word_search_input_address.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(final CharSequence s, int start, int before,
                                          int count) {
                    // Cancels any pending address search before deciding whether to schedule a new
                    // one.
                    if(addressTimer!=null) addressTimer.cancel();
                    // Panels follow the text length alone. A single character already shows the
                    // result panel, even though no search is sent for it.
                    if(s.length()==0) {
                        rl_address_history.setVisibility(View.VISIBLE);
                        rl_address_result.setVisibility(View.GONE);
                    } else {
                        rl_address_history.setVisibility(View.GONE);
                        rl_address_result.setVisibility(View.VISIBLE);
                    }
                    // Empty text clears the cursor. s.toString() is "" here, so the adapter gets
                    // an empty query.
                    if(TextUtils.isEmpty(s)) {
                        addressResultCursor = null;
                        addressResultAdapter.set(s.toString(), isAddressMode);
                        addressResultAdapter.changeCursor(addressResultCursor);
                    } else if(s.length()<2) {  // 주소 검색시에는 두글자 이상 입력시에만 검색

                    } else if(s.charAt(s.length()-1) == ' ') {
                        // 공백으로 끝나면 검색하지 않음
                    } else {
                        // A fresh Timer for this edit, for the same reason as in the name watcher.
                        addressTimer = new Timer();
                        addressTimer.schedule(new TimerTask() {

                            // Same thread handling as the name search: the view changes are
                            // posted, and the request is queued from the timer thread.
                            public void run() {
                                runOnUiThread(new Runnable() {

                                    public void run() {
                                        pb_word_search_progress.setVisibility(View.VISIBLE);
                                        addressInputMethodManager.showSoftInput(et_word_search_input_address,0);
                                    }
                                });
                                SearchRequest request = new SearchRequest(new ResponseListener() {
                                    @Override
                                    public void onNetworkFinished(
                                            NetworkTask task, int resultCode,
                                            Object message) {
                                        runOnUiThread(new Runnable() {

                                            public void run() {
                                                pb_word_search_progress.setVisibility(View.GONE);
                                                addressInputMethodManager.showSoftInput(et_word_search_input_address,0);
                                            }
                                        });
                                        // 그리고 응답시 조건이 맞을 경우 데이터를 세팅함 이때 ui thread에서 실행되야 함
                                        if(resultCode==1) {
                                            // Runs only for result code 1, on the UI thread.
                                            runOnUiThread(new Runnable() {

                                                public void run() {
                                                    // Same success rule as the name search, read into
                                                    // the address cursor in address mode.
                                                    addressResultCursor = SearchWordStore.getCursorList(true);
                                                    addressResultAdapter.set(s.toString(), true);
                                                    addressResultAdapter.changeCursor(addressResultCursor);
                                                    rl_address_history.setVisibility(View.GONE);
                                                    rl_address_result.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {

                                                public void run() {
                                                    // On failure the list is emptied, but the adapter is
                                                    // still given the typed text, unlike the name
                                                    // search, which passes "".
                                                    addressResultCursor = null;
                                                    addressResultAdapter.set(s.toString(), true);
                                                    addressResultAdapter.changeCursor(addressResultCursor);
                                                }
                                            });
                                        }
                                    }
                                });
                                // Trimmed like the name search, and sent in address mode.
                                String searchWord = s.toString().trim();
                                // true selects address mode for both the request and the later
                                // getCursorList(true).
                                request.setData(true, searchWord);
                                RequestDispatcher.getInstance().add(request);
                            }
                        }, searchDelay);

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        /**
         *  라디오 버튼이 선택될때 호출되는 함수
         */
        public void selectTab(boolean isAddress) {
            // The flag is set before the views change, so whatever reads it later (a history
            // delete, a box being cleared) uses the new mode.
            isAddressMode = isAddress;
            // Each branch swaps the tab backgrounds, icons and text styles, then shows only the
            // matching input box.
            if (isAddressMode) {
                rl_word_search_type_name.setBackgroundResource(R.drawable.tabbg_loff);
                rl_word_search_type_address.setBackgroundResource(R.drawable.tabbg_ron);
                iv_word_search_type_name.setImageResource(R.drawable.ic_word_search_tabname_off);
                iv_word_search_type_address.setImageResource(R.drawable.ic_word_search_tabaddress_on);
                // The single-argument setTextAppearance exists from API 23. API 22 (LOLLIPOP_MR1)
                // and below use the overload that takes a Context.
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1)
                    tv_word_search_type_name.setTextAppearance(context, R.style.word_search_tab_off);
                else
                    tv_word_search_type_name.setTextAppearance(R.style.word_search_tab_off);
                // The address tab label always uses the overload that takes a Context, whatever
                // the API level.
                tv_word_search_type_address.setTextAppearance(context, R.style.word_search_tab_on);
                rl_word_search_input_name_box.setVisibility(View.GONE);
                rl_word_search_input_address_box.setVisibility(View.VISIBLE);
                addressInputMethodManager.showSoftInput(et_word_search_input_address,0);
                // Focus moves to the now visible address box, and the keyboard is requested for
                // it.
                et_word_search_input_address.requestFocus();
                String text =et_word_search_input_address.getText().toString();
                Logger2.error("address:"+text+", length:"+text.length());
                // The caret goes to the end of any text already typed. For example, "abc" puts it
                // at index 3.
                et_word_search_input_address.setSelection(text.length());
            } else {
                rl_word_search_type_name.setBackgroundResource(R.drawable.tabbg_lon);
                rl_word_search_type_address.setBackgroundResource(R.drawable.tabbg_roff);
                iv_word_search_type_name.setImageResource(R.drawable.ic_word_search_tabname_on);
                iv_word_search_type_address.setImageResource(R.drawable.ic_word_search_tabaddress_off);
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1)
                    tv_word_search_type_name.setTextAppearance(context, R.style.word_search_tab_on);
                else
                    tv_word_search_type_name.setTextAppearance(R.style.word_search_tab_on);
                tv_word_search_type_address.setTextAppearance(context, R.style.word_search_tab_off);
                rl_word_search_input_name_box.setVisibility(View.VISIBLE);
                rl_word_search_input_address_box.setVisibility(View.GONE);
                // Requests the keyboard for the name box just before it takes focus.
                nameInputMethodManager.showSoftInput(et_word_search_input_name,0);
                et_word_search_input_name.requestFocus();
                String text = et_word_search_input_name.getText().toString();
                Logger2.error("name:"+text);
                // Places the caret after the existing name text, so typing continues where the
                // user left off.
                et_word_search_input_name.setSelection(text.length());
            }
        }
    }
}
