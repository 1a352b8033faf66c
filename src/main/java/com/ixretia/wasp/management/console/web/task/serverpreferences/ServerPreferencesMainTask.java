package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.garnetor.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.util.DomainManager;
import com.ixretia.wasp.management.console.web.util.Server;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.web.Context;
import com.ixretia.web.WebException;
import com.ixretia.web.config.ConfigurationException;
import com.ixretia.web.webbean.ErrorBean;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.TabbedBox;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;

import java.beans.IntrospectionException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServerPreferences;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *  Main task for SP editor.
 */
public class ServerPreferencesMainTask extends SecureDomainConsoleTask {

    public static String ID = "serverpreferences.ServerPreferencesMainTask";

    protected static Category cat = Category.getCategory("com.ixretia.wasp.management.console.web.task.serverpreferences.ServerPreferencesMainTask");

    static final String SP_BEANS = "SP_BEANS";
    static final String TRANSPORT = "TRANSPORT";
    static final String SECURITY = "SECURITY";
    static final String SP_PREFSMAP = "SP_PREFSMAP";
    static final String SP_OLDACTIVETAB = "SP_OLDACTIVETAB";
    static final String SP_FIRSTAFTERPASSCHANGE = "SP_FIRSTAFTERPASSCHANGE";

    static final String SP_LASTSERVER = "SP_LASTSERVER";

    /**
     * Prefs Map: key - preference name, value - <code>SPReflectionWebBean</code> which wrappes the preference
     */
    private Map prefsmap;
    private String oldActiveTab;


    /////////////////////////////////////
    // Main Task Processing Method
    /////////////////////////////////////

