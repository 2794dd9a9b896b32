/*
 * Application base that reads the default display's size and density once at startup and offers
 * them to subclasses.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 화면 크기 정보를 제공하는 Application 기본 클래스
 */
public abstract class BaseApplication extends Application {
	protected DisplayMetrics displayMetrics = null;

	/**
	 * Each getter reads displayMetrics, which stays null until initDisplayMetrics runs; onCreate
	 * runs it, so subclasses overriding onCreate must call super first.
	 */
	protected int getDensityDpi() {
		return displayMetrics.densityDpi;
	}

	protected int getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	protected int getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	protected void initDisplayMetrics() {
		this.displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(this.displayMetrics);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		getApplicationContext();
		initDisplayMetrics();
	}
}
