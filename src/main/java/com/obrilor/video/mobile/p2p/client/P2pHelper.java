/*
 * Lazily created singleton that drives the P2P kernel reached through FSP2P on behalf of the
 * player. Playback starts in P2pHelper$PlayTask, which calls back into this class to report
 * buffering and queue the next video. Buffering events reach a P2PBufferManager only after
 * setBufferProgressListener has built it. Most methods key their work on the latest hash id held
 * by P2PSeekTo: cleanup stops and deletes every kernel task except that one and its parent, and
 * seeking targets it.
 */
package com.obrilor.video.mobile.p2p.client;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obrilor.video.mobile.p2p.ConfigUpdateFunplayer;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PSeekTo;
import com.obrilor.video.mobile.p2p.P2PTaskInfo;
import com.obrilor.video.mobile.p2p.P2PUtils;
import com.obrilor.video.mobile.p2p.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class P2pHelper {
	
    /**
     * Package-private so P2pHelper$PlayTask can read it; it holds the Context passed by the first
     * getInstance call for the life of the singleton.
     */
    Context mContext;
    private String videoUrl;
    private Handler mEventHandler;
    private P2PBufferManager mBufferManager;

    public static final String PLAYTYPE_CDN = "cdn";
    private static P2pHelper mInstance = null;
    private static final String TAG = "P2pHelper";
    
    /**
     * Later calls ignore their context argument, since the instance already exists.
     */
    public static P2pHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (P2pHelper.class) {
                if (mInstance == null) {
                    mInstance = new P2pHelper(context);
                }
            }
        }
        return mInstance;
    }
	
    private P2pHelper(Context context) {
        mContext = context;
    }
	

    /**
     * Arguments are passed in the order doInBackground reads them: current URL, next URL, source,
     * video id.
     */
    public void executeP2pPlay(String strUrl, String strNextUrl, String from, String vid) {
        new P2pHelper$PlayTask(this).execute(strUrl, strNextUrl, from, vid);
    }
	
    /**
     * Replaces every occurrence of the hash id in the URL with its upper-case form, e.g. hash
     * "ab12" becomes "AB12"; with no hash id found the URL comes back unchanged.
     */
    String getUpperCaseUrl(String urlString) {
        String realUrl = urlString;
        String hashId = P2PUtils.getP2PHashIdByFspurl(realUrl);
        if (!TextUtils.isEmpty(hashId)) {
            String upperHashId = hashId.toUpperCase();
            realUrl = realUrl.replace(hashId, upperHashId);
        }
        return realUrl;
    }
	
    /**
     * Builds the manager on first use, then starts progress queries for the latest hash id; until
     * this runs, the onBuffer* methods do nothing.
     */
    public void setBufferProgressListener(P2PBufferManager.OnBufferProgressChange onBufferProgressChange) {
    	if (mBufferManager == null) {
    		mBufferManager = new P2PBufferManager(mContext);
    	}
	    
	    String hashId = P2PSeekTo.getInstance().getmLatestHashId();
	    mBufferManager.attachListenerAndStartQuery(onBufferProgressChange, hashId);
    }
    
    public void detachBufferProgressListener() {
        if (mBufferManager != null) {
        	String hashId = P2PSeekTo.getInstance().getmLatestHashId();
        	mBufferManager.detachListenerAndStopQuery(hashId);
        }
    }
    
    public void onBufferComplete() {
    	if (mBufferManager != null) {
    		mBufferManager.onBufferComplete();
    	}
    }
    
    public void onBufferbegin() {
        if (mBufferManager != null) {
        	mBufferManager.onBufferBegin();
        }
    }
    
    public void onBufferEnd() {
    	if (mBufferManager != null) {
    		mBufferManager.onBufferEnd();
    	}
    }
	
    /**
     * Acts only when a non-empty hash different from the latest one is given: the latest task is
     * stopped, its files deleted, the task list requeried and other stale tasks pruned. Passing
     * the latest hash leaves everything in place.
     */
    public void deletePrevTaskBefore(String hashid) {
        FSP2P p2p = FSP2P.getInstance(mContext);
        String currentHash = P2PSeekTo.getInstance().getmLatestHashId();
        if (!TextUtils.isEmpty(hashid) && (hashid.equals(currentHash) == false)) {
        	p2p.p2pStopTask(currentHash);
        	p2p.p2pDeleteTaskAndFile(currentHash);
            p2p.startP2pQueryListTaskInfo();
            deleteKernelBadTask();
        }

    }
    
    /**
     * Same teardown as deletePrevTaskBefore, but unconditional apart from needing a non-empty
     * latest hash.
     */
    public void deleteCurrentTask() {
        FSP2P p2p = FSP2P.getInstance(mContext);
        String currentHash = P2PSeekTo.getInstance().getmLatestHashId();
        if (!TextUtils.isEmpty(currentHash)) 
        {
            p2p.p2pStopTask(currentHash);
            p2p.p2pDeleteTaskAndFile(currentHash);
            p2p.startP2pQueryListTaskInfo();
            deleteKernelBadTask();
        }
	
    }
	
    /**
     * The kernel and FSP2P's static IP string are updated only when an address is available.
     */
    public void reportKernelChangeIp() {
    	FSP2P p2p = FSP2P.getInstance(mContext);
        String ipAddress = p2p.getIPAddress();
        int ip = Utils.ipToInt(ipAddress);
        if (ipAddress != null) {
        	p2p.p2pSetChangeIp(ip);
            FSP2P.setIpstring(ipAddress);
        }
    }
	
    /**
     * Walks from the last index down, so a removal at position k leaves the lower indices still to
     * be visited unchanged. Any exception ends the sweep silently.
     */
    public void deleteKernelBadTask() {
        if (P2PUtils.isCanUseP2P()) {
            try {
                ArrayList<P2PTaskInfo> taskInfos = FSP2P.getInstance(mContext).getP2ptaskinfo();
                if (taskInfos != null && taskInfos.size() > 0) {
                    for (int k = taskInfos.size() - 1; k >= 0; k--) {
                        P2PTaskInfo tmpTask = taskInfos.get(k);
                        String hashId = tmpTask.getHash_id_();
                        excuteDeleteTask(taskInfos, k, hashId);
                    }
                }
            } catch (Exception e) {
                // cleanup failures are ignored
            }

        }
    }
	
    private void excuteDeleteTask(ArrayList<P2PTaskInfo> taskInfos,
            int position, String hashid) {
    	FSP2P p2p = FSP2P.getInstance(mContext);
        P2PSeekTo gTask = P2PSeekTo.getInstance();

        // Comparison ignores case, so a hash in either case counts as the playing one.
        boolean bNotCurrent = !hashid
                .equalsIgnoreCase(gTask.getmLatestHashId());

        // keep the playing task and its parent task
        if (bNotCurrent && !hashid.equalsIgnoreCase(gTask.getmFatherID())) {
            // Stops the task before deleting its files, then drops its entry and requeries the
            // kernel's list.
            p2p.p2pStopTask(hashid);
            p2p.p2pDeleteTaskAndFile(hashid);
            p2p.getP2ptaskinfo().remove(position);
            p2p.startP2pQueryListTaskInfo();
        }
    }
    
    
    /**
     * Returns false when connecting or opening either stream fails. A malformed URL and errors
     * while reading or writing are thrown to the caller instead.
     */
    public Boolean downloadP2PConfig(ConfigUpdateFunplayer configUpdate) throws IOException {
    	FileOutputStream outStream = null;
        InputStream inStream = null;
        URL url = new URL(configUpdate.getDownloadUrl());
        HttpURLConnection connection;
        String dirPath;
        String name;
        try {
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            dirPath = configUpdate.getPath();
            name = configUpdate.getDisplayName();
            File dir = new File(dirPath);
            // Creates missing directories so the output file can be opened.
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            return false;
        }
        // The body is opened first, so a failed request leaves the config file as it was.
        try {
            inStream = connection.getInputStream();
            outStream = new FileOutputStream(new File(dirPath, name));
        } catch (Exception e) {
            // handled by the null check below
        }

        int len = 0;
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        byte[] buff = new byte[1024];
        if (inStream != null && outStream != null) {
            while ((len = inStream.read(buff)) > 0) {
                outStream.write(buff, 0, len);
            }
            outStream.close();
            return true;
        }
        return false;

    }
    
    /**
     * When the kernel is usable the report goes out at once. Otherwise a background thread polls
     * every 100 ms and reports once, as soon as the kernel becomes usable. A null url is never
     * reported, but it still starts the polling thread.
     */
    public void reportNetRequestToKernel(final String url) {
       if(P2PUtils.isCanUseP2P()) {
			try {
				if (url != null) {
					FSP2P.getInstance(mContext).p2pReport(url);
				}
			} catch (Exception e) {
				// report failures are ignored
			}
		} else {
			// wait until the p2p kernel is usable, then report
			new Thread(new Runnable() {
						@Override
						public void run() {
							// No time limit: the thread ends only after the report attempt that
							// follows the kernel becoming usable.
							while (!P2PUtils.isCanUseP2P()) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (P2PUtils.isCanUseP2P()) {
									try {
										if (url != null) {
											FSP2P.getInstance(mContext).p2pReport(url);
										}
									} catch (Exception e) {
										// report failures are ignored
									}
									break;
								}
							}
						}
					}).start();
		}
	}
    
    /**
     * Does nothing outside P2P playback. The position is narrowed to int, so values above
     * Integer.MAX_VALUE wrap.
     */
    public void seekToPostion(long currentPosition) {
        if (P2PUtils.isP2pPlay()) {
            FSP2P p2p = FSP2P.getInstance(mContext);
            P2PSeekTo gseekTo = P2PSeekTo.getInstance();
            p2p.p2pSetDownloadPosition(gseekTo.getP2PHashid(),
                    gseekTo.getIndex(), (int) currentPosition);
            
        }
    }
    
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    
    public Handler getmEventHandler() {
        return mEventHandler;
    }

    public void setmEventHandler(Handler mEventHandler) {
        this.mEventHandler = mEventHandler;
    }
    
    /**
     * The value goes straight to the kernel; PlayTask sets it to 0 when playback starts.
     */
    public void setP2PDownloadSpeedLimit(int speed) {
        FSP2P.getInstance(mContext).p2pSetDownloadRate(speed);
    }
    
    public void p2pAddNextPlayTask(String nextUrl, String from, String vid,
            String currentHash) {
        
    	String ext = "|fn=|";
    	String targetKineValue = "|vt=1|";
    	String replaceValue = "|vt=0|";
    	if (nextUrl.contains(ext) && nextUrl.contains(targetKineValue)) {
        	nextUrl = nextUrl.replace(targetKineValue, replaceValue);
        }
    	
    	// Source and video id are joined with no separator, e.g. from "abc" and vid "42" give
    	// "<files dir>/abc42".
    	String savePath = Utils.getAppFilesDir(mContext) + "/" + from + vid;
        Long systemAvaialbeMemorySize = P2PUtils.getSystemAvaialbeMemorySize(mContext);
        // currentHash is the hash id of the URL now playing, as passed by PlayTask; the currently
        // available memory size is sent along.
        FSP2P.getInstance(mContext).p2pAddNextPlayTask(nextUrl,
        		savePath, currentHash, 0, systemAvaialbeMemorySize);
       
    }
    
}
