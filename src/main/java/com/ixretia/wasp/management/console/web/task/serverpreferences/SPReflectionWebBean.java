/*
 * Shows one server-preferences section as a tree of web beans built by reflection over a
 * configuration object loaded from the admin service, and writes edits back. do_refresh fetches
 * the preferences as DOM, converts them to an object (wrapping SecurityProviders) and clears the
 * children. preInitialize then rebuilds the children through parseBean, which also returns the
 * editable inputs keyed by property name. doSync copies changed inputs into the object via sync,
 * processAction runs item, instance and apply actions, and do_apply sends the object to the
 * service and reloads it. A dirty flag is shown as a leading "*" on the caption.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.garnetor.debug.Category;
import com.garnetor.util.xml.DOMWriter;
import com.ixretia.wasp.management.console.web.task.serverpreferences.wrappers.SecurityProvidersWrapper;
import com.ixretia.wasp.management.console.web.task.serverpreferences.wrappers.WrappedSecurityProviders;
import com.ixretia.wasp.management.console.web.webbean.ContextHelpBean;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.SecurityProviders;
import com.ixretia.web.Context;
import com.ixretia.web.WebException;
import com.ixretia.web.config.ConfigurationException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.ErrorBean;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.Input;
import com.ixretia.web.webbean.SelectOne;
import com.ixretia.web.webbean.WebBean;
import com.ixretia.web.webbean.WebBeanValue;
import com.ixretia.web.webbean.datatype.DataType;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServerPreferences;
import org.ixretia.wasp.mgmt.ServiceSecurity;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

public class SPReflectionWebBean extends Group implements Serializable
{
    protected static Category cat = Category.getCategory("com.ixretia.wasp.management.console.web.task.serverpreferences.SPReflectionWebBean");
    /**
     * True when the section is editable; controls the Apply button and is passed to the name
     * lookup in preInitialize.
     */
    protected boolean RW;
    /**
     * The configuration object being edited; for SecurityProviders it is the object returned by
     * the wrapper, not the loaded bean itself.
     */
    protected Object reflectedObject;
    /**
     * Set once do_refresh succeeds in doSync or preInitialize, so the service is asked for data
     * only on first use; do_apply and action handlers reload on their own.
     */
    protected boolean ROinitialized;
    /**
     * Sticky flag: isDirty() only ORs new changes in, so only setDirty can clear it.
     */
    protected boolean isDirty;

    protected PrefsMetadata prefsmetadata;
    protected String ifaceName;
    /**
     * Non-null only for SecurityProviders; do_apply reads the providers back from it instead of
     * using reflectedObject.
     */
    protected Object wrapper;

    AdminService adminService;

    // map from beanname to webbean generated for
    protected Map name2wb;

    protected static final String TRANSPORTPREFIX = "Transport";
    protected static final String SECURITYPREFIX = "Security";

    public static final String ACT_APPLY = "ACT_APPLY";
    public static final String ACT_REFRESH = "ACT_REFRESH";

    public static final String ACT_ADDITEM = "ACT_ADDITEM";
    public static final String ACT_DELITEM = "ACT_DELITEM";

    public static final String ACT_CREATEINSTANCE = "ACT_CREATEINSTANCE";
    public static final String ACT_REMOVEINSTANCE = "ACT_REMOVEINSTANCE";

    /**
     * When set, loads and saves use the per-endpoint calls instead of the server-wide ones.
     */
    ServiceEndpoint serviceEndpoint;

    public SPReflectionWebBean(Context context, PrefsMetadata prefsmetadata, boolean RW, ServiceEndpoint serviceEndpoint, AdminService adminService)
            throws AdminServiceException, 
                ConfigurationException, 
                IntrospectionException
    {
        // The delegated constructor takes adminService from the context, and it is replaced here
        // by the given one.
        this(context, prefsmetadata, RW);

        this.serviceEndpoint = serviceEndpoint;
        this.adminService = adminService;
    }

    public SPReflectionWebBean(Context context, PrefsMetadata prefsmetadata, boolean RW)
            throws AdminServiceException, 
                ConfigurationException, 
                IntrospectionException
    {
        super(context);

        this.prefsmetadata = prefsmetadata;
        
        this.RW = RW;  
        
        ROinitialized = false;
        name2wb = null;                                                                     
        isDirty = false;
                                                                                                         
        adminService = ServerPreferencesMainTask.getAdminService(context);                                                                                 
        
        setName(prefsmetadata.name);
        ifaceName = prefsmetadata.configurationIface;          
                                                                                                   
        // SecurityProviders is edited through its wrapper, so resource keys use the wrapper
        // interface's simple name.
        if (prefsmetadata.name.equals("SecurityProviders"))
        {
            ifaceName = WrappedSecurityProviders.class.getName();
        }                                                                    
         
        // Simple name after the last dot; with no dot, lastIndexOf gives -1 and the whole name is
        // used.
        String resPrefix = ifaceName.substring(ifaceName.lastIndexOf(".") + 1);    

        // A non-empty "_C" resource wins; otherwise the caption is the section name with a
        // "Transport" or "Security" prefix removed, so "TransportHTTP" becomes "HTTP".
        String tabname = SPReflectionHelper.getResourceWithDefault(this, 
                ServerPreferencesMainTask.ID, resPrefix, "_C");        
        
        if (tabname != null && !tabname.equals("")) 
        {
            setCaption(tabname);
        } 
        else 
        {
            if(prefsmetadata.name.startsWith(TRANSPORTPREFIX))
            {
                setCaption(prefsmetadata.name.substring(TRANSPORTPREFIX.length()));  
            } 
            else if(prefsmetadata.name.startsWith(SECURITYPREFIX))
            {
                setCaption(prefsmetadata.name.substring(SECURITYPREFIX.length()));
            } 
            else
            {
                setCaption(prefsmetadata.name);
            }
        }
    }

    protected void initializeBean(Context context, Object source) throws InitializationException
    {
        // Passes null as source, so the group is never filled from request data here; children
        // come from preInitialize.
        super.initializeBean(context, null);
    }                                                                                        

    public void doSync() throws IntrospectionException, InitializationException
    {
        if (!ROinitialized)
        {
            // do_refresh passes fetch and conversion failures on, so the flag stays false and the
            // next call tries again.
            try {
                do_refresh();
                ROinitialized = true;
                
            } catch (Exception e) {
                throw new InitializationException(e.getMessage(), e);
            }
        }       
        
        // Refreshes the "*" caption marker before sync writes values back.
        isDirty();
        sync();
    }

    public void preInitialize()
    {
        // Any failure below, including the refresh, replaces the children with a single error bean
        // instead of propagating.
        try
        {
            setContextHelp();
        
            if (!ROinitialized)
            {
                try
                {
                    do_refresh();
                   ROinitialized = true;
                } catch (Exception e)
                {
                    throw new InitializationException(e.getMessage(), e);
                }
            }

            String resPrefix = ifaceName.substring(ifaceName.lastIndexOf(".") + 1);

            if (reflectedObject != null)
            {
                // Clears old children first so each call rebuilds the tree from the current
                // object.
                cleanWebChildren();

                try {
                    Iterator names = Arrays.asList(SPReflectionHelper.getAllNames(reflectedObject, RW, this, resPrefix)).iterator();
                    // The returned map replaces the field, so sync afterwards sees only inputs
                    // from this build.
                    name2wb = parseBean(names, this);
                } catch (IntrospectionException e) { throw new InitializationException(e.getMessage(), e); }

                if (RW)
                {
                    Control _apply = new Control(context);
                    // The Apply control names the section in "target" so the action is routed back
                    // to this bean.
                    _apply.setName(resPrefix + "._apply");
                    _apply.setLabel("Apply Changes");
                    _apply.setActionName(ACT_APPLY);
                    _apply.addParameter("target", prefsmetadata.name);
                    addWebBean(_apply);
                }
            }
        } catch (Exception e)
        {
            cleanWebChildren();

            ErrorBean error = new ErrorBean(context);
            error.setException(e);
            addWebBean(error);
        }
    }

    /**
     * Takes values from WebBeans and writes it to reflectedObject.
     * Only WebBeads that have been changed are written.
     */
    protected void sync() throws IntrospectionException
    {
         if (name2wb != null)
         {
             Iterator it = name2wb.keySet().iterator();
             while (it.hasNext())
             {
                 String name = (String) it.next();
                 WebBean wb = (WebBean) name2wb.get(name);                               
                 
                 // Only WebBeanValue children are written; control beans such as password buttons
                 // are never synced.
                 if (wb.isChanged() && wb instanceof  WebBeanValue)
                 {
                     // The web string is first converted by the input's data type, then coerced by
                     // its text to the property type, so "42" for an int property becomes Integer
                     // 42.
                     Object val = wb.getDataType().webToObject(((WebBeanValue) wb).getValue());
                     Class  type = SPReflectionHelper.getType(reflectedObject, name);

                    if (val != null)
                    {
                        // Only int, long, boolean and String properties are accepted; any other
                        // type aborts sync with a RuntimeWrappedException, and properties earlier
                        // in the map stay written.
                        if (type.equals(Integer.class) || type.equals(int.class)) val = Integer.valueOf(val.toString());
                        else if (type.equals(Long.class) || type.equals(long.class)) val = Long.valueOf(val.toString());
                        else if (type.equals(Boolean.class) || type.equals(boolean.class)) val = Boolean.valueOf(val.toString());
                        else if (type.equals(String.class)) ;
                        else throw new RuntimeWrappedException("unknown type " + type + " of " + name);                                                                                  
                    } 
                     
                    // A null value is written unchanged, with no type check.
                    SPReflectionHelper.set(reflectedObject, name, val);
                 }               
             }
         }                               
    }

    /**
      * indicates if a bean is changed.
      * @return indication if bean is changed or not
      */
     public boolean isDirty()
     {
         // Combines the stored flag with the group's own change state; it never clears the flag.
         isDirty |= isChanged();

         String cap = getCaption();
         // Strips an existing marker first so repeated calls give "*HTTP", never "**HTTP".
         if (cap.startsWith("*"))
             cap = cap.substring(1);            

         if (isDirty)
         {
             cap = "*" + cap;
         }

         setCaption(cap);   
         return isDirty;
     }

    /**
     * sets dirty flag.
     * @param dirty set dirty
     */
    public void setDirty(boolean dirty)
    {
        isDirty = dirty;
        // Updates the caption at once; setDirty(false) still leaves the flag true if the group
        // reports a change.
        isDirty();
    }

    /**
     * CREATE Configuration.
     */
    public void do_createInstance(String where) throws IntrospectionException
    {
        SPReflectionHelper.createInstance(reflectedObject, where);
        setDirty(true);
    }

    /**
     * REMOVE Configuration.
     */
     public void do_removeInstance(String where) throws IntrospectionException
     {
         SPReflectionHelper.removeInstance(reflectedObject, where);
         setDirty(true);
     }

     public void do_apply() throws IntrospectionException, ConfigurationException, AdminServiceException
    {
        if(serviceEndpoint == null)
        {
            // Server-wide save; a wrapper is only valid for SecurityProviders, any other wrapper
            // is an error.
            if(wrapper == null)
                PreferencesHelper.setPreferences(adminService, reflectedObject);
            else
            {
                if(prefsmetadata.name.equals("SecurityProviders"))
                {
                    PreferencesHelper.setPreferences(adminService, ((SecurityProvidersWrapper)wrapper).getSecurityProviders());
            	}
                else
                {
                    throw new AdminServiceException("inconsistency in wrapper");
                }
            }
        } 
        else
        {
            // Endpoint save, with the same wrapper rule as the server-wide branch.
            if(wrapper == null)
                PreferencesHelper.setEndpointPreferences(adminService, reflectedObject, serviceEndpoint);
            else if(prefsmetadata.name.equals("SecurityProviders"))
            {
                PreferencesHelper.setEndpointPreferences(adminService, ((SecurityProvidersWrapper)wrapper).getSecurityProviders(), serviceEndpoint);
            }
            else
            {
                throw new AdminServiceException("inconsistency in wrapper");
            }
        }

        // Reloads from the service so the form shows the stored values and the dirty flag is
        // cleared.
        do_refresh() ;
    }

    public void do_refresh() throws ConfigurationException, AdminServiceException, IntrospectionException
    {
        Element prefDOM = null;
        try
        {
            if (serviceEndpoint == null)
            {
                // The admin service must also implement ServerPreferences here, or ServiceSecurity
                // for endpoint loads; otherwise the cast fails and the catch rethrows.
                prefDOM = ((ServerPreferences) adminService).getPreferences(prefsmetadata);
            } else
            {
                prefDOM = ((ServiceSecurity) adminService).getEndpointPreferences(prefsmetadata, serviceEndpoint);
            }                                                            

            cat.debug("pref name=" + prefsmetadata.name + ":iface=" + prefsmetadata.configurationIface + ":type=" + prefsmetadata.type + ":typeSpec=" + prefsmetadata.typeSpecific);
            cat.debug(DOMWriter.serialize(prefDOM, true));

            // Replaces the edited object, so unsaved changes are discarded.
            reflectedObject = PreferencesHelper.DOM2Bean(prefDOM, prefsmetadata, ServerPreferencesMainTask.getPreferenceIface(prefsmetadata));
            // Resets the name possibly changed for a wrapper by an earlier refresh.
            ifaceName = prefsmetadata.configurationIface;

            wrapper = null;
            if (prefsmetadata.name.equals("SecurityProviders"))
            {
                // The wrapper holds the loaded providers and supplies the object edited in the
                // form.
                wrapper = new SecurityProvidersWrapper((SecurityProviders) reflectedObject);
                reflectedObject = ((SecurityProvidersWrapper) wrapper).get();
                ifaceName = WrappedSecurityProviders.class.getName();
        	}
        } catch (Exception e)
        {
            // On failure the error is logged, the children are cleared and the error is passed on.
            // The dirty flag stays as it was, and fields assigned before the failure keep their new
            // values.
            cat.error(e.toString(), e);                                            
            cleanWebChildren();
            throw e;
        }

        // Rebuilds only the description child; the full tree returns on the next preInitialize.
        cleanWebChildren();
        setDirty(false);
    }

    /**
     * Dispatch actions.
     */
    public boolean processAction(String actionName, String targetName) throws IntrospectionException, AdminServiceException, ConfigurationException
    {
        // Returns true only for the five actions handled here; other names are left to the caller.
        if (ACT_APPLY.equals(actionName))
        {
            do_apply();
        } else if (ACT_ADDITEM.equals(actionName))
        {
            do_addItem(targetName);
        } else if (ACT_DELITEM.equals(actionName))
        {
            do_delItem(targetName);
        } else if (ACT_CREATEINSTANCE.equals(actionName))
        {
            do_createInstance(targetName);
        } else if (ACT_REMOVEINSTANCE.equals(actionName))
        {
            do_removeInstance(targetName);
        } else return false;

        return true;
    }


    public void do_addItem(String where) throws IntrospectionException
    {
        SPReflectionHelper.addItem(reflectedObject, where);
        setDirty(true);
    }

     public void do_delItem(String what) throws IntrospectionException
     {
         SPReflectionHelper.delItem(reflectedObject, what);
         setDirty(true);
     }

    public Map parseBean(Iterator names, WebBean wbparent)
    {
        // Maps a property name to the group created for it, so later names whose parent is that
        // property nest inside it; a parent not yet seen puts the child at the top level.
        Map wbctxs = new HashMap();
        Map name2wb = new HashMap();
        while (names.hasNext())
        {
            SPReflectionHelper.NamedItem item = (SPReflectionHelper.NamedItem) names.next();
            String name = item.name;
            String resname = item.resName;

            // Looked up before the hidden check, but hidden items are skipped without creating any
            // bean.
            String pname = SPReflectionHelper.getParentName(name);                         
                                                                                            

            if (item.hidden)
                continue;

            cat.debug(item.resName + " (" + item.name + ")");

            WebBean wbctx = (WebBean) wbctxs.get(pname);
            if (wbctx == null) wbctx = wbparent;                                                                                 

            try
            {
                // Each property's value and type are read through SPReflectionHelper by its name.
                Object obj = SPReflectionHelper.get(reflectedObject, name);

                Class objtype = SPReflectionHelper.getType(reflectedObject, name);
                Class pobjtype = null;

                if (pname != null) pobjtype = SPReflectionHelper.getType(reflectedObject, pname);

                // An array gets a group with an Add item control and header values; its elements
                // are handled as later names with this array as parent.
                if (objtype.isArray())
                {
                    // A null array is treated as empty so the header names can still be listed.
                    if (obj == null) obj = Array.newInstance(objtype.getComponentType(), 0);
                    Group agrp = new Group(context);
                    wbctx.addWebBean(agrp);
                    agrp.setName(resname);
                    agrp.setCaption(SPReflectionHelper.getLocalName(resname));
                    wbctxs.put(name, agrp);                                                                                
                                                                                       
                    Control additem = new Control(context);
                    additem.setName(resname + "._additem");
                    additem.setLabel("Add item");
                    additem.setActionName(ACT_ADDITEM);
                    additem.addParameter("target", prefsmetadata.name);
                    additem.addParameter("targetname", name);
                    // The Add item control is shown for read-only arrays too, but disabled.
                    additem.setDisabled(!item.rw);
                    agrp.addWebBean(additem);

                    /**
                     * Add header with possible types of the item
                     */
                    SPReflectionHelper.NamedItem[] nis = SPReflectionHelper.getArrayItemNames(obj, "_header", this, resname);
                    cat.debug("array item names:");                                                                         

                    for (int i = 0; i < nis.length; i++)
                    {
                        if (!nis[i].hidden)
                        {
                            WebBeanValue wbv = new WebBeanValue(context);
                            wbv.setName(nis[i].resName);
                            wbv.setValue(nis[i].name);
                            agrp.addWebBean(wbv);
                        }
                    }

                    // Skips the primitive and object branches for the array node.
                    continue;
                }

                if (SPReflectionHelper.isPrimitive(objtype))
                {
                    String itype = SPDataTypes.getDataType(this, resname, objtype);
                    WebBean grp = wbctx;

                    // An array element gets its own group so its Del item control sits next to it.
                    if (pobjtype.isArray())
                    {
                        grp = new Group(context);
                        grp.setName(resname);
                        grp.setCaption(SPReflectionHelper.getLocalName(resname));
                        wbctx.addWebBean(grp);
                        wbctxs.put(name, grp);
            }

                    // Passwords never get a value field; a control starts the change-password
                    // action with the section and property names.
                    if ("password".equals(itype))
                    {
                        Control cnt = new Control(context);
                        cnt.setName(resname);
                        cnt.setLabel(SPReflectionHelper.getLocalName(resname));
                        cnt.setActionName("ActionChangePassword");
                        cnt.addParameter("targetSPBean", prefsmetadata.name);
                        cnt.addParameter("targetPassword", name);
                        grp.addWebBean(cnt);
                    } else
                    {
                        WebBeanValue input = null;
                        DataType dt = SPDataTypes.getWebBeanDataType(itype);

                        if (item.rw)
                        {
                            // A flag becomes a single-choice list with one "true" value; a fixed
                            // value list becomes a choice list whose labels equal the converted
                            // values.
                            if ("flag".equals(itype))
                            {
                                input = new SelectOne(context);
                                ((SelectOne) input).setValues(new String[]{"true"});
                            } else if (item.list != null)
                            {
                                input = new SelectOne(context);
                                String[] list = new String[item.list.length];
                                for (int j = 0; j < list.length; j++)
                                    list[j] = dt.objectToWeb(item.list[j]);

                                ((SelectOne) input).setValues(list);
                                ((SelectOne) input).setLabels(list);
                            } else
                            {
                                input = new Input(context);
                            }
                        } else
                        {
                            // Read-only properties get a plain value bean with no input and no
                            // checkers.
                            input = new WebBeanValue(context);
                        }

                        input.setName(resname);
                        input.setCaption(SPReflectionHelper.getLocalName(resname));
                        input.setDataType(dt);

                        String[] checkers = SPDataTypes.getCheckers(itype);
                    // JavaScript checkers for the data type are added to the page only for
                    // editable inputs.
                    if (item.rw)
                    {
                            for (int i = 0; i < checkers.length; i++)
                            {
                                context.getPage().addGlobalJavaScriptChecker(input, checkers[i]);
                        }
                    }

                        // Shows the current value converted by the input's data type.
                        input.setValue(input.getDataType().objectToWeb(obj));
                        grp.addWebBean(input);

                        if (item.rw)
                    {
                        name2wb.put(name, input);
                        }
                    }

                    // Only editable array elements get a Del item control, naming the element so
                    // do_delItem can find it.
                    if (pobjtype.isArray() && (item.rw))
                    {
                        Control delitem = new Control(context);
                        delitem.setName(resname + "._delitem");
                        delitem.setLabel("Del item");
                        delitem.setActionName(ACT_DELITEM);
                        delitem.addParameter("target", prefsmetadata.name);
                        delitem.addParameter("targetname", name);
                        grp.addWebBean(delitem);
                    }

                } else
                {
                    // A nested object becomes a group; its own properties come as later names
                    // nested under it.
                    Group bgrp = new Group(context);
                    bgrp.setName(resname);
                    bgrp.setCaption(SPReflectionHelper.getLocalName(resname));
                    wbctx.addWebBean(bgrp);
                    wbctxs.put(name, bgrp);

                    if (pobjtype.isArray() && (item.rw))
                    {
                        Control delitem = new Control(context);
                        delitem.setName(resname + "._delitem");
                        delitem.setLabel("Del item");
                        delitem.setActionName(ACT_DELITEM);
                        delitem.addParameter("target", prefsmetadata.name);
                        delitem.addParameter("targetname", name);
                        bgrp.addWebBean(delitem);
                    } else
                    if (!objtype.isPrimitive()
                            && !objtype.getName().startsWith("java.lang.")
                            && (item.rw))
                    {
                        if (item.allowedCreateInstance)
                        {
                            Control createInstance = new Control(context);
                            createInstance.setName(resname + "._createinstance");
                            createInstance.setLabel("Custom Configuration");
                            createInstance.setActionName(ACT_CREATEINSTANCE);
                            createInstance.addParameter("target", prefsmetadata.name);
                            createInstance.addParameter("targetname", name);
                            bgrp.addWebBean(createInstance);
                        }
                        if (item.allowedRemoveInstance)
                        {
                            Control removeInstance = new Control(context);
                            removeInstance.setName(resname + "._removeinstance");
                            removeInstance.setLabel("Default Configuration");
                            removeInstance.setActionName(ACT_REMOVEINSTANCE);
                            removeInstance.addParameter("target", prefsmetadata.name);
                            removeInstance.addParameter("targetname", name);
                            bgrp.addWebBean(removeInstance);
                        }
                    }

                }

            } catch (IntrospectionException e)
            {
            }
        }

        return name2wb;
    }

    void changePassword(String passProp, String oldPass, String newPass) throws WebException
    {
        try
        {
            String actPass = (String) SPReflectionHelper.get(reflectedObject, passProp);
            // An unset password counts as empty, so the old password "" matches it.
            if (actPass == null) actPass = "";
            if (!actPass.equals(oldPass))
                throw new WebException("Password cannot be changed: old password is not valid");

            SPReflectionHelper.set(reflectedObject, passProp, newPass);

            // Marks the section dirty; the new value is saved only by a later apply.
            setDirty(true);
            isDirty();
        } catch (IntrospectionException e)
        {
            // Wraps introspection failures so callers only handle WebException.
            throw new WebException(e.getMessage(), e);
        }
    }

    void setContextHelp()
    {
        ContextHelpBean ctxHelpBean = ContextHelpBean.getContextHelpBean(context); 
        // Help URL is the base location plus the "._desc_HELP" resource, or just the base when
        // that resource is missing.
        String helpLocation = SPReflectionHelper.getResourceWithDefault(this,
                ServerPreferencesMainTask.ID,
                ifaceName.substring(ifaceName.lastIndexOf(".") + 1),
                "._desc_HELP");         
        if (helpLocation == null)
        {
            helpLocation = "";
        }
                                  
        ctxHelpBean.setContextHelpUrl(ctxHelpBean.getHelpBaseLocation() + helpLocation);

    }

    void cleanWebChildren()
    {
        // Removes every child, including inputs and the error bean, before adding the description
        // again.
        childList.clear();
        String resPrefix = ifaceName.substring(ifaceName.lastIndexOf(".") + 1);

        // The description is added only when its "._desc_TEXT" resource is non-empty, so it
        // becomes the first child of each rebuild.
        String desctext = SPReflectionHelper.getResourceWithDefault(this, ServerPreferencesMainTask.ID, resPrefix + "._desc", "_TEXT");
        if (desctext != null && !desctext.equals(""))
        {
            WebBeanValue wbvdesc = new WebBeanValue(context);
            wbvdesc.setName(resPrefix + "._desc");
            wbvdesc.setValue(desctext);
            addWebBean(wbvdesc);
        }
    }

}
