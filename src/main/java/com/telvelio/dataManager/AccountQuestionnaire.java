/*
 * Decides whether to pop up a questionnaire and reports what happened. shouldGetQuestionJson gates
 * fetching on 30 days since the last recorded display, shouldShowDialog parses the server reply,
 * checks the time window and rolls a random draw, then renders the questionnaire url into a QR
 * image whose path getQrcodeSavePathName returns. reportShowQuestion reports a display and
 * restarts the 30-day gate. The static fields are shared state written by shouldShowDialog and
 * read by the reports, so it must run first, or id and markNum stay -1.
 */
package com.telvelio.dataManager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.utils.report.ReportUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DownloadErrorReport;
import unnamed.QuestionnaireInfo;
import unnamed.AppContext2;

public class AccountQuestionnaire {
    protected static int markNum = -1;
    private static  String saveQrcodePicPathName = null;

    protected static int id = -1;
    protected static String content = null;

    /**
     * Returns true only for retCode 200, a current time inside the period and a successful draw;
     * any other retCode returns false at once, before any static field is touched.
     */
    public static boolean shouldShowDialog(String slotId, String result) {
        boolean canShow = false;
        long from = 0, to = 0;
        int numerator = 0, denominator = 0;
        String questionnaireUrl = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int retCode = jsonObject.getInt("retCode");
            if (retCode == 200) {
                id = jsonObject.getInt("id");
                markNum = jsonObject.getInt("marknum");
                JSONObject periodJo = jsonObject.getJSONObject("period");
                from = periodJo.getLong("from");
                to = periodJo.getLong("to");
                JSONObject jsonObject2 = jsonObject.getJSONObject("probability");
                denominator = jsonObject2.getInt("denominator");
                numerator = jsonObject2.getInt("numerator");
                // The value is discarded, but the key must still exist or parsing throws.
                jsonObject.getInt("intervalday");
                questionnaireUrl = jsonObject.getString("url");
                content = jsonObject.getString("content");
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DownloadErrorReport bean = new DownloadErrorReport("0",questionnaireUrl,System.currentTimeMillis(),"0","0","error json","-1","1");
            ReportUtil.doResDownloadReport(AppContext2.getInstance(),bean);
        }

        long currentTimeSec = System.currentTimeMillis();
        // from and to are compared with System.currentTimeMillis(), so they are epoch
        // milliseconds, inclusive at both ends.
        if (currentTimeSec >= from && currentTimeSec <= to) {//时间在控制范围内
            //随机出处理概率
            int tmpRandom = (int) (Math.random() * denominator);
            if (tmpRandom >= 0 && tmpRandom < numerator) {
                canShow = true;
                String picFileName = "questionnaireqrcode.png";
                saveQrcodePicPathName = UriTo2D.generate2Dmap(questionnaireUrl, picFileName, 390, 390, 10);
            } else {
                reportQuestion(2, id, "");
            }
        }
        return canShow;
    }

    protected static boolean shouldGetQuestionJson() {
        long showDialogSec = FuntvSharedPreferences.getInstance().getTimeFromSharePreference("showDialogTime");
        long currentTimeSec = System.currentTimeMillis();
        // The stored time is in milliseconds; dividing by 1000 compares whole seconds against 30
        // days.
        long between = (currentTimeSec - showDialogSec)/1000;
        if (between > 2592000 /* 60*60*24*30 = 30天 */) {
            return true;
        }
        return false;
    }

    protected static String getQrcodeSavePathName() {
        return saveQrcodePicPathName;
    }

    /**
     * Call after the dialog is shown: reports status 1 with a second-precision timestamp, then
     * saves the current time that shouldGetQuestionJson measures from.
     */
    protected static void reportShowQuestion() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String date = formatter.format(curDate);

        reportQuestion(1, id, date);

        FuntvSharedPreferences.getInstance().saveTimetoSharePreference("showDialogTime", System.currentTimeMillis());
    }

    private static void reportQuestion(int status, int id, String popupData) {
        try {
            PackageInfo info = FunApplication.getInstance().getPackageManager().getPackageInfo(FunApplication.getInstance().getPackageName(),PackageManager.GET_ACTIVITIES);
            String appTime = getDate(new Date(info.firstInstallTime));
            int markNum = AccountQuestionnaire.markNum;
            QuestionnaireInfo bean = new QuestionnaireInfo(appTime,markNum,status,id,popupData);
            ReportUtil.doQuestionnaireReport(AppContext2.getInstance(),bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only exactly one extra argument equal to 0 selects second precision, e.g. getDate(d, 0)
     * gives "yyyyMMddHHmmss"; getDate(d) or getDate(d, 1) gives "yyyyMMdd". A null date returns
     * null.
     */
    private static String getDate(Date date, int... second) {
        String pattern = null;
        String formatTime = null;
        if (date == null) {
            return null;
        }
        if (second.length == 1 && second[0] == 0) {
            pattern = "yyyyMMddHHmmss";//精确到秒
        } else {
            pattern = "yyyyMMdd";//默认精确到日
        }
        SimpleDateFormat df = new SimpleDateFormat(pattern);

        if (date != null) {
            formatTime = df.format(date);
        }
        return formatTime;
    }
}
