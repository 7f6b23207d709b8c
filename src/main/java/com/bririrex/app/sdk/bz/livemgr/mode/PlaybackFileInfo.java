/*
 * Models one recorded clip by its start and end time, duration, compression ratio read from its
 * file name, event time points, and split points left where clips were joined. appendFile merges a
 * following clip into this one. delPartFile cuts a sub-range out, shrinking this object and
 * possibly returning the cut-off tail. clone copies both time lists so that a copy can be cut
 * without touching the source. Instances sort by startTime.
 */
package com.bririrex.app.sdk.bz.livemgr.mode;

import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DEMO文件信息
 * 
 */

public class PlaybackFileInfo implements Cloneable,Comparable<PlaybackFileInfo>{
    private static String TAG = "PlaybackFileInfo";

    public String name;
    public long startTime;
    public long endTime;
    public long duration;
	public float compressRaito = 1.0f;
    //文件中G-SENSOR事件的时间点集合
    public List<Long> warnTimeList = new ArrayList<Long>();
    
    /**
     * Group 2 is the 14-digit stamp and groups 3 and 4 hold up to five digits each.
     * getCompressRaitoByName reads group 4.
     */
    public static final String PLAYBACK_FILENAME_PATTERN = "(S|Q)_([0-9]{14})_([0-9]{0,5})_([0-9]{0,5}).MP4";
    //g-sensor 文件默认时长，单位秒
    public static final int G_SENSOR_DURATION = 10;
    
    /**记录如果有文件合并 拆分节点*/
    public List<Long> splitTimeList;
    
    /**缩放比例*/
    public int scaleStart;
    public int scaleEnd;
    public int cropStart;
    public int cropEnd;
    
    public boolean isDelete = false;

    public PlaybackFileInfo() {
    }

    public PlaybackFileInfo(String name,long startTime, long endTime,
                            long duration,float compressRaito) {
        super();
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.compressRaito = compressRaito;
    }

