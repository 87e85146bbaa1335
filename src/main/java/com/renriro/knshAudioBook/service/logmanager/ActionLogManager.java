/*
 * Keeps a first-in-first-out queue of user action log entries on disk and uploads them one at a
 * time from a background thread. addActionLog builds an entry and push appends it. The monitor
 * thread removes the head with pop and uploads it. push and pop are synchronized, and each
 * rewrites the whole queue as JSON to a private file. Entries left unsent are read back by load
 * when the singleton is first built. setContextAndConnectivityManager must run before getInstance
 * and monitor, because load needs the context and the thread checks connectivity through the
 * manager.
 */
package com.renriro.knshAudioBook.service.logmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.renriro.knshAudioBook.callback.StatusCallback;
import com.renriro.knshAudioBook.datatypes.LogActionType;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiError;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.modelv2.SimpleStatus;
import com.renriro.knshAudioBook.user.UserInfo;
import com.renriro.knshAudioBook.utils.DateHelper;
import com.renriro.knshAudioBook.utils.DeviceIDHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.PriorityQueue;

public class ActionLogManager {
    private static ActionLogManager instance = null;
    private static ConnectivityManager cm;

    @JsonIgnore
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Wraps the queue for serialization. After load its list is the same object as logQueue, and
     * save points it at logQueue again before each write.
     */
    @JsonIgnore
    LogStoreModel model = new LogStoreModel();

    /**
     * Index 0 is the next entry to upload, and push appends at the tail. The list is changed only
     * by push, pop and load.
     */
    private ArrayList<LogObject> logQueue = new ArrayList<>();
    /**
     * Non-null once monitor has started the upload thread, so later monitor calls start no second
     * thread.
     */
    private Thread runThread;

    @JsonIgnore
    private static Context context;

    PriorityQueue<String> queue = new PriorityQueue<String>();

    /**
     * Restores entries left in the file. If the context is not set yet, the lookup in load throws,
     * the exception is caught and the queue starts empty.
     */
    public ActionLogManager(){
        load();
    }


    /**
     * The first call runs load, so it decides what is restored from disk; the context must already
     * be set by then.
     */
    public static ActionLogManager getInstance() {
        if(instance == null) {
            synchronized (ActionLogManager.class) {
                if(instance == null) {
                    instance = new ActionLogManager();
                }
            }
        }
        return instance;
    }

    public static void setContextAndConnectivityManager(Context ctx, ConnectivityManager connectivityManager){
        context = ctx;
        cm = connectivityManager;
    }

    public static Context getContext(){
        return context;
    }

    /**
     * Stores actionType as its string value. push saves the entry to disk before returning, so it
     * is kept even if it is never uploaded.
     */
    public void addActionLog(LogActionType actionType, String email, String deviceId, boolean inDownloadArea
            , String fromIssueArea, String issueId, String audioTitle, String time){
        Log.d("wei", "log email=" + email + " actionType=" + actionType.value()
                + " inDownloadArea=" + inDownloadArea
                + " fromIssueArea" + fromIssueArea
                + " issueId=" + issueId + " audioTitle=" + audioTitle
                + " time" + time);


        LogObject logObject = new LogObject(actionType.value(), email, deviceId, inDownloadArea, fromIssueArea,
                issueId, audioTitle, time);
        push(logObject);
    }

    /**
     * Fills in the signed-in user's email, the installation id and the current time as a 14-digit
     * yyyyMMddHHmmss string, then delegates to the full overload.
     */
    public void addActionLog(LogActionType actionType, boolean inDownloadArea
            , String fromIssueArea, String issueId, String audioTitle){
        UserInfo ui = UserInfo.getInstance();
        addActionLog(actionType, ui.getEmail(), DeviceIDHelper.getInstallationId(),inDownloadArea, fromIssueArea,issueId,audioTitle,
                DateHelper.parseStringByDate(new Date(), "yyyyMMddHHmmss"));
    }

