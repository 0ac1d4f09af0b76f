/*
 * Snapshots a list of ORM_MediaObj items and, on run, queues a download task for each one with a
 * non-empty savepath whose picture IntelligentPagePicStrategy reports as not yet saved; a null
 * list does nothing.
 */
package com.telvelio.dataManager;

import java.util.ArrayList;
import java.util.List;

public class AsyncPreBatchDownloadPicThread extends Thread{
	List orm_ObjList;
	
	public AsyncPreBatchDownloadPicThread(List orm_ObjList){
		if(orm_ObjList!=null){
			this.orm_ObjList = new ArrayList(orm_ObjList);
		}
	}
	
	public void run(){
		if(orm_ObjList!=null)
		for(int i=0;i<orm_ObjList.size();i++){
			ORM_MediaObj orm_obj = (ORM_MediaObj)orm_ObjList.get(i);
			if(IntelligentPagePicStrategy.getCurrentPicSavePath(orm_obj.savepath, true)==null){
				if(orm_obj.savepath!=null&&orm_obj.savepath.length()!=0)
				  WebDataManager.mThreadPoolManager.addDownloadTask(orm_obj,false);
			}
		}
	}

}
