/*
 * Plain record for one city: two names, two dest fields and a selection flag.
 */
package com.torsarix.android.views.widget.favorate;

public class City {
    public String name_kor = "";
    public String name_eng = "";
    public String dest_id = "";
    public String dest_type= "";

    public boolean isSelected = false;
}
