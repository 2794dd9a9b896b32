package app.task;

/**
 * task 구현
 */
public class MessageTask extends Thread {
    /**
     * Set by TaskManager from the message just before run() is called.
     */
    public int what = -1; // task key
    public int type = TaskManager.TYPE_OBJECT; // data type
    public int errCode = -1;
    public String message = "";
    public Object object = null;
}
