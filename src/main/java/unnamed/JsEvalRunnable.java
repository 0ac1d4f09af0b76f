/*
 * Runs a JavaScript string in the Cocos2d-x engine after putting the payload, serialized as
 * browser-compatible JSON, in place of the jsonData token.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public final class JsEvalRunnable implements Runnable {
    private String script;
    private Object payload;

    public JsEvalRunnable(String script, Object payload) {
	super();
	this.script = script;
	this.payload = payload;
    }

    @Override
    public final void run() {
	// replace swaps every occurrence of jsonData, including any inside longer identifiers or
	// string literals.
	Cocos2dxJavascriptJavaBridge.evalString(script.replace(
		"jsonData",
		JSON.toJSONString(payload,
			SerializerFeature.BrowserCompatible)));
    }
}
