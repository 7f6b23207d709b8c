package com.bririrex.app.sdk.player.proxy;

import android.text.TextUtils;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.MD5Utils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpRequest;

/**
 * 基于ServerSocket实现的轻量级Http服务
 * @ClassName: HttpServer 
 */
public class HttpServer {
    private static final  String TAG = HttpServer.class.getSimpleName();
    private boolean running = false;

    private String url;
    private ServerSocket serverSocket;
    private int port;
    private Thread listenerThread = null;
    private FileBlockDownloadLoader downloadLoader; 
    private HttpServerCallBack callBack = null;
   
    /**
     * Shared by three threads: the listener adds to it, each handler removes itself when done, and
     * stop() closes and clears it, so iteration must hold the list's own lock as stop() does.
     */
    private List<SocketHandler> socketResponses = Collections.synchronizedList(new ArrayList<SocketHandler>()); 
    private final ExecutorService threadPool = Executors.newCachedThreadPool();  
    
    private boolean saveOnStop;
    /**
     * Stays -1 unless stopAndSave or playStopAndSave stores the player's position; stop() hands it
     * to the loader.
     */
    private long stopPosition = -1;   
    
    private String cacheFilePath;
    private boolean oneSocketResponse = false; 
    private boolean playStopSave;//在播放停止时进行保存
    
    public HttpServer(String url, HttpServerCallBack callBack) {
        VLog.i(TAG, "create HttpServier from url : " + url);        
        this.running = true; 
        this.url = url;
        this.callBack = callBack;
        //缓存文件名按URL进行MD5转换
        FileUtils.createIfNoExists(VPlayerConfig.getTempCachePath() + "tmp/");
        // The file name depends only on the URL, so every server built for the same URL reads and
        // writes the same cache file.
        this.cacheFilePath = VPlayerConfig.getTempCachePath() + "tmp/" + MD5Utils.md5hash(url);
        downloadLoader = FileBlockDownloadLoader.getInstance(url, cacheFilePath, this.callBack);
        
        try {
            InetAddress bindAddr = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });             
            // port is still 0 here, so the system picks a free port; binding to loopback means
            // only clients on this device can connect.
            this.serverSocket = new ServerSocket(port, 0, bindAddr);
            // accept() gives up every 2 seconds with a timeout IOException, swallowed below, so
            // the loop rechecks running and ends within about 2 seconds of stop() even if no
            // client ever connects.
            this.serverSocket.setSoTimeout(2000);
            // If binding throws, the catch blocks below only print, port keeps the value 0 and no
            // listener thread is started.
            this.port = this.serverSocket.getLocalPort();//本地配置链接的端口         
            
            listenerThread = new Thread(new Runnable() {
                public void run() {
                    while (running) {
                        try {
                            Socket clientSocket = serverSocket.accept();//等待连接
                            if (clientSocket != null) {
                                
                                //只响应一个链接时，已有链接则忽略后续的链接请求
                                VLog.v(TAG, "isOneSocketRespones:" + oneSocketResponse + " mSocketRespones:" + socketResponses.size());
                                // In single-connection mode, an extra client is skipped while any
                                // handler is still listed. Its socket is never closed. Handlers
                                // leave the list when they finish, and stop() empties it.
                                if(oneSocketResponse && !socketResponses.isEmpty()){ 
                                    continue;
                                }
                                final SocketHandler socketResponse = new SocketHandler(clientSocket);
                                // Listed before it is submitted, so the handler's own removal in
                                // its finally block cannot run before the add.
                                socketResponses.add(socketResponse);
                                threadPool.execute(socketResponse);                              
                            }
                        } catch (IOException e) {                            
                        }
                    }
                }
            }, "thread-httpserver-listener");
            listenerThread.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The loader reports download start, progress, errors and completion to this listener; nothing
     * happens if the loader is null.
     */
    public void addProxyDownListener(ProxyDownListener listener) {
        if(downloadLoader != null){
            downloadLoader.setProxyDownListener(listener);
        }
    }

    /**
     * @return 获取监听的本地链接端口
     */
    public int getPort() {
        // Holds the port chosen at bind time, or 0 if the constructor could not bind.
        return this.port;
    }
      
    /**
     * 停止播放及代理，同时在退出时完成文件缓存，
     * @param stopPosition :播放的停止位置
     */
    public void playStopAndSave(long stopPosition){        
        // Same as stopAndSave, except that playStopSave is also set and passed to the loader as
        // the third argument of stopDownload.
        this.saveOnStop = true; 
        this.playStopSave = true;
        this.stopPosition = stopPosition;
        this.stop();
    }

