/*
 * Keeps a class-wide list of media records whose pictures must be downloaded again. It hands back
 * a record's callback by save path and removes the record when the callback is set. Both methods
 * lock on the class.
 */
package com.telvelio.dataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存需要重复下载图片的ORM_MediaObj
 */
public class RepeatDownloadPicList {
	private static List<ORM_MediaObj> mrepeatMediaObj=new ArrayList<ORM_MediaObj>();
	//添加到缓存
	protected static void add(ORM_MediaObj mrepeatObj){
		synchronized (RepeatDownloadPicList.class) {
			mrepeatMediaObj.add(mrepeatObj);
		}
	}
	/**
	 * 根据图片路径获取对应的callback。
	 * callback不为空时移除该缓存对象
	 * @param imagePath 图片保存路径
	 * @return 对应的callback，没有则为null
	 */
	public static String getCallbackFromRepeatObj(String imagePath){
		synchronized (RepeatDownloadPicList.class) {
			for(ORM_MediaObj mObj:mrepeatMediaObj){
				if(mObj.savepath.equals(imagePath)){
					String callBack=mObj.callback;
					if(callBack!=null){
						// Returning right after the remove keeps the for-each loop from advancing
						// over the changed list.
						mrepeatMediaObj.remove(mObj);
						return callBack;
					}
					return null;
				}
			}
		}
		return null;
	}
}
