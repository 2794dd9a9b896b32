package app.network;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.log.Logger2;
import app.net.http.HttpResponse;

/**
 * Request Dispatcher
 *
 */
public class RequestDispatcher {

    private static volatile RequestDispatcher instance = null;

    private RequestQueue queue = null;
    private RequestConfig config = null;

    // 우선순위 오름차순 정렬
    private final static Comparator<NetworkTask> priorityComparator = new Comparator<NetworkTask>() {
        @Override
        public int compare(NetworkTask t1, NetworkTask t2) {
            if (t1.priority > t2.priority) return 1;
            else if (t1.priority < t2.priority) return -1;
            else return 0;
        }
    };


    private Runnable worker = new Runnable() {
        @Override
        public void run() {

            int retry = 0;
            int ret = -1;
            HttpResponse response = null;

            // A single worker drains the queue until it is empty, then clears isRunTask so the
            // next add starts a new worker. The queue is read and changed only under its lock,
            // which add and remove also take, so the check for empty and the clearing happen
            // together and a task added meanwhile is either taken here or starts a new worker.
            while (true) {

                synchronized (queue) {
                    if (queue.size() == 0) {
                        queue.isRunTask = false;
                        break;
                    }

                    // linkType 이 지정된 경우 우선순위별 정렬
                    // 우선순위 값이 작을수록 먼저 실행됨
                    if (queue.linkType != -1) {
                        Collections.sort(queue, priorityComparator);
                    }

                    // 항목 하나 가져와서 실행
                    queue.currentTask = queue.get(0);
                }

                retry = config.retry;
                // A task's own retry replaces the config value only when it is positive. For
                // example, config 3 and task 0 gives 3 attempts.
                if (queue.currentTask.retry > 0) retry = queue.currentTask.retry;
                // A zero task timeout falls back to the connect timeout, which is 10000 ms by
                // default.
                if (queue.currentTask.timeOut == 0) queue.currentTask.timeOut = config.timeOutConnect;

                ret = -1;
                response = null;

                for (int i = 0; i < retry; i++) {

                    try {
                        response = queue.currentTask.execute();

                        // 처리 성공?
                        if (response != null && response.code == 200) {
                            queue.currentTask.onResponse(1, response);
                            ret = 1;
                            break;
                        }

                        if (response != null) {
                            Logger2.d("ERROR : " + response.code + ", Message : " + response.result);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (ret < 0) {
                    // Reports the last response code after all attempts fail, or -1 if no response
                    // ever arrived.
                    queue.currentTask.onResponse((response != null) ? response.code : -1, null);
                }

                // The task that ran is removed only after its callback has run. It is removed as
                // itself, not as the head, since a caller may have removed entries meanwhile.
                synchronized (queue) {
                    queue.remove(queue.currentTask); // 처리한 항목은 삭제
                }

                if (queue.linkCount > 0) queue.linkCount--;
            }
        }
    };

    private RequestDispatcher() {
        queue = new RequestQueue();
        config = RequestConfig.getInstance();
    }

    public static RequestDispatcher getInstance() {

        if (instance == null) {
            synchronized (RequestDispatcher.class) {
                instance = new RequestDispatcher();
            }
        }

        return instance;

    }

    /**
     * 단일 작업 요청
     *
     * @param task
     */
    public void add(NetworkTask task) {
        synchronized (queue) {
            queue.add(task);
            if (queue.isRunTask == false) {
                queue.isRunTask = true;
                Thread t = new Thread(worker);
                t.start();
            }
        }
    }

    /**
     * 다중 작업 요청
     *
     * @param tasks      NetworkTask List
     * @param actionType 작업 실행 방식
     */
    public void add(ArrayList<NetworkTask> tasks, int actionType) {
        synchronized (queue) {
            for (NetworkTask task : tasks) {
                queue.add(task);
            }

            if (queue.isRunTask == false) {
                queue.isRunTask = true;
                // linkType and linkCount are set only when no worker is running. Tasks added while
                // a worker runs keep the current mode.
                queue.linkType = actionType;
                queue.linkCount = tasks.size();
                Thread t = new Thread(worker);
                t.start();
            }
        }
    }

    /**
     * 작업 대기 큐에서 해당 인덱스 작업 제거
     *
     * @param index
     */
    public void remove(int index) {
        synchronized (queue) {
            queue.remove(index);
        }
    }

    /**
     * 진행 화면 설정하기
     *
     * @param activity
     * @param progressBar
     */
    public void setView(Activity activity, View progressBar) {
        this.config.activity = activity;
        this.config.progressBar = progressBar;
    }

    public class RequestQueue extends ArrayList<NetworkTask> {
        private static final long serialVersionUID = 1058135201828008306L;

        public NetworkTask currentTask = null;
        public boolean isRunTask = false;
        public int linkType = -1;
        public int linkCount = 0;
    }

}