    public PlaybackFileInfo(String name,long startTime, long endTime,
                            long duration,float compressRaito, List<Long> splitTimeList) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.compressRaito = compressRaito;
        // An empty list leaves splitTimeList null, which keeps the rule that the field is null
        // rather than empty. A null argument throws NullPointerException.
        if(splitTimeList.size() > 0){
            this.splitTimeList = splitTimeList;
        }
    }

    /**
     * 通过文件名 获取 压缩比例  文件名 可以是 ServerPath 也可以是本地文件名
     * @param devPath
     * @return
     */
    public static float getCompressRaitoByName(String devPath){
        if(devPath != null){
            Pattern pattern = Pattern.compile(PlaybackFileInfo.PLAYBACK_FILENAME_PATTERN);
            // The name is upper-cased before matching, so lowercase prefixes and a ".mp4"
            // extension still match.
            Matcher match = pattern.matcher(devPath.toUpperCase());
            if(match.matches()){
                VLog.v(TAG, "name:"+devPath+":matcher PLAYBACK_FILENAME_PATTERN");
                // If group 4 matched zero digits, the default ratio is returned.
                String ratio = match.group(4);
                if(ratio.isEmpty()){
                    return 1.0f;
                }
                // The group holds only digits, so parsing cannot fail. For example "2" gives 2.0f
                // and "00" gives 0.0f.
                return  Float.parseFloat(ratio);
            }
        }

        return 1.0f;
    }
    
    public static boolean isSFile(String devPath){
        // This is a substring test anywhere in the path, so it is looser than the full-name
        // pattern and also accepts paths with directories.
        return devPath!=null && (devPath.contains("S_") || devPath.contains("Q_"));
    }
    
    /**
     * 把另外一个文件合并到自己身上
     * TODO 后续加入其他的属性时，需要修改方法
     * @param file
     */
    public void appendFile(PlaybackFileInfo file){
        // Assumes file follows this one. Its endTime becomes ours and its startTime is recorded as
        // a split point. Its warnTimeList is not carried over.
        this.endTime = file.endTime;
        this.duration = this.endTime - this.startTime;
        if(this.splitTimeList == null){
            this.splitTimeList = new ArrayList<Long>();
        }
        
        this.splitTimeList.add(file.startTime);
    }
    
    @Override
    public Object clone(){
        // The copy is shallow except for the two lists, which get fresh ArrayLists. The class is
        // Cloneable, so super.clone does not throw here and the catch leaves obj null only in that
        // unreachable case.
        Object obj = null;
        try {
            obj = super.clone();
            if(warnTimeList != null){
                List<Long> list = new ArrayList<>();
                list.addAll(warnTimeList);
                ((PlaybackFileInfo)obj).warnTimeList = list;
            }
            if(splitTimeList != null){
                List<Long> list = new ArrayList<>();
                list.addAll(splitTimeList);
                ((PlaybackFileInfo)obj).splitTimeList = list;
            }
        } catch (CloneNotSupportedException e) {
        }
          
        return obj;
    }

    /**
     * 删除文件中的一部分，返回删除后的另一份文件
     * @param part
     */
    public PlaybackFileInfo delPartFile(PlaybackFileInfo part){
        // Stays null for head or tail trims. Only a middle cut returns a second file.
        PlaybackFileInfo retFile = null;
        // part is expected to lie inside this file: matching startTime trims the head, matching
        // endTime trims the tail, otherwise the middle is cut out and the tail is returned as a
        // new file.
        if(part.startTime == this.startTime){//和前半部分重合
            //修改文件信息
            this.startTime = part.endTime;
            // Example: this covers 0..100 and part covers 0..30. startTime becomes 30 and duration
            // 70, and warn times below 30 are dropped.
            this.duration = this.endTime - this.startTime;

            //从warnTimeList集合中删除
            Iterator<Long> it = this.warnTimeList.iterator();
            while(it.hasNext()){
                long warnTime = it.next();
                if(warnTime < this.startTime){
                    it.remove();
                }
            }

            //从splitTimeList中删除
            if(this.splitTimeList != null){
                // Drops the first split point. This relies on an empty list having been set to
                // null, as the constructors and this method do, because remove(0) on an empty list
                // throws.
                this.splitTimeList.remove(0);
                if(this.splitTimeList.size() == 0){
                    this.splitTimeList = null;
                }
            }
        }else if(part.endTime == this.endTime){//和后半部分重合
            //修改文件信息
            this.endTime = part.startTime;
            // Example: this covers 0..100 and part covers 70..100. endTime becomes 70 and duration
            // 70, warn times above 70 are dropped, and the last split point is removed.
            this.duration = this.endTime - this.startTime;

            //从warnTimeList集合中删除
            Iterator<Long> it = this.warnTimeList.iterator();
            while(it.hasNext()){
                long warnTime = it.next();
                if(warnTime > this.endTime){
                    it.remove();
                }
            }

            //从splitTimeList中删除
            if(this.splitTimeList != null && this.splitTimeList.size() > 0){
                this.splitTimeList.remove(this.splitTimeList.size() - 1);
                if(this.splitTimeList.size() == 0){
                    this.splitTimeList = null;
                }
            }
        }else{//
            //生成另一份文件
            retFile = new PlaybackFileInfo(part.name, part.endTime, this.endTime, this.endTime - part.endTime, this.compressRaito);

            //修改文件信息
            this.endTime = part.startTime - 1;
            this.duration = this.endTime - this.startTime;


            //从warnTimeList集合中删除
            Iterator<Long> it = this.warnTimeList.iterator();
            while(it.hasNext()){
                long warnTime = it.next();
                if(warnTime > this.endTime){
                    // Warn times after 39 but before 60 fall inside the cut and are dropped. Those
                    // at 60 or later move to retFile.
                    if(warnTime >= retFile.startTime){
                        //满足条件加入到retFile
                        retFile.warnTimeList.add(warnTime);
                    }

                    //删除
                    it.remove();
                }
            }

            //从splitTimeList中删除
            List<Long> removelist = new ArrayList<Long>();
            if(this.splitTimeList != null){
                Iterator<Long> it1 = this.splitTimeList.iterator();
                while(it1.hasNext()){
                    long warnTime = it1.next();
                    // Split points use >= endTime here and then a strict > retFile.startTime, so a
                    // point exactly at 60 is dropped rather than moved.
                    if(warnTime >= this.endTime){
                        if(warnTime > retFile.startTime){
                            //满足条件加入到removelist
                            removelist.add(warnTime);
                        }

                        //删除
                        it1.remove();
                    }
                }
                if(this.splitTimeList.size() == 0){
                    this.splitTimeList = null;
                }
            }
            // retFile keeps a null splitTimeList when nothing moved, matching the null-when-empty
            // rule.
            if(removelist.size() > 0){
                retFile.splitTimeList = removelist;
            }
        }



        return retFile;
    }

	@Override
	public String toString() {
		// compressRaito and the crop fields are not printed.
		return "PlaybackFileInfo [name=" + name + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", duration=" + duration
				+ ", warnTimeList=" + warnTimeList + ", splitTimeList="
				+ splitTimeList + ", scaleStart=" + scaleStart + ", scaleEnd="
				+ scaleEnd + ", isDelete=" + isDelete + "]";
	}

    @Override
    public int compareTo(PlaybackFileInfo another) {
        // Same ordering as DevFileInfo: null ranks lowest and only startTime is compared.
        if(another == null){
            return 1;
        }

        if(this.startTime > another.startTime){
            return  1;
        }else if(this.startTime < another.startTime){
            return  -1;
        }

        return 0;
    }
}
