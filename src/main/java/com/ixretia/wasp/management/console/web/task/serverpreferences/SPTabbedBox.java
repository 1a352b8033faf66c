/*
 * Tabbed box that reads the active tab from a request parameter, keeps it as saved state and then
 * runs the normal initialization.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.TabbedBox;

public class SPTabbedBox extends TabbedBox
{

    public SPTabbedBox(Context context)
    {
        super(context);    
                                     
        setParseAble(true);              
    }

    protected void initializeBean(Context context, Object source) throws InitializationException
    {                               
        Context.Params request = context.getParams();
        // The parameter name is the box name plus ".activeTab".
        String newTab = request.getParameter(getName() + ".activeTab");        

        if (newTab != null)
        {
            setActiveTab(newTab);
            // Saves state only when a tab was requested.
            saveState();
        }
                                            
        super.initializeBean(context, source);
    }
}