    /**
     *  Main task method
     *
     */
    public void processPage() throws WebException {
        try {

            AdminService adminService = getAdminService(context);

            //if there are edited SPBeans in session, get them;
            //if the server is not the same as the last one, reload its beans
            Server lastServer = (Server) httpSession.getValue(SP_LASTSERVER);
            Server currentServer = (DomainManager.getInstance(context)).getCurrentServer();
            // Store the current server right after reading the previous one, so the next request
            // compares against this one.
            httpSession.putValue(SP_LASTSERVER,currentServer);
            SPTabbedBox spbeans = (SPTabbedBox) httpSession.getAttribute(SP_BEANS);
            
            String currentActiveTab = null;
            // Reuse the beans kept in the session only when a tree exists and the server has not
            // changed since the last request, or no server was recorded before. Otherwise the
            // whole tree is rebuilt from the server's metadata.
            if (spbeans != null && (lastServer==null || lastServer.getServerName().equals(currentServer.getServerName()))) {
				prefsmap = (Map) httpSession.getAttribute(SP_PREFSMAP);          
                oldActiveTab = (String) httpSession.getAttribute(SP_OLDACTIVETAB);
                
                //add found objects to task
                container.getMainGroup().addWebBean(spbeans);

                String action=context.getParams().getParameter("action");
                
                // Refresh actions skip parsing and initializing from the request, so values posted
                // with the page are not copied into the beans.
                if (!"ACT_REFRESH".equals(action) && !"ACTION_REFRESH_PAGE".equals(action)) {
                //decompose data from page and place result in container
                ((WebBeanImpl) form).parse(context);

                //initialize beans
                ((WebBeanImpl) form).initialize(context, null);
                }
                //build the first page using secondary SPBeans if
                //we were signalled that after password change
                //the first SP GET was encountered
                if (httpSession.getAttribute(SP_FIRSTAFTERPASSCHANGE) != null) {
                    //this was the first page representation after password
                    //change, display oldActiveTab, not the default one
                    httpSession.removeAttribute(SP_FIRSTAFTERPASSCHANGE);
                    currentActiveTab = oldActiveTab;
                    TabbedBox tb;

                    tb=spbeans;
                    // Preference tabs whose names begin with "Transport" or "Security" sit inside
                    // the nested TRANSPORT or SECURITY box. The outer box activates that
                    // container, and the inner box receives the saved name. For example, a saved
                    // "TransportX" sets the outer tab to TRANSPORT and the inner tab to
                    // "TransportX".
                    if (oldActiveTab.startsWith("Transport")) {
                    	List tbl=spbeans.getTabWebBeanList();
                    	
                    	Iterator it=tbl.iterator();
                    	TabbedBox.TabbedBoxItem item;
                    	while (it.hasNext()) {
                    		item=(TabbedBox.TabbedBoxItem)it.next();
                    		if (item.getWebbean().getName().equals(TRANSPORT)) {
                    			tb=(TabbedBox)item.getWebbean();
                    			spbeans.setActiveTab(TRANSPORT);
                    			break;
                    		}
                    	}
                    } else if (oldActiveTab.startsWith("Security")) {
                    	List tbl=spbeans.getTabWebBeanList();
                    	
                    	Iterator it=tbl.iterator();
                    	TabbedBox.TabbedBoxItem item;
                    	while (it.hasNext()) {
                    		item=(TabbedBox.TabbedBoxItem)it.next();
                    		if (item.getWebbean().getName().equals(SECURITY)) {
                    			tb=(TabbedBox)item.getWebbean();
                    			spbeans.setActiveTab(SECURITY);
                    			break;
                    		}
                    	}
                    }
                    // If no container matched, tb is still the outer box, and the saved name is
                    // applied there directly.
                    tb.setActiveTab(oldActiveTab);
                    
                    //display the tab to which we return after entering the password
                }
                else {

                    //remember which tab we are in
                	//se è una transport o una sicurezza compatta il nome
                	currentActiveTab = spbeans.getActiveTab();
                	
                	// Replace a container name with its inner active tab. This way the saved tab
                	// is always a preference name that can be looked up in prefsmap.
                	if (currentActiveTab.equals(TRANSPORT) || currentActiveTab.equals(SECURITY))
                		currentActiveTab = ((TabbedBox)spbeans.getContentGroup()).getActiveTab();
                }

                // Runs with oldActiveTab from the previous request and the tab shown now, so input
                // on both tabs is synced.
                preInitialize(currentActiveTab);
                
                //===================================================
                //fixup name for transports and securities containers
                boolean dirty;
                Iterator it;
                dirty=false;

                // The "*" mark is recomputed on every request from the dirty flags. It therefore
                // disappears once no transport preference is dirty.
                for (it=prefsmap.values().iterator();it.hasNext();) {
                	SPReflectionWebBean wb = (SPReflectionWebBean) it.next();
                    if (wb.getName().startsWith("Transport")) {
                    	dirty|=wb.isDirty();
                    }
                }
                
                for (it=spbeans.getTabWebBeanList().iterator();it.hasNext();) {
                	TabbedBox.TabbedBoxItem i =  (TabbedBox.TabbedBoxItem) it.next();
                	if (i.getWebbean().getName().compareTo(TRANSPORT)==0) {
                		if (dirty)
                			i.getWebbean().setCaption("*Transport");
                		else
                			i.getWebbean().setCaption("Transport");
                	}
                }
                
                dirty=false;
                for (it=prefsmap.values().iterator();it.hasNext();) {
                	SPReflectionWebBean wb = (SPReflectionWebBean) it.next();
                    if (wb.getName().startsWith("Security")) {
                    	dirty|=wb.isDirty();
                    }
                }
                for (it=spbeans.getTabWebBeanList().iterator();it.hasNext();) {
                	TabbedBox.TabbedBoxItem i =  (TabbedBox.TabbedBoxItem) it.next();
                	if (i.getWebbean().getName().compareTo(SECURITY)==0) {
                		if (dirty)
                			i.getWebbean().setCaption("*Security");
                		else
                			i.getWebbean().setCaption("Security");
                	}
                }

                //initialize beans again after pre-initialization
                ((WebBeanImpl) form).initialize(context, null);
            } //if httpSession attribute exsits
            else {
                //the situation when tasks is invoked without existing SPBeans
                //in the session - just SP client was opened

                // Drop the previous server's tree first, so a failed rebuild is not taken for this
                // server's on the next request.
                httpSession.removeAttribute(SP_BEANS);

                //now, get the SP metadata from Server
            	ServerPreferences sp = (ServerPreferences) adminService;
                PrefsMetadata[] pmd = sp.getPrefsMetadata();
                //Sort the metadata array
                Arrays.sort(pmd, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        PrefsMetadata metadata1 = (PrefsMetadata) o1;
                        PrefsMetadata metadata2 = (PrefsMetadata) o2;
                        return metadata1.name.compareToIgnoreCase(metadata2.name);
                    }
                });

                //Create a SP root container for beans
                prefsmap = Collections.synchronizedMap(new HashMap());

                SPTabbedBox tb = new SPTabbedBox(context);
                tb.setParserType("sptabbedboxparser");
                tb.setName("sptabs");

                //Introduction tab MUST  BE FIRST !!!!!
                Group intro = new Group(context);
                intro.setName("intro");
                intro.setCaption("Introduction");
                tb.addTab(intro);

                WebBeanValue wbvintro= new WebBeanValue(context);
                wbvintro.setName("Introduction._desc");
            	wbvintro.setValue(wbvintro.getResource("Introduction._desc","_TEXT"));
                intro.addWebBean (wbvintro);

                SPTabbedBox trtab = new SPTabbedBox(context);
                trtab.setParserType("sptabbedboxparser");
                trtab.setName(TRANSPORT);
                trtab.setCaption("Transports");
                tb.addTab(trtab);

                SPTabbedBox sectab = new SPTabbedBox(context);
                sectab.setParserType("sptabbedboxparser");
        		sectab.setName(SECURITY);
                sectab.setCaption("Security");
                tb.addTab(sectab);

                for (int i = 0; i < pmd.length; i++) {
                    // This preference never gets a tab.
                    if (pmd[i].name.equals("SecurityPreferences")) continue;
                	Class iface = null;

                    Group grp = null;
                    // A null interface means the class could not be found. Such preferences get a
                    // read-only group showing their XML, and they are not added to prefsmap.
                    iface = getPreferenceIface(pmd[i]);
                    if (iface != null) {
                        SPReflectionWebBean rwb = new SPReflectionWebBean(context, pmd[i], true);
                        rwb.preInitialize();
                        prefsmap.put(pmd[i].name, rwb);
                        grp = rwb;
                    } else {
                        Element prefDOM
                                = ((ServerPreferences) getAdminService(context)).getPreferences(pmd[i]);
                        grp = new Group(context);
                        grp.setName(pmd[i].name);
                        if (pmd[i].name.startsWith("Transport"))
                            grp.setCaption(pmd[i].name.substring("Transport".length()));
                        else if (pmd[i].name.startsWith("Security"))
                            grp.setCaption(pmd[i].name.substring("Security".length()));
                        else
                            grp.setCaption(pmd[i].name);

                        WebBeanValue val = new WebBeanValue(context);
                        val.setName("_desc");
                        grp.addWebBean(val);

                        val.setValue("<center><b>Preference has unknown interface - it is display as plain XML only</b></center><br><pre>" + XML2HTML(prefDOM, 0) + "</pre>");
                    }

                    // add SP bean to tabbedBox container
                    if (pmd[i].name.startsWith("Transport"))
                        trtab.addTab(grp);
                    else if (pmd[i].name.startsWith("Security"))
                        sectab.addTab(grp);
                    else 
                    	tb.addTab(grp);
                }

                // Assigned here so the session storage below covers both branches.
                spbeans = tb;
                //add found objects to task's container
                container.getMainGroup().addWebBean(spbeans);

                //initialize beans
                ((WebBeanImpl) form).initialize(context, null);

                // A fresh tree has no previous tab, so the next preInitialize finds no old bean.
                oldActiveTab = null;
                //remember active tab
                currentActiveTab = tb.getActiveTab();


            }

