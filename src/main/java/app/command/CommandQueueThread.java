/*
 * Runs a worker thread that feeds device commands one at a time to a Handler. Producers push
 * commands onto the shared CommandList, at the tail or head, and notify it. run() polls one
 * command, hands it to the Handler as a Message, then waits on the thread object itself for up to
 * 60 seconds before polling again. Callers use awaitReady to block until run() has started, and
 * requestStop to end the loop.
 */
package app.command;

import android.os.Handler;
import android.os.Message;

import app.device.command.CommandList;
import app.device.command.CommandList.Command;
import app.util.DebugLog;

import java.util.Iterator;
import java.util.List;
import com.jalrolor.app.smartlink.R;

/**
 * Description 上下游指令的循环发送线程
 */
public class CommandQueueThread extends Thread {
    private boolean stopped = false;
    private Handler mHandler;//用来主线程与读写线程通讯
    private CommandList commandQueue = new CommandList();
    /**
     * Set by run() under this object's monitor; awaitReady waits on it.
     */
    public boolean ready;
    public String tag = "";

    public CommandQueueThread(Handler handler, String deviceIdentifier) {
        mHandler = handler;
        ready = false;
        tag = "CommandQueueThread:" + deviceIdentifier;
    }

    public synchronized void addCommand(Command commandObject) {
        DebugLog.debugPrint(tag, "addCommandToQueue comOptimizationPlan1 " + commandObject + ", commandQueue size=" + commandQueue.size());
        synchronized (commandQueue) {
            commandQueue.pushCommand(commandObject);
            commandQueue.notify();
        }
    }

    /**
     * Head insertion lets this command jump ahead of queued ones. The notify wakes run() if it is
     * waiting on the empty queue.
     */
    public synchronized void addCommandToHead(Command commandObject) {
        DebugLog.debugPrint(tag, "addCommandToQueueHead commandQueue size=" + commandQueue.size() + ", new command=" + commandObject);
        synchronized (commandQueue) {
            if (commandObject.iconResId == R.id.command_type_device_host_frequency_link) {
                DebugLog.debugPrint("CommandQueueThread", "addCommandToQueueHead command_type_device_host_frequency_link " + commandObject);
            }
            commandQueue.pushCommandHead(commandObject);
            commandQueue.notify();
        }
    }

    public synchronized void addCommandsToHead(List<Command> commandList) {
        DebugLog.debugPrint(tag, "addCommandToQueueHead commandQueue size=" + commandQueue.size() + ", new commandList size=" + commandList.size());
        synchronized (commandQueue) {
            commandQueue.pushCommandsHead(commandList);
            commandQueue.notify();
        }
    }

    public synchronized void sendCommand(Command t) {
        commitCommand(t, t.pendingCount);
    }

    /**
     * Assigns a serial through the queue before posting, then sends a Message whose what is nextR
     * and whose obj is the command. sendCommand passes the command's own pendingCount as nextR. A
     * null command is ignored.
     */
    public synchronized void commitCommand(Command commandObject, int nextR) {
        if (commandObject == null) {
            return;
        }
        DebugLog.debugPrint(tag, "commitCommand commandObject " + commandObject);
        commandQueue.assignSerial(commandObject);
        Message msg = mHandler.obtainMessage();
        msg.what = nextR;
        msg.obj = commandObject;
        mHandler.sendMessage(msg);
    }

    public int getCommandCount() {
        int commandCount = 0;
        synchronized (commandQueue) {
            commandCount = commandQueue.size();

            DebugLog.debugPrint(tag, "getCommandCount " + commandQueue.size());
        }
        return commandCount;
    }

    /**
     * Matches by reference, not equals. With keepFirst the first match stays: the same object
     * queued three times gives 2 removed, or 3 without keepFirst.
     */
    public synchronized int removeCommand(Command commandObject, boolean keepFirst) {
        int deletedCount = 0;
        synchronized (commandQueue) {
            Iterator<Command> iterator = commandQueue.getCommands().iterator();
            boolean firstIgnore = true;
            while (iterator.hasNext()) {
                Command c = iterator.next();
                if (c == commandObject) {
                    if (keepFirst && firstIgnore) {
                        DebugLog.debugPrint(tag, "removeCommand keepFirst ignore " + commandObject.tag);
                        firstIgnore = false;
                        continue;
                    }
                    iterator.remove();
                    deletedCount++;
                }
            }
            DebugLog.debugPrint(tag, "removeCommand keepFirst " + commandObject.tag + ", deletedCount=" + deletedCount);
        }
        return deletedCount;
    }

    public synchronized void clearCommandQueue() {
        synchronized (commandQueue) {
            DebugLog.debugPrint(tag, "removeCommandQueue " + commandQueue.size());
            commandQueue.clearCommands();
        }
    }

    public synchronized void removeCommandsOlderThan(long timestamp) {
        synchronized (commandQueue) {
            commandQueue.removeQueryCommands(timestamp);
        }
    }

    /**
     * Sets the flag, interrupts any wait on this thread, and also notifies the queue so a wait
     * there ends. The loop exits at its next check.
     */
    public synchronized void requestStop() {
        this.stopped = true;
        interrupt();
        synchronized (commandQueue) {
            commandQueue.notify();
        }
    }

    /**
     * Blocks until run() sets ready. Interrupts are swallowed, so the caller keeps waiting.
     */
    public void awaitReady() {
        synchronized (this) {
            while (!ready) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    //ignore
                }
            }
        }
    }

    @Override
    public void run() {
        super.run();
        DebugLog.debugPrint(tag, "run");
        // ready is published under this object's monitor, matching the wait in awaitReady.
        synchronized (this) {
            ready = true;
            notifyAll();
        }
        while (!stopped) {
            Command task = null;
            synchronized (commandQueue) {
                // When nothing is available, the thread sleeps on the queue until a producer or
                // requestStop notifies it. task stays null, so the loop polls again after waking.
                task = commandQueue.pollCommand(true);
                if (task == null) {
                    try {
                        commandQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        DebugLog.debugPrint(tag, "InterruptedException point1 " + e.getMessage());
                    }
                }
            }

            if (stopped || task == null) {
                continue;
            }

            sendCommand(task);

            //发送后最多等待60秒再处理下一条指令
            synchronized (this) {
                // Waiting on this object releases its monitor, so the synchronized add and remove
                // methods can run meanwhile. A notify on this object ends the wait early, and
                // requestStop's interrupt breaks it.
                try {
                    DebugLog.debugPrint(tag, "wait60秒, 除非响应");
                    wait(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    DebugLog.debugPrint(tag, "InterruptedException point2 " + e.getMessage());
                }
            }

        }
        DebugLog.debugPrint(tag, "thread finish, stop " + stopped);
    }
}
