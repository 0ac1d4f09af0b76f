/*
 * Fetches questionnaire JSON with no request or callback id; its only effect is the show-dialog
 * flag that parseResponse stores in ConstantUtil from AccountQuestionnaire.shouldShowDialog. The
 * JSON passes through unchanged, a failure produces a null response, and onResult does nothing.
 */
package unnamed;

import com.telvelio.dataManager.AccountQuestionnaire;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.HttpRequest;

public final class QuestionnaireTask extends JsonRequestTask {

    public QuestionnaireTask(String requestUrl) {
        super(null, requestUrl, null);
    }

    @Override
    protected final String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected final String errorResponse(String callbackId, String requestKey){
        return null;
    }

    @Override
    protected final String parseResponse(String url, String requestId, String json) {
        ConstantUtil.setShowDialog(AccountQuestionnaire.shouldShowDialog(url, json));
        return json;
    }

    @Override
    protected final void onParsed(String json, String requestKey, String url) {
    }

    @Override
    protected final void onResult(String json, String callbackId) {
    }
}
