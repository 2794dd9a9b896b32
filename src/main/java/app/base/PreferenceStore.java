package app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import app.crypto.CryptoUtil;

public class PreferenceStore {

    /**
     * A single instance per process. The first getInstance call fixes the file name, and later
     * calls with another prefsName still return that first file's store.
     */
    private static volatile PreferenceStore instance;
    private Context context = null;
    private SharedPreferences preferences;
    private String prefsName = "SPF_BASE_LIB";
    // The AES key of the secure strings, saved under "secureKey" with the first one stored.
    private String secureKey = null;

    /**
     * private constructor. Please use @see getInstance
     */
    private PreferenceStore() {
        this.preferences = this.context.getSharedPreferences("SPF_BASE_LIB", Context.MODE_PRIVATE);
        this.secureKey = this.preferences.getString("secureKey", CryptoUtil.generateKey("AES"));
    }

    /**
     * private constructor. Please use @see getInstance
     *
     * @param context
     * @param prefsName SharedPreferences file name
     */
    private PreferenceStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
        this.preferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.secureKey = this.preferences.getString("secureKey", CryptoUtil.generateKey("AES"));
    }

    /**
     * Singleton 객체를 구현한다. 멀티 스레드 환경에서 사용가능 PreferenceStore 초기 생성 시에는 getInstance(Context
     * context, String prefsName) 를 사용 하세요.
     *
     * @return PreferenceStore instance
     */
    public static synchronized PreferenceStore getInstance() {

        if (instance == null) {
            instance = new PreferenceStore();
        }

        return instance;

    }

    /**
     * Singleton 객체를 구현한다. 멀티 스레드 환경에서 사용가능 PreferenceStore 초기 생성 시 사용하세요.
     *
     * @param context
     * @param prefsName SharedPreferences file name
     * @return PreferenceStore instance
     */
    public static synchronized PreferenceStore getInstance(Context context, String prefsName) {

        // Only the first call uses context and prefsName. Later calls ignore both arguments.
        if (instance == null) {

            instance = new PreferenceStore(context, prefsName);
        }

        return instance;

    }

    /**
     * 클리어 한다.
     */
    public void clear() {
        // commit() writes synchronously on the calling thread. The same holds for every put method
        // below.
        this.getEditor().clear().commit();
    }

    /**
     * boolean을 가져온다.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    /**
     * double을 가져온다.
     */
    public double getDouble(String key, double defaultValue) {
        // Doubles are stored as text, for example 3.5 becomes "3.5". A non-numeric stored string
        // throws NumberFormatException. A key written by putFloat makes getString throw
        // ClassCastException.
        String value = this.preferences.getString(key, "" + defaultValue);
        return Double.parseDouble(value);
    }

    /**
     * Editor를 가져온다.
     */
    public Editor getEditor() {
        // Returns a new editor on every call. Nothing is saved until the caller commits or applies
        // it.
        return this.preferences.edit();
    }

    /**
     * float을 가져온다.
     */
    public float getFloat(String key, float defaultValue) {
        return this.preferences.getFloat(key, defaultValue);
    }

    /**
     * int을 가져온다.
     */
    public int getInt(String key, int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    /**
     * long을 가져온다.
     */
    public long getLong(String key, long defaultValue) {
        return this.preferences.getLong(key, defaultValue);
    }

    /**
     * string을 가져온다.
     */
    public String getSecureString(String key, String defaultValue) {
        return this.getSecureString(key, defaultValue, 0);
    }

    /**
     * string을 가져온다.
     */
    public String getSecureString(String key, String defaultValue, int flag) {
        String value = this.preferences.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        // A value that does not decrypt, such as an empty one or one stored in plain text before
        // secure strings were encrypted, is returned as it is.
        try {
            return CryptoUtil.AESDecrypt(this.secureKey, value);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * @return SharedPreferences instance
     */
    public SharedPreferences getSharedPreferences() {
        return this.preferences;
    }

    /**
     * string을 가져온다.
     */
    public String getString(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    /**
     * boolean값을 저장한다.
     *
     * @param key
     * @param value
     */
    public void putBoolean(String key, boolean value) {
        Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * double값을 저장한다.
     *
     * @param key
     * @param value
     */
    public void putDouble(String key, double value) {
        Editor editor = this.preferences.edit();
        // Stored as a string so that getDouble can read it back without losing double precision.
        editor.putString(key, "" + value);
        editor.commit();
    }

    /**
     * float값을 저장한다.
     *
     * @param key
     * @param value
     */
    public void putFloat(String key, float value) {
        Editor editor = this.preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * int값을 저장한다.
     *
     * @param key
     * @param value
     */
    public void putInt(String key, int value) {
        Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * long값을 저장한다.
     *
     * @param key
     * @param value
     */
    public void putLong(String key, long value) {
        Editor editor = this.preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * string을 저장한다.
     *
     * @param key
     * @param value
     */
    public void putSecureString(String key, String value) {
        this.putSecureString(key, value, 0);
    }

    /**
     * string을 저장한다.
     *
     * @param key
     * @param value
     * @param flag
     */
    public void putSecureString(String key, String value, int flag) {
        Editor editor = this.preferences.edit();
        // The value is stored AES-encrypted, and the key with it so that a later start can read it.
        // An empty value is stored as it is.
        editor.putString("secureKey", this.secureKey);
        try {
            editor.putString(key, TextUtils.isEmpty(value) ? value : CryptoUtil.AES(this.secureKey, value));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        editor.commit();
    }

    /**
     * string을 저장한다.
     *
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
