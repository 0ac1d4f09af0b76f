/*
 * Holds the values of one questionnaire report; the constructor copies its five arguments into
 * public fields that callers may still reassign later.
 */
package unnamed;

/**
 * 问卷上报数据
 */
public class QuestionnaireInfo {
    public String installTime;
    public int popMarked;
    public int result;
    public int popId;
    public String popTime;

    public QuestionnaireInfo(String installTime, int popMarked, int result, int popId, String popTime) {
        this.installTime = installTime;
        this.popMarked = popMarked;
        this.result = result;
        this.popId = popId;
        this.popTime = popTime;
    }
}
