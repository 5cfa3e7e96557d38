/*
 * Probes a TCP port described by a task's JSON extend field and reports each result through
 * PushSDK as the task id, a bar and a text line. execute checks the task and reads the first
 * target, then excTCPing does the work on a new thread, so execute returns before any probe runs
 * and the callbacks fire from that thread. Each round connects a fresh socket and times it in
 * nanoseconds, and a final line sums up the rounds that connected.
 */
package com.branezo.routerservice.policy

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.branezo.hpush.PushSDK
import com.branezo.toolkit.bean.TaskData
import com.branezo.toolkit.bean.TcpData
import com.branezo.toolkit.utils.GsonUtils
import com.branezo.toolkit.utils.LogUtils
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.function.Consumer

/**
 * Netcat端口测试
 */
class TCPingTask(taskData: TaskData, taskId: Long) :Order(taskData, taskId){

    override fun execute(onSuccess: Consumer<Void?>, onError: Consumer<Exception>) {
        if (taskData == null || TextUtils.isEmpty(taskData.extend)) {
            onError.accept(Exception("taskData == null || TextUtils.isEmpty(taskData.extend)"))
            return
        }
        // The extend field holds a JSON array; only its first element drives the probe, and an
        // empty array fails the task.
        val tcpDataList: List<TcpData> = GsonUtils.fromJson<List<TcpData>>(taskData.extend,object : TypeToken<List<TcpData>>() {}.type)
        if(tcpDataList.isNotEmpty()){
            val hostName = tcpDataList[0].address
            val port = tcpDataList[0].port
            // n is the round count, i the pause between rounds in seconds, w the connect timeout
            // in milliseconds, and d whether each line gets a timestamp.
            val cycleCount = tcpDataList[0].n
            val delay = tcpDataList[0].i
            val timeOut = tcpDataList[0].w
            val printTime = tcpDataList[0].d
            excTCPing(hostName, port, cycleCount, delay, timeOut, printTime,onSuccess, onError)
        } else {
            onError.accept(Exception("no TCPing target"))
        }
    }

    private fun excTCPing(hostName: String, port: String, cycleCount: Int, delay: Int, timeout: Int, printTime: Boolean, onSuccess: Consumer<Void?>, onError: Consumer<Exception>) {
        Thread(object : Runnable {
            override fun run() {
                val responseTimes: MutableList<Long> = ArrayList()
                val dateFormatForLog = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val df = DecimalFormat("0.000")
                var portInt: Int
                try {
                    // A port that is no number or out of range fails the task.
                    portInt = port.toInt()
                    require(portInt in 0..65535) { "port out of range: $port" }
                } catch (e: IllegalArgumentException) {
                    LogUtils.e("TCPing invalid port: $port")
                    onError.accept(e)
                    return
                }
                // A count of zero or less sends no probe and no summary, yet still reports
                // success.
                for (i in 0 until cycleCount) {
                    val currentTimeStr = if (printTime) dateFormatForLog.format(Date()) + " " else ""
                    val socket = Socket()
                    val startTime = System.nanoTime()
                    try {
                        // A refused, unreachable or unresolvable host throws an IOException and is
                        // reported as No response; the timeout is in milliseconds and 0 waits
                        // without limit.
                        socket.connect(InetSocketAddress(hostName, portInt), timeout)
                        val responseTime = System.nanoTime() - startTime
                        responseTimes.add(responseTime)
                        val msg = (currentTimeStr + "Probing " + hostName + ":" + port + "/tcp - Port is open"
                                + " - time=" + df.format(responseTime / 1000 / 1000.0) + "ms")
                        PushSDK.sendMessage(taskId.toString() + "|" + msg)
                        LogUtils.d(msg)
                    } catch (e: IOException) {
                        val outPutStr = (currentTimeStr + "Probing " + hostName + ":" + port + "/tcp - No response")
                        PushSDK.sendMessage(taskId.toString() + "|" + outPutStr)
                        LogUtils.d(outPutStr)
                    } finally {
                        try {
                            socket.close()
                        } catch (ignored: IOException) {
                        }
                    }
                    // Pauses only between rounds: n=3 and i=2 give two 2-second sleeps and none
                    // after the last probe.
                    if (delay > 0 && i < cycleCount - 1) {
                        try {
                            Thread.sleep(delay * 1000L)
                        } catch (e: InterruptedException) {
                            // Restores the interrupt flag and quits, sending no summary and
                            // calling neither callback.
                            Thread.currentThread().interrupt()
                            return
                        }
                    }
                }
                // Only connects that succeeded are in the list, so failed rounds do not enter the
                // statistics, and a run where all fail sends no summary.
                if (responseTimes.isNotEmpty()) {
                    val min = Collections.min(responseTimes)
                    val max = Collections.max(responseTimes)
                    var sum = 0L
                    for (responseTime in responseTimes) {
                        sum += responseTime
                    }
                    // Integer division in nanoseconds drops any remainder below one nanosecond.
                    val avg = sum / responseTimes.size
                    val outPutStr = ("Ping statistics for " + hostName + ":" + port + " - "
                            + "Minimum = " + df.format(min / 1000 / 1000.0) + "ms, "
                            + "Maximum = " + df.format(max / 1000 / 1000.0) + "ms, "
                            + "Average = " + df.format(avg / 1000 / 1000.0) + "ms")
                    PushSDK.sendMessage(taskId.toString() + "|" + outPutStr)
                    LogUtils.d(outPutStr)
                }
                // Success means the run finished, not that the port answered.
                onSuccess.accept(null)
            }
        }, "TCPingTask").start()
    }
}
