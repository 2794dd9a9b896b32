/*
 * Persists the full category list as raw JSON under CATEGORY_ALL and the selected category id
 * under CATEGORY_CURRENT, and maps that id back to a list position. get parses the stored JSON
 * into a fresh CategoryGroup on every call. getNewIndex compares each entry's cate_code with the
 * stored id.
 */
package app.data;

import app.base.PreferenceStore;
import app.booking.model.CategoryInfo;
import app.data.response.CategoryGroup;
import app.log.Logger2;
import app.net.query.JsonUtil;

import java.util.ArrayList;

public final class CategoryCache {

    public static void set(String value) {
        PreferenceStore store = PreferenceStore.getInstance();

        store.putString("CATEGORY_ALL", value);
    }

    /**
     * Returns null if parsing throws. With nothing stored, "{}" is parsed and the result is
     * whatever the empty group's category field holds.
     */
    public static ArrayList<CategoryInfo> get() {

        PreferenceStore store = PreferenceStore.getInstance();
        String value = store.getString("CATEGORY_ALL", "{}");
        Logger2.debug("Category:"+value);
        CategoryGroup cate = new CategoryGroup();

        try {
            JsonUtil.parse(cate, value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return cate.category;
    }

    public static void setCategoryId(String categoryId) {
        Logger2.error("categoryId:"+categoryId);
        PreferenceStore store = PreferenceStore.getInstance();
        store.putString("CATEGORY_CURRENT", categoryId);
    }

    public static String getCategoryId() {
        PreferenceStore store = PreferenceStore.getInstance();
        // Falls back to "2" when no id has been saved.
        String categoryId = store.getString("CATEGORY_CURRENT", "2");
        Logger2.error("categoryId:"+categoryId);
        return categoryId;
    }

    /**
     * Returns the first index whose cate_code equals the stored id, or 0 when none does, so an
     * unknown id selects the first entry. A null list or a null cate_code throws.
     */
    public static int getNewIndex(ArrayList<CategoryInfo> categories) {
        String categoryId = getCategoryId();
        for(int i = 0; i < categories.size(); i++) {
            CategoryInfo info = categories.get(i);
            Logger2.error("categoryId:"+info.cate_code +", "+info.cate_name);
            if (info.cate_code.equals(categoryId)) {
                Logger2.error("search:categoryId:"+categoryId);
                return i;
            }
        }

        return 0;
    }
}
