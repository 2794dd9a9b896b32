/*
 * A group title with its children; ExpandableAdapter reads children.size() whenever it rebuilds
 * its visible rows.
 */
package app.common.core.expandable;

import java.util.List;

/**
 * 지역 목록의 그룹: 제목과 하위 지역들.
 */
public class ExpandableGroup {
    public String title;
    public List<ExpandableChild> children;

    public ExpandableGroup(String title, List<ExpandableChild> children) {
        this.title = title;
        this.children = children;
    }
}
