package app.task;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import app.log.Logger2;

/**
 * 메시지 핸들러를 별도로 타입별 구분하여 관리하기 위하여
 *
 * 자신만의 규칙을 만들어 sendMessage를 하면 된다.
 *
 */
public class TaskManager {

    /**
     * Any arg1 other than TYPE_OBJECT makes the handler cast msg.obj to String.
     */
    public final static int TYPE_OBJECT = -1;
    public final static int TYPE_STRING_MESSAGE = 1;

    private static volatile TaskManager instance;
    private static SparseArray<MessageTask> tasks;

    /**
     * A no-arg Handler binds to the Looper of the thread that loads this class, so every task runs
     * on that thread.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger2.d("Message what=" + msg.what);
            // A message whose what has no registered task is dropped without notice.
            MessageTask task = tasks.get(msg.what);
            if (task != null) {
                // The registered task object is reused, so each message overwrites its fields
                // before run().
                task.what = msg.what;
                task.type = msg.arg1;
                task.errCode = msg.arg2;

                Object object = msg.obj;
                if (task.type == TYPE_OBJECT) {
                    task.object = object;
                } else {
                    task.message = (String) object;
                }

                Logger2.d("task key=" + task.what + ", type=" + task.type + ", errCode=" + task.errCode);
                Logger2.d("task Message=" + task.message);

                // task run
                task.run();
            }
        }

    };

    private TaskManager() {
        tasks = new SparseArray<MessageTask>();
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * task 객체를 리턴한다.
     *
     * @param key task key
     * @return MessageTask
     */
    public MessageTask getTask(int key) {
        return tasks.get(key);
    }

    /**
     * key 값을 가진 task 객체가 있는지 확인한다.
     *
     * @param key task key
     * @return true / false
     */
    public boolean hasTask(int key) {
        return (tasks.indexOfKey(key) >= 0);
    }

    /**
     * 메시지 핸들러를 별도로 타입별 구분하여 관리하기 위하여 등록한다.
     *
     * @param key task key
     * @param task MessageTask
     */
    public void putTask(int key, MessageTask task) {
        tasks.put(key, task);
    }

    /**
     * task 를 제거한다.
     *
     * @param key task key
     * @return true / false
     */
    public boolean remove(int key) {
        if (hasTask(key) == false) return false;
        tasks.remove(key);
        return true;
    }

    public boolean sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = TYPE_OBJECT;
        return handler.sendMessage(msg);
    }

    public boolean sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = TYPE_OBJECT;
        msg.obj = obj;
        return handler.sendMessage(msg);
    }

    public boolean sendMessage(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        // 0 marks string data, so the handler puts obj into task.message.
        msg.arg1 = 0;
        msg.obj = obj;
        return handler.sendMessage(msg);
    }

    /**
     * The caller must set arg1. The default 0 makes the handler cast obj to String.
     */
    public boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

}