    /**
     * Turns on single-connection mode for the listener loop; nothing in this class turns it off
     * again.
     */
    public void setOneSocketRespones(){
        this.oneSocketResponse = true;
    }
    /**
     * 在播放停止时进行保存
     * @param saveOnStop
     */
    public void setPlayStopSave(boolean saveOnStop) {
        if(this.downloadLoader != null){
            this.downloadLoader.setPlayStopSava(true);
        }
    }

    public void stop() {
        VLog.v(TAG, "stop start");
        long t1 =System.currentTimeMillis();

        // Ends the listener loop and the wait and copy loops inside every handler.
        running = false;            
        synchronized (socketResponses) {
            for (SocketHandler socketResponse : socketResponses) {
                if (socketResponse != null) {
                    try {
                        // Closing a handler's socket makes any write it has blocked fail with an
                        // IOException, which ends that handler.
                        socketResponse.socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            socketResponses.clear();
            
        }
        // The save flags and stopPosition keep whatever values an earlier stopAndSave or
        // playStopAndSave set; a plain stop() with neither passes false, -1 and false.
        downloadLoader.stopDownload(saveOnStop, this.stopPosition, this.playStopSave);
        VLog.v(TAG, "stop use time : " + String.valueOf(System.currentTimeMillis() - t1));
    }

    /**
     * @param stopPosition :播放的停止位置
     */
    public void stopAndSave(long stopPosition) {        
        this.saveOnStop = true;        
        this.stopPosition = stopPosition;
        this.stop();
    }

    /**
     * Serves one client connection. rangeStart is the byte offset the client asked for. bytesSent
     * counts the body bytes written so far, so the file position being read is always rangeStart +
     * bytesSent.
     */
    class SocketHandler implements Runnable {
        private Socket socket;
        private long rangeStart = 0;//记录当前播放的位置, 需要根据seek变化
        private long bytesSent = 0;
        private HttpRequest request;        
        
        public SocketHandler(Socket socket) {
            this.socket = socket;
        }

        /**
         * A connection that yields no request gets no response. In every case, including a
         * NumberFormatException thrown while parsing, the finally removes the handler, which lets
         * single-connection mode accept the next client.
         */
        public void run() {
            try {
                request = this.readRequest(socket);            
                if (request == null) {
                    return;
                }
                this.writeResponse(socket);
            } finally {
                socketResponses.remove(this);
            }
        }

        private void writeResponse(Socket socket) {
            
            //等待文件创建
            while(running){
                // A size below 0 means the loader has no file yet; the loop polls every 400 ms and
                // gives up only when running goes false.
                if(downloadLoader.getFileSize() >= 0)
                    break;
                else{
                    try {
                        VLog.v(TAG, "loader file is not create wait 100ms");
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        VLog.e(TAG, e);
                    }
                }
            }
            //根据返回Header信息替换Range和Content-Length,以便在seek时能更新头
            String s = "";
            StringBuffer sb = new StringBuffer();
            // Re-emits the loader's buffered response header line by line; only a seek, where
            // rangeStart is non-zero, changes Content-Range and Content-Length.
            for (String line : downloadLoader.buffer.toString().split("\n")) {
                if (rangeStart != 0) {
                        if (line.contains("Content-Range")) {
                                // For example, with rangeStart 400, "Content-Range: bytes
                                // 0-999/1000" becomes "Content-Range: bytes 400-999/1000"; the
                                // line is left as is if it does not contain "0-".
                                s = line.replace("0-", rangeStart + "-");
                        } else if (line.contains("Content-Length")) {
                            // Keeps the first 15 characters, "Content-Length:", and appends the
                            // bytes left from the offset: a file size of 1000 and rangeStart 400
                            // give "Content-Length:600".
                            s = line.substring(0, 15).concat(String.valueOf(downloadLoader.getFileSize() - rangeStart));
                        } else {
                                s = line;
                        }
                } else {
                        s = line;
                }
                if(s.contains("Connection")){
                    s = s.replace("close", "keep-alive");
                    s = s.replace("Close", "keep-alive");
                }
                sb.append(s);                
                sb.append("\n");
            }
            // The extra newline adds the blank line that ends the header block.
            String retString = sb.append("\n").toString();
            VLog.v(TAG, "=================respone header start========================");
            VLog.v(TAG, retString);
            VLog.v(TAG, "=================respone header end========================");
            OutputStream output = null;
            RandomAccessFile raf = null;
            try {
                // A socket already closed by stop() returns here; the finally block below still
                // runs.
                if(socket.isClosed())
                    return;
                output = socket.getOutputStream();
                byte[] buffer = null;
                buffer = retString.toString().getBytes();
                output.write(buffer, 0, buffer.length);
                output.flush();

                buffer = new byte[64 * 1024];//64K数据块读取
                raf = new RandomAccessFile(cacheFilePath, "rw");
                // Only the start of the Range is honoured; the body always runs from rangeStart to
                // the end of the cache file.
                raf.seek(rangeStart);//seek 到播放位置，读取到数据直接发送
                while (running) {
                    while(running){
                        // Waits until the loader reports that the next 64 KB after rangeStart +
                        // bytesSent is in the local file, polling every 100 ms; clearing running
                        // releases this wait.
                        if(downloadLoader.isExistLocalFileDate(rangeStart, bytesSent, buffer.length)){//检查要读取的数据是否已下载 
                            break;
                        }
                        try {
                            VLog.v(TAG, "no data to read wait 100ms,range=" + rangeStart + ",write=" + bytesSent);
                            Thread.sleep(100);
                       } catch (InterruptedException e) {
                           VLog.e(TAG, e);
                       }
                    }
                    // -1 at the end of the cache file, or a socket that is no longer writable,
                    // ends the response; a client that hangs up mid-write usually ends it through
                    // the IOException instead.
                    int readLen = raf.read(buffer, 0, buffer.length);
                    if (readLen > -1 && !socket.isOutputShutdown() && !socket.isClosed()) {
                        output.write(buffer, 0, readLen);
                        output.flush();
                        bytesSent += readLen;
                    }else{
                        VLog.v(TAG, " range : " + rangeStart + ",write file end : " + bytesSent);
                        break;
                    }
                }

            } catch (IOException e) {  
                VLog.e(TAG, "IOException in socket range : " + rangeStart + ",write=" + bytesSent);
                VLog.e(TAG, e);
            }finally{
                try {
                    if(output != null)
                        output.close();
                    if(socket != null)
                        socket.close();
                    if(raf != null)
                        raf.close();
                } catch (IOException e) {
                    VLog.e(TAG, e);
                }               
            }            
        }

        /**
         * Reads the request line, then header lines until Range and User-Agent have both been
         * seen, a blank or missing line arrives, or no more input is ready without blocking.
         * Returns null on an I/O error or when the connection sends no request line.
         */
        private HttpRequest readRequest(Socket socket) {
            BufferedReader input = null;
            String firstLine = null;
            String rangeStr = null;
            String userAgent = null;
            try {
                InputStream is = socket.getInputStream();
                input = new BufferedReader(new InputStreamReader(is), 1024);
                firstLine = input.readLine();
                VLog.v(TAG, "=============readRequest start==============");
                boolean isHeaderEnd = false;
                while(!isHeaderEnd){
                    String line = input.readLine();
                    VLog.v(TAG, line);
                    // Matches the header name in any case, but only with exactly one space after
                    // the colon; substring(7) drops the seven characters of "range: ".
                    if (line != null && line.toLowerCase().startsWith("range: ")) {
                        rangeStr = line.substring(7);
                    }
                    if (line != null && line.toLowerCase().startsWith("user-agent: ")) {
                        userAgent = line.substring(12);
                    }
                    isHeaderEnd = (rangeStr != null && userAgent != null) || TextUtils.isEmpty(line)
                            || !input.ready();
                }
                VLog.v(TAG, "=============readRequest  end==============");                
            } catch (IOException e) {             
                return null;
            }

            if (firstLine == null) {
                return null;
            }

            String method = "";
            // With no URI on the request line, the " " default makes substring(1) yield "";
            // otherwise substring(1) strips the leading "/".
            String uri = " ";
            StringTokenizer st = new StringTokenizer(firstLine);
            if (st.hasMoreElements()) {
                method = st.nextToken();
            }
            if (st.hasMoreElements()) {
                uri = st.nextToken();
            }
            VLog.v(TAG, "readRequest method:" + method + " uri:" + uri + " firstLine:" + firstLine);

            BasicHttpRequest request = new BasicHttpRequest(method, uri.substring(1), new ProtocolVersion("HTTP", 1, 1));             

            if (rangeStr != null) {
                request.addHeader("Range", rangeStr);
                //计算range开始位置，xxx-
                rangeStart = Long.parseLong(rangeStr.substring("range=".length(), rangeStr.contains("-")? rangeStr.indexOf('-') : rangeStr.length()));
            }
            if (userAgent != null) {
                request.addHeader("User-Agent", userAgent);
            }
            return request;
        }    
    }    
      
    /**
     * Handed to the loader at construction time.
     */
    public interface HttpServerCallBack{
        public void onError();
        public void onNetError();
        public void notifyMessage(String message);
    }
    
    /**
     * Installed on the loader through addProxyDownListener.
     */
    public interface ProxyDownListener{
        public void onCanceled(String url);
        public void onStart(String url, long size);
        public void onDownError(String url);
        public void onDownloadProgressChanged(String url, long progress);
        public void onFinish(String url, String filePath, boolean success);
    }
    
}