            //place edited SPBeans in session for goood treatment to outfuture calls
            httpSession.setAttribute(SP_BEANS, spbeans);
            
            //place prefs map to session
            httpSession.setAttribute(SP_PREFSMAP, prefsmap);

            //save active tab so it can be displayed after
            //password enter of non-view action was requested
            if (currentActiveTab!=null)
            	httpSession.setAttribute(SP_OLDACTIVETAB, currentActiveTab);

        } catch (Exception e) {
            // Any failure is shown as an error bean on the page instead of being thrown. The
            // session attributes are then not updated for this request.
            ErrorBean error = new ErrorBean(context);
            error.setErrorMessage(e.getMessage());
            error.setException(e);
            container.getMainGroup().addWebBean(error);
            ((WebBeanImpl) form).initialize(context, null);
        }
    }

    /**
     * perform the pre-initialization actions commonly applied
     * for every SP representation
     */
    protected void preInitialize(String currentActiveTab) throws AdminServiceException, WebException, IntrospectionException, InitializationException {
    	
        //we may be in the same or different tab
    	SPReflectionWebBean oldbean = (SPReflectionWebBean) prefsmap.get(oldActiveTab);
        // The result is null for tabs that are not reflection-backed preferences: the
        // introduction, containers and XML-only groups.
        SPReflectionWebBean currentbean = (SPReflectionWebBean) prefsmap.get(currentActiveTab);

        //save user input in SPReflectionWebBeans
        //before any action processing is done

        String action = context.getParams().getParameter("action");

        // A missing or unknown "target" leaves rwb null, and then no action is dispatched to a
        // bean.
        SPReflectionWebBean rwb = (SPReflectionWebBean) prefsmap.get(request.getParameter("target"));
        String targetname = request.getParameter("targetname");

        // Page refresh ignores "target" and always applies to the current tab.
        if ("ACTION_REFRESH_PAGE".equals(action)) {
            //page refresh is applied to the current preference tab
        	rwb = currentbean;
        }

        //In order to prevent processing of some actions after refresh
            if (!"ACT_REFRESH".equals(action) && !"ACTION_REFRESH_PAGE".equals(action)) {
           	 // Sync before processing the action, so the action sees the latest user input from
           	 // both tabs.
           	 if (oldbean!=null)
             	oldbean.doSync();
           	//do not sync current if equal to old one since it has been synced above
           	if (currentbean != null && oldbean!=currentbean)
           		currentbean.doSync();

           	if (rwb != null) {
                rwb.processAction(action, targetname);
            }


            // Password change is handled by a separate task with the target bean and password
            // taken from the request.
            if ("ActionChangePassword".equals(action)) {

                //we need to proceed the function call over
                //the target SPReflectionWebBean

                HashMap params = new HashMap();

                params.put("targetSPBean",
                                    request.getParameter("targetSPBean"));

                params.put("targetPassword",
                                    request.getParameter("targetPassword"));

                //fire password changing task and pass
                //parameters we recieved
                context.getTaskDispatcher()
                       .callNewTask(SPPasswordChangeTask.ID, context, context.getPage(), params);

                //now SPReflectionWebBean will be viewed AFTER returning
                //to from the SPPasswordChange task
            }
        } else if("ACT_REFRESH".equals(action)  || "ACTION_REFRESH_PAGE".equals(action)){
            // Refresh actions reload the target bean instead of syncing posted input into it.
            if (rwb != null)
                rwb.do_refresh();
        }

        // Done after the action, so the current tab is prepared from its post-action state.
        if (currentbean!=null) {
        	currentbean.preInitialize();
        }

    }


    /////////////////////////////////////
    // Various static helper methods.
    /////////////////////////////////////

    public static Object getPreference(AdminService adminService, PrefsMetadata prefsmetadata) throws AdminServiceException {
        return PreferencesHelper.DOM2Bean(
                ((ServerPreferences) adminService).getPreferences(prefsmetadata),
                prefsmetadata, getPreferenceIface(prefsmetadata));
    }


    /**
     * Returns null instead of throwing when the interface class cannot be found. Callers treat
     * null as "show as plain XML".
     */
    public static Class getPreferenceIface(PrefsMetadata prefsmetadata) {
        try {
            return PreferencesHelper.findIface(prefsmetadata.configurationIface);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }


    /**
     * Get Admin Service.
     */
    public static AdminService getAdminService(Context context) throws ConfigurationException {
        // Always resolved from the domain's current server, so it follows server switches between
        // requests.
        Server server = (DomainManager.getInstance(context)).getCurrentServer();

        return (AdminService) server.getApi(AdminService.class);
    }

    /**
     * Renders a DOM node as escaped, indented markup text for display inside a pre block. Each
     * depth level adds two spaces. Text nodes are escaped as-is with no indent.
     */
    public static StringBuffer XML2HTML(Node node, int depth) {
        if (node.getNodeType() == Node.TEXT_NODE)
            return new StringBuffer(escapeHTML(node.getNodeValue()));

        StringBuffer sb = new StringBuffer();
        StringBuffer indent = new StringBuffer("\n");
        for (int i = 0; i < depth; i++) indent.append("  ");
        sb.append(indent).append("&lt;").append(node.getLocalName());

        NamedNodeMap attrs = node.getAttributes();

        if (attrs != null) {
            StringBuffer attrindent = new StringBuffer(indent.toString());
            // Continuation lines for attributes line up after "<name ". For example, element
            // "port" at depth 1 has a 2-space indent plus 6 spaces, so every attribute starts in
            // column 8.
            for (int j = 0; j < node.getLocalName().length() + 2; j++) attrindent.append(" ");
            boolean isfirst = true;
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attr = (Attr) attrs.item(i);
                // Only prefixed namespace declarations are hidden. A plain "xmlns" attribute is
                // still shown.
                if (attr.getName().startsWith("xmlns:")) continue; //dont dispay xmlns
                sb.append(isfirst ? " " : attrindent.toString()).append(attr.getName()).append("=\"").append(escapeHTML(attr.getValue())).append("\"");
                isfirst = false;
            }
        }
        if (node.hasChildNodes()) {
            sb.append("&gt;");
            Node child = node.getFirstChild();

            boolean onlytextnode = true;
            while (child != null) {
                StringBuffer p = XML2HTML(child, depth + 1);
                sb.append(p);
                if (child.getNodeType() != Node.TEXT_NODE) onlytextnode = false;
                child = child.getNextSibling();
            }

            // Elements with only text children close on the same line. Others close on their own
            // indented line.
            sb.append(onlytextnode ? new StringBuffer("") : indent).append("&lt;/").append(node.getLocalName()).append("&gt;");
            return sb;
        } else
            sb.append("/&gt;");
        return sb;
    }

    // escapes markup characters so that XML content is shown as text
    private static String escapeHTML(String text) {
        // Null in gives null out. Appending the result then adds the text "null".
        if (text == null) return null;
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
