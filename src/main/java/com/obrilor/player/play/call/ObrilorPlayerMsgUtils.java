/*
 * Turns the numeric player error codes passed to onError into short English labels. The codes fall
 * into blocks of a hundred: 100xx for the base player, 101xx for the system player, 102xx for the
 * player core, and 103xx for site items, crack results and segment playback.
 */
package com.obrilor.player.play.call;

/**ObrilorPlayer错误码描述
 * 
 * 
 */
public class ObrilorPlayerMsgUtils {
	public static String formatErrMsg(int error){
		// Stays empty when no case matches, so an unlisted code such as 10302 returns an empty
		// description.
		String errDesc = "";
		switch(error){
		case 10000:
			errDesc = "BasePlayerFailedToPlayPath";
			break;
		case 10001:
			errDesc = "BasePlayerFailedToRedirectUrl";
			break;
		case 10100:
			errDesc = "SysPlayerOnError";
			break;
		case 10101:
			errDesc = "SysPlayerVideoSizeIsZero";
			break;
		case 10102:
			errDesc = "SysPlayerWaitOnVideoSizeChangedTimeout";
			break;
		case 10200:
			errDesc = "PlayerCoreErrorNotify";
			break;
		case 10201:
			errDesc = "PlayerCoreFailedToOpenUrl3";
			break;
		case 10202:
			errDesc = "PlayerCoreFailedToPrepare";
			break;
		case 10203:
			errDesc = "PlayerCoreFailedToAsyncLoad";
			break;
		case 10204:
			errDesc = "PlayerCoreChangeDecoder";
			break;	
		case 10300:
			errDesc = "PlayerFailedToGetSiteWebItems";
			break;
		case 10301:
			errDesc = "PlayerFailedToCrackWebItem";
			break;	
		case 10311:
			errDesc = "PlayerFailedToPlayOnCrackSuccess";
			break;	

		case 10312:
			errDesc = "PlayerFailedToInitSegment";
			break;
		case 10313:
			errDesc = "PlayerFailedToPlaySegment";
			break;
			
			
		}
		return errDesc;
	}
}
