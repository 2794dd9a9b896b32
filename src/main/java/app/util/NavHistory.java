package app.util;

import app.log.Logger2;

import java.util.ArrayList;

/**
 * Index 0 is the current screen; older screens follow it.
 */
public class NavHistory {
	public ArrayList<String> history = new ArrayList<>();


    public void clear() {
        history.clear();
    }

    /**
     * 현재화면을 가져온다
     */
	public String get() {
		return history.get(0);
	}

    /**
     * 현재 화면을 삭제하고 이전화면을 리턴한다
     * @return : 이전화면
     */
	public String goBack() {
        // Needs at least two entries (see isBack); with only one, the get after the removal
        // throws.
        history.remove(0);
        return history.get(0);
    }

    /**
     * Back 버튼처리
     * @return : 이전 또는 다른 화면이 있을때 true , 현재 화면만 있을때 false
     */
    public boolean isBack() {
        return history.size() > 1;
    }

    public String pop() {
        try {
            return history.remove(0);
        } catch(Exception e) {
            return "";
        }
    }

    /**
     * 최신정보를 가장 먼저 넣는다 (우선 최상위)
     */
    public void push(String data) {
        Logger2.error("data:"+data+" ("+history.size()+")");
        try {
            // Skips pushing the same screen twice in a row. On an empty list get(0) throws, and
            // the catch lets the add go ahead.
            if(data.equals(history.get(0))) {
                return;
            }
        } catch(Exception e){}

        history.add(0, data);
    }

	public int size() {
		return history.size();
	}

    public String top() {
        return history.get(0);
    }
}
