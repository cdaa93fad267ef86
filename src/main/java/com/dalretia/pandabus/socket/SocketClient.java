/*
 * Keeps one shared MINA TCP connection to the server, sends BaseProtocol_V1 messages on it and
 * hands matched replies to a registered CallBack. getInstance builds the singleton and its
 * connector, and connect() blocks until the attempt finishes. write() sends while a session is
 * connected, and it also backs up each non-heartbeat message in notSendMsg; sessionCreated flushes
 * those backups and records them in reSendMsg. FUTURES tracks sent commands so messageReceived
 * forwards only replies to them. A 30-second heartbeat timer runs per session, and sessionClosed
 * retries the connection twice before broadcasting a disconnect and calling close().
 */
package com.dalretia.pandabus.socket;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.dalretia.pandabus.protocol.BaseProtocol_V1;
import com.dalretia.pandabus.protocol.Hearbeat;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.socket.coder.MessageDecoder;
import com.dalretia.pandabus.socket.coder.MessageEncoder;
import com.dalretia.pandabus.util.Constants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * socket连接管理类，本类实现Mina连接协议
 * 
 */
public class SocketClient extends IoHandlerAdapter {
    static final FFLog LOG = FFLog.getLogInstance(SocketClient.class);

    static {
        // Set once when the class loads, before any connector or address exists, so the connection
        // is made over IPv4.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    /**
     * Three hours in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000.
     */
    static final long BACKEND_TIME = 3 * 60 * 60 * 1000;
    /**
     * write() updates this for each non-heartbeat send that goes out on a connected session.
     */
    static long lastSentMsgTime = System.currentTimeMillis();
    /**
     * Maps a command code to {protocol timestamp, timeout} from write(). The entry lives from just
     * before the send until a reply with that command arrives. A second send of the same command
     * replaces the first entry.
     */
    static final Map<Integer, Long[]> FUTURES = new ConcurrentHashMap<Integer, Long[]>();
    private static SocketClient socketClient = null;
    /**
     * Overwritten by every getInstance call, so broadcasts use whichever Context was passed last.
     */
    static Context context = null;

    /*************** 发送到服务器的消息缓存 **************/
    private SparseArray<BaseProtocol_V1> notSendMsg = new SparseArray<BaseProtocol_V1>();
    /**
     * Both caches are keyed by command, so each holds at most one message per command. notSendMsg
     * holds backups waiting for a session, and reSendMsg holds those already flushed. close()
     * empties both.
     */
    private SparseArray<BaseProtocol_V1> reSendMsg = new SparseArray<BaseProtocol_V1>();

    private InetSocketAddress serverAddr = null;
    private IoConnector connClient = null;
    private ConnectFuture futureClient = null;
    private IoSession sessionClient = null;
    private DefaultIoFilterChainBuilder filterChain = null;
    /**
     * Set from the connect result and cleared by close() and sessionClosed. It is volatile because
     * the heartbeat timer thread and the reconnect thread read it.
     */
    private volatile boolean isConnected = false;
    CallBack callBack = null;
    private Timer timer = null;
    /**
     * True while connect() waits on its future, or until sessionCreated runs. write() checks it so
     * it does not start a second connect.
     */
    private boolean isConnectingToServer = false;
    private int tryConnectTimes = 0;


    /**
     * The codec chain is built once and reused by every connector initConnect creates, so encoding
     * stays the same after a reconnect.
     */
    private SocketClient(String address, int port) {
        LOG.info("connect to server:");
        serverAddr = new InetSocketAddress(address, port);
        filterChain = new DefaultIoFilterChainBuilder();
        filterChain.addLast("coder", new ProtocolCodecFilter(
                new MessageEncoder(), new MessageDecoder()));
        initConnect();
    }

    private void initConnect() {
        LOG.info("initConnect");
        // One I/O processor. connect() calls this method again when the old connector is
        // disposing, as it is after close().
        connClient = new NioSocketConnector(1);
        connClient.setFilterChainBuilder(filterChain);
        connClient.setHandler(this);

        LOG.debug("start check timeout thread");
    }

    
    public static SocketClient getInstance(Context context){
        return getInstance(context,false);
    }
    
    /**
     * 获取SOCKET客户端.
     * <br>建立该类的单例实例,采用默认的IP地址和端口号.
     * 
     * @return SocketClient
     */
    public static SocketClient getInstance(Context context, boolean debug) {
        // The address and port are used only when the instance is first built. Later calls return
        // that instance and just replace the Context.
        SocketClient.context = context;
        if (socketClient == null) {
            LOG.info("get socket instance......");
            socketClient = new SocketClient(Constants.getSocketUrl(debug), Constants.PORT);
        }
        return socketClient;
    }

    /**
     * 获取SOCKET客户端.
     * <br>建立该类的单例实例,采用指定的IP地址和端口号.
     * 
     * @return SocketClient
     */
    public static SocketClient getInstance(Context context, String address,
            int port, boolean debug) {
        SocketClient.context = context;
        if (socketClient == null) {
            LOG.info("get socket instance......");
            socketClient = new SocketClient(address, port);
        }
        return socketClient;
    }

    /**
     * Asks the live session rather than the isConnected flag, so the two can disagree.
     */
    public boolean isConnect() {
        return sessionClient != null ? sessionClient.isConnected() : false;
    }

    public boolean connect() {
        try {
            if (!isConnected && connClient != null) {
                LOG.info("connClient.isDisposing():" + connClient.isDisposing());
                if (connClient.isDisposing()) {
                    initConnect();
                }

                LOG.info("connect to server");
                isConnectingToServer = true;
                futureClient = connClient.connect(serverAddr);
                // Blocks the calling thread until the attempt succeeds or fails. sessionCreated
                // may already have run during this wait.
                futureClient.awaitUninterruptibly();
                isConnectingToServer = false;
                isConnected = futureClient.isConnected();
                LOG.debug("futureClient is connected:" + isConnected);
            }

            if (futureClient.isConnected()) {
                sessionClient = futureClient.getSession();
                // Resets the limit that write() uses, so a later failed send may again trigger one
                // reconnect.
                tryConnectTimes = 0;
                LOG.info("----- client connect gateway server success -------");
            } else {
                LOG.info("----- client connect gateway server fail -------");
            }
        } catch (Exception e) {
            // close() drops the queued messages and disposes the connector. The next connect()
            // sees isDisposing() and builds a new connector.
            close();
            LOG.error(e.getMessage());
            LOG.info("----- client connect gateway server fail -------");
        }
        return isConnected;
    }

    /**
     * 注册回调函数.
     * 
     * @param callBack
     */
    public void registCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 通过此方法发送消息.
     * <br> 该方法会检测SOCKET连接状态,连接正常则发送,否则将消息保存并重（重连）连SOCKET再发.
     * <br>媒介保存在<code>notSendMsg</code>
     * 
     * @param protocol
     */
    public void write(final BaseProtocol_V1 protocol, int timeout) {
        // Nothing is sent or saved until a session exists, set either by connect() or by
        // sessionCreated.
        if (protocol != null && sessionClient != null) {
            final Long[] temps = new Long[] {protocol.getTimestamp(), (long)timeout};
            if (sessionClient.isConnected()) {
                // Registered before the write, so a reply that comes back at once is not dropped.
                if (!(protocol instanceof Hearbeat)) {
                    FUTURES.put(protocol.getCommand(), temps);
                    lastSentMsgTime = System.currentTimeMillis();
                }
                sessionClient.write(protocol);
                LOG.info("--->>send message:" + protocol.toString());
            }

            // This runs whether or not the send above happened. Any non-heartbeat command not in
            // reSendMsg is stored in notSendMsg, replacing an earlier entry for that command.
            if (protocol instanceof Hearbeat) {
                LOG.debug("This is a heartbeat,ignore backup");
            } else if (reSendMsg.get(protocol.getCommand()) != null) {
                LOG.warn("this message already resend.ignore");
            } else {
                LOG.warn(" save message and try send to server");
                notSendMsg.put(protocol.getCommand(), protocol);

                // At most one reconnect per run of failures. tryConnectTimes returns to 0 only
                // after a successful connect().
                if (!isConnectingToServer && !sessionClient.isConnected() && tryConnectTimes < 1) {
                    connect();
                    ++tryConnectTimes;
                }
            }
        }
    }

    /**
     * isConnected is cleared first, so the sessionClosed event this triggers takes its
     * no-reconnect branch.
     */
    public void close() {
        isConnected = false;
        if (notSendMsg != null) {
            notSendMsg.clear();
        }
        if (reSendMsg != null) {
            reSendMsg.clear();
        }
        try {
            if (sessionClient != null) {
                sessionClient.close(true);
            }
            if (futureClient != null) {
                futureClient.cancel();
            }
        } finally {
            sessionClient = null;
            futureClient = null;
            try {
                connClient.dispose();
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            } catch (Exception e) {
            }
        }
        timer = null;
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        LOG.debug("message sent:" + message);
    }

    @Override
    public void messageReceived(IoSession sessionClient, Object message) throws Exception {
        // Expects the decoder to deliver Object[]{Integer command, String text}. Any other shape
        // is ignored.
        Object[] obj = null;
        if (message instanceof Object[]) {
            obj = (Object[])message;
            if (obj.length == 2) {
                if (callBack == null) {
                    LOG.error("----- don't regist the callback object-----");
                } else {
                    String msg = (String)obj[1];
                    Protocols protocol = Protocols.valueOf(((Integer)obj[0]).intValue());
                    LOG.info("<<---received message:" + msg);
                    LOG.info("<<---FUTURES message size:" + FUTURES.size());
                    // Replies whose command is not waiting in FUTURES are logged and dropped.
                    if (FUTURES.containsKey(obj[0])) {
                        LOG.info("remove message:" + obj[0]);
                        // Passes on the text after the second ';'. For "a;b;payload" the first ';'
                        // is at 1 and the next, searched from 2, is at 3, so substring(4) gives
                        // "payload". With only one ';', or none, the search returns -1 and the
                        // whole text is passed on.
                        callBack.callBack(msg.substring(msg.indexOf(";", msg.indexOf(";") + 1) + 1, msg.length()), protocol);
                        // Removed after delivery, so a later reply to the same command is dropped
                        // unless that command is sent again.
                        FUTURES.remove(obj[0]);
                    }
                    LOG.info("<<---FUTURES message size:" + FUTURES.size());

                }
            }
        }
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        LOG.info("SOCKET connect to server,not send msg count:" + notSendMsg.size());
        LOG.info("session status:" + session.isConnected());
        // The backlog goes out on this session: connect() sets sessionClient only after the
        // future completes, which is after this call.
        sessionClient = session;
        isConnectingToServer = false;
        // 当连接创建时表示已经和服务器建立连接,发送积压消息
        handleNotSendMessage();
    }

    /**
     * 将积压的消息发送
     */
    private void handleNotSendMessage() {
        // Walks from the last index down, so removing the entry at index does not shift the
        // entries still to visit.
        for (int index = notSendMsg.size() - 1; index >= 0; index--) {
            BaseProtocol_V1 pro = notSendMsg.valueAt(index);
            // reSendMsg does not hold this command yet, so write() puts the message back into
            // notSendMsg under the same key. The remove(index) below then drops that entry.
            write(pro, 10000);
            LOG.info("--->>>Send msg:" + notSendMsg.valueAt(index).getCommand());
            // Later write() calls for this command skip the backup until close() clears reSendMsg.
            reSendMsg.put(pro.getCommand(), pro);// 记录重发的消息
            notSendMsg.remove(index);
        }
    }

    @Override
    public void sessionClosed(final IoSession session) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        LOG.warn("socket connection closed from server!");
        // Still true only when the close was not started by close(), which clears the flag first.
        if (isConnected) {
            // Cleared before the retries, because connect() only tries when this flag is false.
            isConnected = false;
            // Runs on a new thread because connect() blocks and the retries sleep.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // 执行二次重连
                        for (int i = 1; i <= 2; i++) {
                            LOG.warn("Socket closed,try connect <" + i + "> times");
                            connect();
                            // Waits 2 s after the first try and 4 s after the second.
                            this.sleep(i * 2 * 1000);
                            if (isConnected) {
                                break;
                            }
                        }

                        if (!isConnected) {
                            LOG.warn("Can not connect to server!" + session.isConnected());
                            // 发送心跳
                            write(new Hearbeat(), 5);
                            // Broadcasts only if the old session is still down. close() then drops
                            // every cached message.
                            if (!session.isConnected()) {
                                sendBroadcastOfSocketDisconnect();
                            }
                            close();
                        }
                    } catch (Exception e) {
                        LOG.error("client reconnect exception", e);
                    }

                }
            }.start();

        } else {
            LOG.info(" client close this connect ");
        }
        
        
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        LOG.debug("Session opened");

        // The first heartbeat goes out 30 s after the session opens, then one every 30 s, each run
        // on the Timer thread.
        timer = new Timer();
        timer.schedule(new HearbeatTimerTask(socketClient), 30 * 1000, 30 * 1000);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        // Only an IOException set as the cause closes the session. Every exception still
        // broadcasts a disconnect and cancels the heartbeat timer.
        if (cause.getCause() instanceof IOException) {
            session.close(true);
        }
        LOG.error(cause.getMessage(), cause);
        
        sendBroadcastOfSocketDisconnect();
        if(timer!=null){
            timer.cancel();
            timer.purge();
        }
    }
    
    void sendBroadcastOfSocketDisconnect(){
        Intent intent=new Intent();
        intent.setAction(Constants.SOCKET_DISCONNECT_BROADCAST_ACTION);
        // Sends an Intent with only the disconnect action set.
        context.sendBroadcast(intent);
    }

    /**
     * Returns null until getInstance has been called.
     */
    public static SocketClient getSocketClient() {
        return socketClient;
    }

    /**
     * Sends a heartbeat on each run while the isConnected flag is set. write() neither registers
     * heartbeats in FUTURES nor backs them up, so a heartbeat that cannot be sent is simply
     * skipped.
     */
    final class HearbeatTimerTask extends TimerTask {
        private SocketClient socket = null;

        public HearbeatTimerTask(SocketClient socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            // 如果连接已经断开,则保持心跳也无需了.
            if (socket.isConnected) {
                socket.write(new Hearbeat(), 10000);
            }
        }

    }
    
}
