/*
 * Shows a list of groups whose children appear beneath them when the group is expanded. The
 * expanded array holds one flag per group, and buildRows turns groups plus flags into the flat
 * rows list that the RecyclerView counts and binds. Every expand or collapse rebuilds rows and
 * refreshes the whole list. Clicking a group toggles it, expandParent opens one from outside, and
 * the listener hears about each change. Clicking a child ends the hosting Activity with that
 * child's name and cuid as its result.
 */
package app.common.core.expandable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torsarix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 펼치고 접는 지역 목록. 그룹을 누르면 펼치거나 접고, 하위 지역을 누르면 그 지역
 * (LOCATION_TYPE 0, LOCATION_CITY, LOCATION_CUID) 을 결과로 화면을 닫는다.
 */
public class ExpandableAdapter<G extends ExpandableGroup> extends RecyclerView.Adapter<ExpandableAdapter.RowHolder> {

    /**
     * Called after rows are rebuilt, with the group index rather than the adapter position.
     */
    public interface ExpandCollapseListener {
        void onListItemCollapsed(int position);
        void onListItemExpanded(int position);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView tv_item_area;
        final View rl_item_area_arrow_down;

        RowHolder(View view) {
            super(view);
            tv_item_area = (TextView) view.findViewById(R.id.tv_item_area);
            rl_item_area_arrow_down = view.findViewById(R.id.rl_item_area_arrow_down);
        }
    }

    private final Context context;
    private final List<G> groups;
    /**
     * Sized once from groups.size() in the constructor, so the group list must keep the same size
     * for the adapter's lifetime.
     */
    private final boolean[] expanded;
    /** 보이는 줄: 그룹이면 {그룹}, 하위 지역이면 {그룹, 하위 지역}. */
    private final List<int[]> rows = new ArrayList<>();
    private ExpandCollapseListener listener;

    public ExpandableAdapter(Context context, List<G> groups) {
        this.context = context;
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
        buildRows();
    }

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores indexes outside the group list. Calling it on an already open group still rebuilds,
     * refreshes and tells the listener the group expanded.
     */
    public void expandParent(int groupIndex) {
        if (groupIndex < 0 || groupIndex >= groups.size()) return;
        expanded[groupIndex] = true;
        buildRows();
        notifyDataSetChanged();
        if (listener != null) listener.onListItemExpanded(groupIndex);
    }

    /**
     * Has no bounds check of its own; it is only reached from a bound group row, whose index came
     * from buildRows.
     */
    private void toggle(int groupIndex) {
        if (expanded[groupIndex]) {
            expanded[groupIndex] = false;
            buildRows();
            notifyDataSetChanged();
            if (listener != null) listener.onListItemCollapsed(groupIndex);
        } else {
            expandParent(groupIndex);
        }
    }

    /**
     * Example: two groups, the first with two children and expanded, the second collapsed, give
     * rows [0], [0,0], [0,1], [1], so getItemCount returns 4.
     */
    private void buildRows() {
        rows.clear();
        for (int g = 0; g < groups.size(); g++) {
            rows.add(new int[] { g });
            if (expanded[g]) {
                for (int c = 0; c < groups.get(g).children.size(); c++) {
                    rows.add(new int[] { g, c });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_location_korea, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final int[] row = rows.get(position);
        final ExpandableGroup group = groups.get(row[0]);
        if (row.length == 1) {
            // Text style, arrow visibility and click handler are set in both branches because
            // recycled holders move between group rows and child rows.
            TextViewCompat.setTextAppearance(holder.tv_item_area, R.style.location_korea_city);
            holder.tv_item_area.setText(group.title);
            holder.rl_item_area_arrow_down.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(row[0]);
                }
            });
        } else {
            final ExpandableChild child = group.children.get(row[1]);
            TextViewCompat.setTextAppearance(holder.tv_item_area, R.style.location_korea_city_sub);
            holder.tv_item_area.setText("     " + child.name);
            holder.rl_item_area_arrow_down.setVisibility(child.selected ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iReturn = new Intent();
                    iReturn.putExtra("LOCATION_TYPE", 0);
                    iReturn.putExtra("LOCATION_CITY", child.name);
                    iReturn.putExtra("LOCATION_CUID", child.cuid);
                    // The cast requires the adapter's Context to be an Activity. The extras go
                    // back to whichever screen started it for a result.
                    Activity activity = (Activity) context;
                    activity.setResult(Activity.RESULT_OK, iReturn);
                    activity.finish();
                }
            });
        }
    }
}
