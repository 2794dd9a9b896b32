package app.log;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 로그 클래스 <p/> 기본 Tag는 'LOG'이면 사용하고자 하는 이름으로 바꾸면 된다. <p/> TAG 를 변경하여 고유 태그로 지정할 수
 * 있다. <p/> 각 메소드별 로그 레벨에 따라 메시지 출력을 on / off 할 수 있다. 아래와 같이 설정하면 지정된 로그 레벨만 출력됨.
 * <p/> <code>
 * ENABLE_V = false;
 * ENABLE_D = false;
 * ENABLE_I = true;
 * ENABLE_W = true;
 * ENABLE_E = true;
 * </code>
 *
 */
public class Logger2 {

    public static boolean ENABLE_E = true;
    public static boolean ENABLE_D = true;
    public static boolean ENABLE_I = true;
    public static boolean ENABLE_W = true;
    public static boolean ENABLE_V = true;
    public static String TAG = "LOG";

    /**
     * @category 출력하기 위한 메시지를 생성한다.
     * @param msg
     * @return message
     */
    private static String buildMessage(String msg) {
        // Frame 0 is buildMessage and frame 1 is the public log method, so frame 2 is its caller.
        // Calling buildMessage through one more helper would report the wrong line. Example
        // output: "[pkg.Cls|42|run] msg".
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return "[" + caller.getClassName() + "|" + caller.getLineNumber()
                + "|" + caller.getMethodName() + "] " + msg;
    }

    /**
     * @category debug 메소드 레벨에서 메시지를 출력한다.
     * @param msg debug
     */
    public static void d(String msg) {
        if (ENABLE_D) {
            Log.d(TAG, buildMessage(msg));
        }
    }

    /**
     * define value 명을 찾아서 메시지를 출력한다.
     * <p/>
     * ** Sample 코드 **
     * <code>
     * Logger2.d("ret", Build.VERSION_CODES.class, "GINGER", ret);
     * </code>
     * ** output **<br/>
     * ret GINGERBREAD(9)
     *
     * @param msg
     * @param className
     * @param define_prefix
     * @param define_value
     *
     */
    public static void d(String msg, Class<?> className, String define_prefix, int define_value) {
        if (ENABLE_D) {
            String output = getMemberName(className, define_prefix, define_value);
            Log.d(TAG, buildMessage(msg) + " " + output + "(" + define_value + ")");
        }
    }

    /**
     * @category debug 메소드 레벨에서 메시지를 출력한다.
     * @param tag (TAG명)
     * @param msg (debug message)
     */
    public static void d(String tag, String msg) {
        if (ENABLE_D) {
            Log.d(tag, buildMessage(msg));
        }
    }

    /**
     * @category debug 메소드 레벨에서 메시지를 출력한다.
     * @param msg debug
     */
    public static void debug(String msg) {
        if (ENABLE_D) {
            Log.d(TAG, buildMessage(msg));
        }
    }

    /**
     * define value 명을 찾아서 메시지를 출력한다. d(String, Class, String, int) 와 같다.
     */
    public static void debug(String msg, Class<?> className, String define_prefix, int define_value) {
        if (ENABLE_D) {
            String output = getMemberName(className, define_prefix, define_value);
            Log.d(TAG, buildMessage(msg) + " " + output + "(" + define_value + ")");
        }
    }

    /**
     * @category Error 메소드 레벨에서 메시지를 출력한다.
     * @param msg error
     */
    public static void error(String msg) {
        if (ENABLE_E) {
            Log.e(TAG, buildMessage(msg));
        }
    }

    /**
     * @category Error 메소드 레벨에서 메시지를 출력한다.
     * @param msg error
     */
    public static void e(String msg) {
        if (ENABLE_E) {
            Log.e(TAG, buildMessage(msg));
        }
    }

    /**
     * @category Error 메소드 레벨에서 메시지를 출력한다.
     * @param tag     (TAG 명)
     * @param errmsg (error message)
     */
    public static void e(String tag, String errmsg) {
        if (ENABLE_E) {
            Log.e(tag, buildMessage(errmsg));
        }
    }

    /**
     * define name 을 찾기 위하여 사용.
     *
     * @param className
     * @param define_prefix
     * @param define_value
     * @return String member name
     */
    public static String getMemberName(Class<?> className, String define_prefix, int define_value) {
        String output = "Unknown";
        try {
            // Reads static int fields through getInt. Fields of other types or instance fields
            // throw, and that is swallowed by the inner catch.
            for (Field field : className.getDeclaredFields()) {
                if (field != null) {
                    try {
                        if (field.getInt(className) == define_value) {
                            output = field.getName();
                            // Returns the first name with the prefix. Otherwise the last matching
                            // name is kept, or "Unknown" if none matched. For example,
                            // Build.VERSION_CODES with "GINGER" and 9 gives GINGERBREAD.
                            if (TextUtils.isEmpty(output) || output.startsWith(define_prefix)) {
                                return output;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            d(e.getLocalizedMessage());
        }

        return output;
    }

    /**
     * @category info 메소드 레벨에서 메시지를 출력한다.
     * @param msg
     */
    public static void i(String msg) {
        if (ENABLE_I) {
            Log.i(TAG, buildMessage(msg));
        }
    }

    /**
     * @category info 메소드 레벨에서 메시지를 출력한다.
     * @param tag     (TAG명)
     * @param infomsg (info message)
     */
    public static void i(String tag, String infomsg) {
        if (ENABLE_I) {
            Log.i(tag, buildMessage(infomsg));
        }
    }

    /**
     * @category verbose 메소드 레벨에서 메시지를 출력한다.
     * @param msg (verbose message)
     */
    public static void v(String msg) {
        if (ENABLE_V) {
            Log.v(TAG, buildMessage(msg));
        }
    }

    /**
     * @category verbose 메소드 레벨에서 메시지를 출력한다.
     * @param tag (TAG명)
     * @param msg (verbose message)
     */
    public static void v(String tag, String msg) {
        if (ENABLE_V) {
            Log.v(tag, buildMessage(msg));
        }
    }

    /**
     * @category Warn 메소드 레벨에서 메시지를 출력한다.
     * @param errmsg
     */
    public static void w(String errmsg) {
        if (ENABLE_W) {
            Log.w(TAG, buildMessage(errmsg));
        }
    }

    /**
     * @category Warn 메소드 레벨에서 메시지를 출력한다.
     * @param tag     (TAG명)
     * @param errmsg (warn message)
     */
    public static void w(String tag, String errmsg) {
        if (ENABLE_W) {
            Log.w(tag, buildMessage(errmsg));
        }
    }

}
