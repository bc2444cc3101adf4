/*
 * Every ten seconds while the app is in the foreground, reads the history file kept for the
 * current Wi-Fi SSID and finds remembered devices that neither the SSDP scan map nor
 * OnlineDevcieManager.onlineDevMap lists. For each such device, it feeds a synthetic UPnP search
 * response into the cling router, so the UPnP stack handles it as if the device had replied. The
 * thread itself only starts a Timer, and each Timer tick submits a CheckIPThread to a bounded
 * pool. That task reads the file, announces the devices and rewrites the history; stopWork cancels
 * the Timer.
 */
package com.bravevan.library.onlineprotect;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.onlineprotect.entity.IPScanEntity;
import com.bravevan.library.onlineprotect.utils.IPScanUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

/**
 * 用来搜索以前ssid下获得过的设备是否在线
 */

public class SearchOffLineDeviceThread extends Thread {

    private final String TAG = "WiimuSDK";
    private boolean isRunning = false;
    private Timer timer = null;
    private Executor executorService;
    /**
     * Each CheckIPThread replaces this with the list it read, and removals in its run happen on
     * that same list object.
     */
    private List<IPScanEntity> entityList = new ArrayList<>();

    public SearchOffLineDeviceThread() {
        executorService = createDefaultExecutor();
    }


