/*
 * Keeps track of which clarity button is selected among the buttons that use this object as their
 * click and focus listener. A click recolours the old and new selection, stores the key from the
 * button's ClarityItem tag and reports it through ClarityListener. Focus gains are forwarded as
 * well. A static map from clarity keys to labels is shared by every instance.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.milavia.tv.R;

import java.util.HashMap;

public final class ClarityButtonsController implements android.view.View.OnClickListener, android.view.View.OnFocusChangeListener {
    public ViewGroup container;
    public Context context;
    public ClarityItem items[];
    public Button selectedButton;
    public String clarity;
    public static HashMap<String, String> clarityLabels = null;
    private ClarityListener listener;

    
    public ClarityButtonsController(Context context, ViewGroup container, String clarity, ClarityListener listener) 
    {
    	this.selectedButton = null;
    	this.container = null;
    	this.context = null;
    	this.items = null;
    	this.clarity = "tv";	
    	this.listener = null;
    	
        this.container = container;
        this.context = context;
        this.listener = listener;
        this.clarity = clarity;
        
        // The static map is filled only by the first construction and reused by every later
        // instance.
        if (clarityLabels == null) 
        {
            clarityLabels = new HashMap<>();
            clarityLabels.put("tv", "\u6D41\u7545");
            clarityLabels.put("dvd", "\u6807\u6E05");
            clarityLabels.put("super-dvd", "\u8D85\u6E05");
            clarityLabels.put("s-super-dvd", "\u84DD\u5149");
            clarityLabels.put("high-dvd", "\u9AD8\u6E05");
        }
    }

    @Override
    public final void onClick(View v) 
    {
        // Clicking the button that is already selected does nothing, so the listener never hears
        // the same choice twice in a row.
        if(selectedButton != v)
        {
            if(selectedButton != null) 
            {
                selectedButton.setTextColor(context.getResources().getColor(R.color.episode_definition_title));
            }

            ((Button)v).setTextColor(context.getResources().getColor(R.color.episode_definition_select));
            selectedButton = (Button)v;
            // Every button wired to this listener must carry a ClarityItem tag, whose key becomes
            // the current clarity.
            ClarityItem tag = (ClarityItem)v.getTag();
            clarity = tag.clarityKey;
            listener.onClaritySelected(clarity);
        }
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus){
        (new StringBuilder("onClarityFocusChange hasFocus=")).append(hasFocus);
        // Only gaining focus is reported; losing focus is ignored.
        if(hasFocus){
        	listener.onFocusGained();
        }
    }
}
