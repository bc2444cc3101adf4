/*
 * Keeps one MCUUartThread per UPnP device, keyed by the device's UDN string in a static concurrent
 * map, and routes commands and callbacks to it. addMCUThread must run for a device before
 * setCmdCallback or sendCmd have any effect, because both do nothing when no thread is cached.
 * delMCUThread removes the thread and closes it. The singleton from getInstatnce also exposes a
 * bounded thread pool whose rejection handler trims the queue when the pool is saturated.
 */
package com.bravevan.library.mcu;

import android.util.Log;

import com.bravevan.library.mcu.thread.MCUUartThread;
import com.bravevan.library.upnp.IWiimuActionCallback;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.model.meta.RemoteDevice;

public class SendCmdManagerImpl implements ISendCmdManager {

    private static SendCmdManagerImpl manager = new SendCmdManagerImpl();

    /**
     * The map is static and concurrent, so every caller shares one table with one entry per UDN.
     */
    public static ConcurrentHashMap<String, MCUUartThread> uartThreadMap = new ConcurrentHashMap<String, MCUUartThread>();

    private Executor executorServices = createDefaultExecutor();

    private Executor createDefaultExecutor(){
        // The pool runs 8 core threads and adds up to 16 only once the 512-slot queue is full, and
        // threads above 8 exit after 5 idle seconds. With all 8 core threads busy, tasks 9 to 520
        // queue, tasks 521 to 528 start threads 9 to 16, and task 529 goes to the handler.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 16, 5L, TimeUnit.SECONDS, new ArrayBlockingQueue(512)) {
            protected void beforeExecute(Thread thread, Runnable runnable) {
                super.beforeExecute(thread, runnable);
                // Each worker is renamed before every task, so logs show its id and the active
                // count at that moment.
                thread.setName("Thread " + thread.getId() + " (Active: " + getActiveCount() + ")");
                Log.i("MUZO-UI", "SCAN SERVICE Thread " + thread.getId() + " (Active: " + getActiveCount() + ")");
            }
        };

        // keep only the head of the queue when saturated, then discard the rejected task
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
            public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                Runnable last = threadPoolExecutor.getQueue().peek();
                BlockingQueue bq = threadPoolExecutor.getQueue();
                if(bq != null) {
                    bq.clear();
                    if(last != null) {
                        bq.add(last);
                    }
                }
                String older =  "Thread pool saturated, discarding execution of \'" + runnable.getClass() + "\', consider raising the maximum pool or queue size";
                Log.v("UpnpLog",older);
                // DiscardPolicy drops the rejected runnable without running it. By this point the
                // queue has shrunk to at most its head, so 512 waiting tasks become 1.
                super.rejectedExecution(runnable, threadPoolExecutor);
            }
        });

        return executor;
    }

    public static SendCmdManagerImpl getInstatnce(){
        // manager is created when the class loads, so this returns that existing instance.
        if(manager==null){
            manager = new SendCmdManagerImpl();
        }
        return manager;
    }

    public void addMCUThread(final RemoteDevice remoteDevice){
                String ip = remoteDevice.getIdentity().getDescriptorURL().getHost();
                String uuid = remoteDevice.getIdentity().getUdn().toString();
                // Re-adding a device first closes its cached thread, so a UDN never keeps two
                // threads. The new thread is built with the descriptor URL host and port 8899 and
                // started with doTask before it is stored.
                MCUUartThread cachedThread = uartThreadMap.get(uuid);
                if(cachedThread!=null){
                    cachedThread.close();
                }
                MCUUartThread thread = new MCUUartThread(uuid,ip,8899);
                thread.doTask();
                uartThreadMap.put(uuid,thread);

    }

    public void delMCUThread(final RemoteDevice remoteDevice){
        try {
                    String uuid = remoteDevice.getIdentity().getUdn().toString();
                    MCUUartThread cachedThread = uartThreadMap.get(uuid);
                    uartThreadMap.remove(uuid);
                    if (cachedThread != null) {
                        cachedThread.close();
                    }
        } catch (Exception e) {}
    }

    @Override
    public void setCmdCallback(RemoteDevice remoteDevice, IWiimuActionCallback callback) {
        String uuid = remoteDevice.getIdentity().getUdn().toString();
        MCUUartThread cachedThread = uartThreadMap.get(uuid);
        if(cachedThread!=null){
            cachedThread.setCallback(callback);
        }
    }

    @Override
    public void sendCmd(RemoteDevice remoteDevice, String command) {
        String uuid = remoteDevice.getIdentity().getUdn().toString();
        MCUUartThread cachedThread = uartThreadMap.get(uuid);
        if(cachedThread!=null){
            cachedThread.sendCommand(command);
        }
    }

    private void testSendCmd(){
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for(Map.Entry<String, MCUUartThread> entry:uartThreadMap.entrySet()){
                    entry.getValue().sendCommand("MCU+USB+GET&MCU+MMC+GET&");
                    entry.getValue().sendCommand("MCU+PAS+GET&");
                }
            }
        }, 5000,5000);
    }

    public Executor getExecutorServices() {
        return executorServices;
    }
}
