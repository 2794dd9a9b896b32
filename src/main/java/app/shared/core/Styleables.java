package app.shared.core;

import com.torsarix.android.R;

/**
 * 위젯이 읽는 사용자 속성 묶음.
 */
public class Styleables {
    /** [0] 왼쪽 화살표 view id, [1] 오른쪽 화살표 view id. */
    public static final int[] KCategoryView = R.styleable.KCategoryView;
}
