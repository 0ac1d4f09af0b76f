/*
 * Groups the shared integer codes and enums for the p2p package in one holder class that is never
 * instantiated in the code shown. It holds small flag pairs, the NetType enum with explicit
 * values, three enums identified only by declaration order, and long blocks of numeric command and
 * response codes. Nothing here holds state or runs logic, so callers compare against these values
 * directly.
 */
package com.obrilor.video.mobile.p2p;

public class Constants {

	/**
	 * The MEDIA_STORE pair and the TASK pair both use 0 and 1, so a bare int cannot tell which
	 * group it belongs to; compare it only against its own group.
	 */
	public static final int MEDIA_STORE_TO_FILE = 0;
	public static final int MEDIA_STORE_TO_CATCH = 1;
	public static final int TASK_DOWNLOAD = 0;
	public static final int TASK_PLAY = 1;
	
    /**
     * Each constant stores an explicit int that getValue returns, so the codes do not depend on
     * declaration order. ERROR is -1 and 0 is unused.
     */
    public static enum NetType
    {
        ERROR               (-1),
        WIFI                (1),
        MOBILE              (2);
        
        int value;
        
        private NetType(int value)
        {
            this.value = value;
        }
        
        public final int getValue()
        {
            return value;
        }
    }
	/**
	 * There are no explicit values here, so the only numeric form is ordinal(), which follows
	 * declaration order. Inserting or reordering constants shifts every later ordinal, for example
	 * moving PAUSE ahead of COMPLETE changes PAUSE from 3 to 1.
	 */
	public static enum TaskState 
	{
		NO_USER_PAUSE,
		COMPLETE,
		DOWNLOADING,
		PAUSE,
		WAITING,
		INIT,
		DELETE,
		PAUSEONSPEED
	}
	/**
	 * This enum is also order-based like TaskState, so append new parameters at the end to keep
	 * existing ordinals.
	 */
	public static enum SetGlobalParamType
	{
		MAX_DOWNLOAD_RATE, 
		MAX_UPLOAD_RATE,
		LISTEN_PORT,
		MAX_LINKS,
		MAX_ADDLINKS,
		START_CREATE_FILE,
		MAX_DOWNLOAD_TASK_COUNT,
		LOCAL_IP
	}
	/**
	 * The trailing comma after SET_STATE and the semicolon after the brace are both legal Java.
	 * Ordinals follow declaration order, from ENUM at 0 to SET_STATE at 10.
	 */
	public static enum ManageTaskCmdType 
	{ 
		ENUM, 
		BEGIN, 
		STOP,
		REBUILD,
		REMOVE,
		DELETE,
		SET_INDEX,
		SET_GROUP,
		SET_RATE,
		DECREASE_NET,
		SET_STATE,
	} ;
	public static final long UPDATE_INTERVAL = 1000;
    public static final int APHONE_APP = 199;
    public static final int APAD_APP = 200;
    /**
     * These codes are not sorted (534 precedes 529), and small unrelated values such as 6, 3 and 1
     * sit among them. Check for clashes by value before adding a code.
     */
    public static final int HELLO_RESP = 513;
    public static final int ADDTASK_RESP = 515;
    public static final int QUERY_TASKINFO_RESP = 516;
    public static final int ENUM_TASK_RESP = 521;
    public static final int GETGLOBAL_PARAM_RESP = 522;
    public static final int ADD_VIRTUAL_TASK_RESP = 534;
    public static final int CREATE_BOOT_TASK_RESP = 529;
    public static final int GET_MP4_DOWNPOS_RESP = 539;
    public static final int GET_HTTP_PORT = 6;
    public static final int ADD_HTTP_TASK_RESP = 543;
    public static final int QUERY_TASK_SIMPLE_INFO_RESP = 544;
    public static final int P2P_MAX_TASK_COUNT = 3;
    public static final int POINTER_ISNULL = 1;
    public static final int QUERY_DOWNLOAD_FLUX_RESP = 531;
    public static final int QUERY_NAT_TYEP_RESP = 530;
    public static final int QUERY_DEBUG_MESSAGE_RESP = 888;
    /**
     * Command IDs run consecutively from 257 to 295, then jump to 297, leaving 296 unassigned. All
     * of them stay below the response codes, which start at 513.
     */
    public static final int IDCMDHELLOUI = 257;
    public static final int IDCMDBYEUI = 258;
    public static final int IDCMDADDMOVIETASK = 259;
    public static final int IDCMDADDTVTASK = 260;
    public static final int IDCMDQUERYTASKINFO = 261;
    public static final int IDCMDQUERYTASKDETAILINFO = 262;
    public static final int IDCMDQUERYTASKSUBFILEINFO = 263;
    public static final int IDCMDQUERYTRACKER = 264;
    public static final int IDCMDQUERYPEERINFO = 265;
    public static final int IDCMDMANAGETASK = 266;
    public static final int IDCMDGETTASKPLAYPOS = 267;
    public static final int IDCMDSETGLOBEPARAM = 268;
    public static final int IDCMDGETGLOBEPARAM = 269;
    public static final int IDCMDGETMAC = 270;
    public static final int IDCMDGETPEERID = 271;
    public static final int IDCMDREPORTSTHUI = 272;
    public static final int IDCMDSETTASKPLAYPOS = 273;
    public static final int IDCMDMODIFYMUTITASK = 274;
    public static final int IDCMDGETACTIVESUBTASK = 275;
    public static final int IDCMDSETACTIVESUBTASK = 276;
    public static final int IDCMDQUERYTASKSUBFILEINFOALL = 277;
    public static final int IDCMDCREATEBOOTTASK = 278;
    public static final int IDCMDDELETEBOOTTASK = 279;
    public static final int IDCmdTaskPlayBegin = 280;
    public static final int IDCMDTASKPLAYPAUSED = 281;
    public static final int IDCMDTASKPLAYSTOP = 282;
    public static final int IDCMDQUERYNATTYPE = 283;
    public static final int IDCMDQUERYDOWNLOADFLUX = 284;
    public static final int IDCMDREPORTCOMFAILED = 285;
    public static final int IDCMDADDLIVETASK = 286;
    public static final int IDCMDGETCHANNELUTC = 287;
    public static final int IDCMDSETCHANNELUTC = 288;
    public static final int IDCMDADDVIRTUALTASK = 289;
    public static final int IDCMDQUERYACTIVETASKINFO = 290;
    public static final int IDCMDSETNETTYPE = 291;
    public static final int IDCMDGETDOWNLOADSUBPIECECOUNT = 292;
    public static final int IDCMDGETMP4DECODEINFO = 293;
    public static final int IDCMDSETMP4DOWNLOADPOS = 294;
    public static final int IDCMDNOTIFYGETHTTPFILE = 295;
    public static final int IDCMDADDHTTPTASK = 297;
    /**
     * The names are one-based but the values are zero-based: EVENTTYPEONE is 0 and EVENTTYPETWO is
     * 1.
     */
    public static final int EVENTTYPEONE = 0;
    public static final int EVENTTYPETWO = 1;
}
