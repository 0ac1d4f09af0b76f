package unnamed;

/**
 * http请求服务器端数据，返回json字符串（可能会是错误的{"retMsg":"failed","retCode":500}）和执行json的解析（只是做了请求返回值的检查）
 */
public abstract class JsonRequestTask implements Runnable{
    /**回调id*/
    private String callbackId = null;
    /**url*/
    private String url = null;
    /**请求key，和url一一对应*/
    private String requestKey = null;

    /**
     * @param requestKey 唯一标识
     * @param url 请求的url
     * @param callbackId 回调id
     */
    public JsonRequestTask(String requestKey, String url, String callbackId){
        this.requestKey = requestKey;
        this.callbackId = callbackId;
        this.url = url;
    }

    @Override
    public void run() {
        // Order is fixed: request, optional parse, onResult, then onParsed. Both callbacks get the
        // same json.
        String json = requestJson(url);
        //是否走错误的响应
        boolean isTrueResponse = true;
        // A null request result switches to errorResponse. If that is also null, run() ends with
        // no callbacks at all.
        if(json == null){//请求异常的情况
            json = errorResponse(callbackId, requestKey);
            isTrueResponse = false;
            //没有错误响应，直接返回
            if(json == null){
                return;
            }
        }
        //如果走了错误的响应，就不解析了，直接回调
        if(isTrueResponse){
            json = parseResponse(url, requestKey, json);
        }
        onResult(json, callbackId);
        //最后扩展点
        onParsed(json, requestKey, url);
    }

    /**
     * 请求Json
     * @param url 请求的url
     * @return 返回请求的json结果
     */
    protected abstract String requestJson(String url);

    /**
     * 请求异常返回的json
     * @param callbackId 回调id
     * @param requestKey 请求的key，一个请求的唯一标识
     * @return 返回异常的json
     */
    protected abstract String errorResponse(String callbackId, String requestKey);

    /**
     * 解析json
     * @param json 服务器端返回的json字符串
     * @param url 请求的url
     * @param requestKey 请求的key，一个请求的唯一标识
     * @return 返回处理后的json字符串
     */
    protected abstract String parseResponse(String url, String requestKey, String json);

    /**
     * 结果回调
     * @param json 服务器端返回的json字符串
     * @param callbackId 回调id
     */
    protected abstract void onResult(String json, String callbackId);

    /**
     * 回调之后执行，可用来处理其他解析（如缓存后拿到图片url后，发起的图片请求）
     * @param json 服务器端返回的json字符串
     * @param requestKey 请求的key，一个请求的唯一标识
     * @param url 请求的url
     */
    protected abstract void onParsed(String json, String requestKey, String url);

}
