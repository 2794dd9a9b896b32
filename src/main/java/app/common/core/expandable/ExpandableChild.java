/*
 * One selectable child of a group; selected decides whether the adapter shows the arrow on its
 * row.
 */
package app.common.core.expandable;

/**
 * 지역 목록의 하위 항목: 지역 이름, cuid, 현재 선택된 지역인지.
 */
public class ExpandableChild {
    public String name;
    public String cuid;
    public boolean selected;

    public ExpandableChild(String name, String cuid, boolean selected) {
        this.name = name;
        this.cuid = cuid;
        this.selected = selected;
    }
}