    /**
     * Runs one endless loop. With no network it waits 10 s and with an empty queue 5 s; otherwise
     * it takes the head entry, starts its upload and waits 1 s, so at most about one upload starts
     * per second. Exceptions, including interrupts during sleep, are swallowed, and the loop has
     * no exit.
     */
    public void monitor() {
        if(runThread == null) {
            runThread = new Thread((new Runnable() {
                @Override
                public void run() {
                    while(true) {
                        try {
                            if(!isNetworkConnected()) {
                                Thread.sleep(10000);
                                continue;
                            }
                            if(logQueue.size() == 0) {
                                Thread.sleep(5000);
                                continue;
                            }
                        } catch(Exception ignored) {}
                        // The entry is taken off the queue before uploading, and pop() saves the
                        // queue, so the file no longer lists it; a failed upload is pushed back.
                        LogObject obj = pop();
                        try {
                            if(obj != null) {
                                // failed uploads are re-queued until they have been tried 10 times
                                uploadLog(obj, status -> {
                                    if(!status) {
                                        obj.tryCount++;
                                        // From tryCount 0, the tenth failure raises it to 10,
                                        // which is not below 10, so the entry is dropped. A
                                        // re-pushed entry goes to the tail, behind any entries
                                        // queued in the meantime.
                                        if(obj.tryCount < 10) push(obj);
                                    }
                                });
                                Thread.sleep(1000);
                            } else {
                                Thread.sleep(5000);
                                continue;
                            }
                        } catch(Exception ignored) {}
                    }
                }
            }));
            runThread.start();
        }
    }

    /**
     * cm must have been set. Returns false when there is no active network or it is not connected.
     */
    private boolean isNetworkConnected() {
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Reports true only from saveLogStatus and false from handleNormalError, a transport failure
     * (handleVolleyError, which here shows no dialog) or a thrown exception.
     */
    private void uploadLog(LogObject obj, StatusCallback callback) {
        try {
            ApiRequest.getInstance(getContext()).saveLog(obj.actionType, obj.email, obj.issueId
                    ,obj.audioTitle, obj.fromIssueArea, obj.time, obj.inDownloadArea, new ApiCallback(){
                        @Override
                        public void saveLogStatus(SimpleStatus simpleStatus){
                            super.saveLogStatus(simpleStatus);
                            callback.processStatus(true);
                        }
                    }, new FailureHandler(getContext()){
                        @Override
                        public void handleNormalError(ApiError apiError){
                            callback.processStatus(false);
                        }
                        @Override
                        protected void handleVolleyError(VolleyError volleyError){
                            callback.processStatus(false);
                        }
                    }
            );
        } catch(Exception e) {
            callback.processStatus(false);
        }
    }

    /**
     * Appends and saves while holding the manager's lock, so the file matches the queue after
     * every change.
     */
    private synchronized void push(LogObject obj) {
        logQueue.add(obj);
        save();
    }

    private synchronized LogObject popWithoutRemove() {
        if(logQueue.size() == 0) return null;
        return logQueue.get(0);
    }

    /**
     * Returns null on an empty queue. Otherwise it removes the head and rewrites the file before
     * returning it.
     */
    private synchronized LogObject pop() {
        if(logQueue.size() == 0) return null;
        LogObject obj = logQueue.get(0);
        logQueue.remove(obj);
        save();
        return obj;
    }

    /**
     * A missing file gives an empty queue. An unreadable or malformed file is caught the same way,
     * and the next save overwrites it.
     */
    private void load() {
        String fileName = getSaveFileName();
        try {
            File file = getContext().getFileStreamPath(fileName);
            if(file == null || !file.exists()) {
                model = new LogStoreModel();
                logQueue = new ArrayList<>();
            } else {
                FileInputStream is = getContext().openFileInput(fileName);
                model = mapper.readValue(is, LogStoreModel.class);
                logQueue = model.getList();
            }
        } catch(Exception e) {
            model = new LogStoreModel();
            logQueue = new ArrayList<>();
        }
    }

    /**
     * Re-links model to logQueue because load can replace logQueue with another list. The whole
     * queue is written every time, so each write grows with the number of pending entries. On
     * failure only the stack trace is printed and the in-memory queue is left as it is.
     */
    private synchronized void save() {
        try {
            String fileName = getSaveFileName();
            model.setList(logQueue);
            String result = mapper.writeValueAsString(model);
            writeToFile(fileName, result);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void writeToFile(String fileName, String content) {
        try {
            // MODE_PRIVATE replaces the file's previous content instead of appending to it, and
            // keeps the file private to this app.
            FileOutputStream os = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            os.write(content.getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * load and save both use this single name, so they always read and write the same file in the
     * app's files directory.
     */
    private String getSaveFileName() {
        return "log_queue.dat";
    }
}