    private Executor createDefaultExecutor() {
        // Eight core threads; threads beyond eight, up to sixteen, start only once the 512-slot
        // queue is full and end after five idle seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(8, 16, 5L, TimeUnit.SECONDS, new ArrayBlockingQueue(512)) {
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                t.setName("Thread " + t.getId() + " (Active: " + this.getActiveCount() + ")");
                Log.i("MUZO-UI", "SCAN SERVICE " + "Thread " + t.getId() + " (Active: " + this.getActiveCount() + ")");
            }
        };
        // 队列满时清空队列，只保留队首任务
        threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                // Keeps only the oldest waiting task and drops the rest along with the rejected
                // one, since DiscardPolicy does nothing with it; e.g. with sixteen busy threads
                // and 512 queued tasks, one more submit leaves a single task queued.
                Runnable task = e.getQueue().peek();
                BlockingQueue bq = e.getQueue();
                if (bq != null) {
                    bq.clear();
                    if (task != null) {
                        bq.add(task);
                    }
                }

                String msg = "Thread pool saturated, discarding execution of \'" + r.getClass() + "\', consider raising the maximum pool or queue size";
                Log.v("UpnpLog", msg);
                super.rejectedExecution(r, e);
            }
        });
        return threadPoolExecutor;
    }

    @Override
    public void run() {
        // Returns right after scheduling, so this thread ends at once and the work runs on the
        // Timer's own thread.
        startTimer();
    }

    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks while the app is in the background do nothing; the first tick comes after
                // one second, then one every ten seconds.
                boolean forceGround = WiimuUpnpApplication.instance.isAppOnForeground();
                if (forceGround) {
                    doWork();
                }
            }
        }, 1 * 1000, 10 * 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void doWork() {

        WifiManager wm = (WifiManager) WiimuUpnpApplication.instance.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return;
        }
        // Android reports the SSID wrapped in double quotes; stripping them gives the name passed
        // to getIPScanFile.
        String curSSID = wm.getConnectionInfo().getSSID().replaceAll("\"","");
        String curIp = IPScanUtils.int2Ip(wm.getConnectionInfo().getIpAddress());
        File file = IPScanUtils.getIPScanFile(curSSID);
        if (executorService != null) {
            executorService.execute(new CheckIPThread(file,curSSID, curIp));
        }
    }

    public void stopWork() {
        isRunning = false;
        stopTimer();
    }

    private class CheckIPThread implements Runnable {

        private File file;
        private String ssid;
        private String ip;

        public CheckIPThread(File f, String ssid, String ip) {
            this.file = f;
            this.ssid = ssid;
            this.ip = ip;
        }

        @Override
        public void run() {
            List<IPScanEntity> ipScanEntities = getIPScanList();
            Log.i(TAG, "ipScanEntities: " + ipScanEntities);
            entityList = ipScanEntities;
            for (int i = 0; i < ipScanEntities.size(); i++) {
                IPScanEntity ipScanEntity = ipScanEntities.get(i);
                // If any remembered IP fails the range check against the local IP, the SSID's
                // stored data is removed, and nothing is announced or rewritten on this tick.
                if (!IPScanUtils.isInRange(ipScanEntity.getIp(), ip)) {
                    IPScanUtils.removeLYQFileBySSID(ssid);
                    return;
                }

                if (TextUtils.isEmpty(ipScanEntity.getIp())
                        || TextUtils.isEmpty(ipScanEntity.getUuid())
                        || OnlineDevcieManager.onlineDevMap.containsKey(ipScanEntity.getIp())) {
                    continue;
                }
            }

            int num = entityList.size();

            StringBuffer sb = new StringBuffer();
            HashMap<String,Integer> onlineUUIDMap = new HashMap<>();

            StringBuffer onlineSb = new StringBuffer();
            // Every online entry becomes a history line and marks its uuid with count 1, so
            // remembered records with that uuid are dropped below.
            ConcurrentHashMap<String, String> onlineMap = OnlineDevcieManager.onlineDevMap;
            for(Map.Entry<String,String> en:onlineMap.entrySet()) {
                IPScanEntity scanEntity = new IPScanEntity(en.getKey(), en.getValue(), null);
                onlineSb.append(scanEntity.toString() + "\r\n");
                onlineUUIDMap.put(scanEntity.getUuid(),1);
            }
            if (!entityList.isEmpty()) {
                // Walks backward so remove(i) never shifts an index still to be visited; because
                // of this direction, the last record in the file wins among duplicates. Example:
                // if lines A and then B share a uuid, B is visited first, kept and counted, then A
                // finds count 1 and is removed.
                for (int i = num - 1; i >= 0; i--) {
                    IPScanEntity scanEntity = entityList.get(i);
                    Integer count = onlineUUIDMap.get(scanEntity.getUuid());
                    if (count == null){
                        count = 0;
                    }

                    // Records already seen by the SSDP scan, already online, or already kept
                    // earlier in this pass are dropped and not written back.
                    if ((IPScanUtils.ssdpScanMap.containsKey(scanEntity.getUuid())) || (count >0)) {
                        entityList.remove(i);
                    } else {
                        onlineUUIDMap.put(scanEntity.getUuid(),(++count));
                        // Records with an empty IP or uuid still mark their uuid but are neither
                        // written nor announced.
                        if (TextUtils.isEmpty(scanEntity.getIp())
                                || TextUtils.isEmpty(scanEntity.getUuid())) {
                            continue;
                        }
                        sb.append(scanEntity.toString() + "\r\n");
                        makeDeviceOnline(scanEntity);
                    }
                }
            }

            // The history is rewritten with kept records first, then online devices, one
            // CRLF-terminated line each.
            sb.append(onlineSb.toString());
            IPScanUtils.writeHistoryData(sb.toString(),ssid);
        }

        /**
         * 读取文件中保存的 ip@uuid 记录
         */
        private List<IPScanEntity> getIPScanList() {
            List<IPScanEntity> list = new ArrayList<>();
            // A missing or unreadable file is caught below and yields an empty list.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                String lineTxt = null;
                while ((lineTxt = br.readLine()) != null) {
                    if (lineTxt.contains("@")) {
                        // Lines without @ are skipped. Because split drops trailing empty strings,
                        // "ip@" splits into one element, so index 1 throws and only that line is
                        // skipped, while "@uuid" yields an empty IP.
                        String[] ipuuid = lineTxt.split("@");
                        try {
                            list.add(new IPScanEntity(ipuuid[0], ipuuid[1]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        private void makeDeviceOnline(IPScanEntity entity) {

            // Nothing is sent when the entity has no uuid or the UPnP service is not set up.
            if (TextUtils.isEmpty(entity.getUuid()) || WiimuUpnpApplication.upnpservice == null) {
                return;
            }

            Router router = WiimuUpnpApplication.upnpservice.getRegistry().getUpnpService().getRouter();
            if (router == null) {
                return;
            }

            String responseStr = getDataPacket(entity);
            byte[] buf = responseStr.getBytes();
            try {
                DatagramPacket datagram = new DatagramPacket(buf, buf.length);
                DatagramProcessor datagramProcessor = new DatagramProcessorImpl();
                datagram.setAddress(InetAddress.getByName(entity.getIp()));
                Log.i(TAG, "makeDeviceOnline: " + entity.getIp() + " " + entity.getUuid());
                // The text is parsed as a datagram arriving from the device's own address and
                // handed to the router as if the device had answered an SSDP search.
                IncomingDatagramMessage msg = datagramProcessor.read(InetAddress.getByName(entity.getIp()), datagram);
                router.received(msg);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (AssertionError e){
                e.printStackTrace();
            }

        }

        private String getDataPacket(IPScanEntity entity) {
            StringBuffer sb = new StringBuffer();
            sb.append("HTTP/1.1 200 OK\r\n");
            sb.append("CACHE-CONTROL: max-age=1800\r\n");
            sb.append("LOCATION: http://" + entity.getIp() + ":59152/description.xml\r\n");
            sb.append("SERVER: Linux/2.6.21\r\n");
            sb.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
            // The MAC header is added only when the entity has a non-empty MAC, and the MAC is
            // upper-cased.
            if (!TextUtils.isEmpty(entity.getMac()))
                sb.append("MAC: " + entity.getMac().toUpperCase() + "\r\n");
            sb.append("USN: " + entity.getUuid() + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
            sb.append("\r\n");
            return sb.toString();
        }

    }


}
