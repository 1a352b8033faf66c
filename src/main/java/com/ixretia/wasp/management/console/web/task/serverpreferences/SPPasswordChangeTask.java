/*
 * Runs a two-step password change for one property of a server-preferences bean. A request with
 * ActionChangePassword builds a group holding old, new and confirm Secret fields plus Apply and
 * Cancel controls, and stores the group and fields in the HTTP session. The later Apply request
 * reads them back, checks that the two new values match and calls changePassword on the bean found
 * in the session map SP_PREFSMAP. Cancel leaves the task through the dispatcher, and any
 * WebException is shown to the user as an ErrorBean.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.garnetor.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.ErrorBean;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.Secret;
import com.ixretia.web.webbean.WebBeanImpl;

import java.util.Map;

public class SPPasswordChangeTask extends SecureDomainConsoleTask {

    public static String ID = "serverpreferences.SPPasswordChangeTask";

    protected static Category cat = Category.getCategory("com.ixretia.wasp.management.console.web.task.serverpreferences.SPPasswordChangeTask");

    /**
     * Values of the request parameter "action"; they select the branch taken in processPage.
     */
    public static final String ACT_CHNG_PASS     = "ActionChangePassword";
    public static final String ACT_APPLY_CHANGE  = "ActionApplyChange";
    public static final String ACT_CANCEL_CHANGE = "ActionCancelChange";

    /**
     * Request parameter names: the key of the bean in the session map SP_PREFSMAP, and the
     * password property name passed on to changePassword.
     */
    public static final String TRG_BEAN          = "targetSPBean";
    public static final String TRG_PASS          = "targetPassword";

    /**
     * Session attribute names under which the change step stores the group and the three Secret
     * fields for the apply step to reuse.
     */
    public static final String SP_PASSGROUP      = "SP_PASSGROUP";
    public static final String SP_OLDPASS        = "SP_OLDPASSWORD";
    public static final String SP_NEWPASS1       = "SP_NEWPASSWORD1";
    public static final String SP_NEWPASS2       = "SP_NEWPASSWORD2";

    public void processPage() throws WebException {
        try {
            httpSession.setAttribute("SP_FIRSTAFTERPASSCHANGE", "");

            // get & check action
            String action = request.getParameter("action");

            // Cancel is handled before the map and bean lookups, which is why the cancel control
            // needs no parameters.
            if (ACT_CANCEL_CHANGE.equals(action)) {
                // cancel, just return
                context.getTaskDispatcher().returnFromTask(1, context, context.getPage(), null);
                return;
            }

            // get prefs map
            Map prefsmap = (Map)httpSession.getAttribute("SP_PREFSMAP");
            // Without the preferences map no bean can be found, so the request is rejected; the
            // WebException is caught below and shown as an error.
            if (prefsmap == null) {
                throw new WebException("Invalid action or action's parameters of task SPPasswordChangeTask");
            }
            // get param's attributes
            SPReflectionWebBean bean    = (SPReflectionWebBean) prefsmap.get(request.getParameter(TRG_BEAN));
            String              passProp = request.getParameter(TRG_PASS);
            // check action's parameters
            if (   (bean == null))   {
                throw new WebException("Invalid action or action's parameters of task SPPasswordChangeTask");
            }

            if (ACT_CHNG_PASS.equals(action)) {
                // build GUI
                Group main = container.getMainGroup();
                Group pGroup = new Group(context);
                pGroup.setName("passChangeGroup");
                pGroup.setCaption("Password Change");
                main.addWebBean(pGroup);
                // The group and fields go into the session because the apply request arrives later
                // and must read the entered values from these same objects.
                httpSession.setAttribute(SP_PASSGROUP, pGroup);

                // old password
                Secret oldPass = new Secret(context);
                oldPass.setName("oldPassword");
                oldPass.setCaption("Old password");
                pGroup.addWebBean(oldPass);
                httpSession.setAttribute(SP_OLDPASS, oldPass);

                // new password1
                Secret newPass1 = new Secret(context);
                newPass1.setName("newPassword1");
                newPass1.setCaption("New password");
                pGroup.addWebBean(newPass1);
                httpSession.setAttribute(SP_NEWPASS1, newPass1);

                // new password2
                Secret newPass2 = new Secret(context);
                newPass2.setName("newPassword2");
                newPass2.setCaption("Confirm new password");
                pGroup.addWebBean(newPass2);
                httpSession.setAttribute(SP_NEWPASS2, newPass2);

                // apply control
                Control apply = new Control(context);
                apply.setName("apply");
                apply.setLabel("Apply");
                apply.setActionName(ACT_APPLY_CHANGE);
                // Apply carries the bean name and property forward, so the apply request passes
                // the lookups above and targets the same bean and property.
                apply.addParameter(TRG_BEAN, bean.prefsmetadata.name);
                apply.addParameter(TRG_PASS, passProp);
                pGroup.addWebBean(apply);

                // cancel control
                Control cancel = new Control(context);
                cancel.setName("cancel");
                cancel.setLabel("Cancel");
                cancel.setActionName(ACT_CANCEL_CHANGE);
                pGroup.addWebBean(cancel);

                ((WebBeanImpl) form).initialize(context, null);
            }
            else
            if (ACT_APPLY_CHANGE.equals(action)) {
                // Reads the session attributes set by an earlier ActionChangePassword request in
                // the same session; the stored group is added back to the main group before parse
                // and initialize.
                Group pGroup   = (Group)httpSession.getAttribute(SP_PASSGROUP);
                container.getMainGroup().addWebBean(pGroup);

                // parse & initialize
                ((WebBeanImpl) form).parse(context);
                ((WebBeanImpl) form).initialize(context, null);

                // get password fields
                Secret oldPass  = (Secret)httpSession.getAttribute(SP_OLDPASS);
                Secret newPass1 = (Secret)httpSession.getAttribute(SP_NEWPASS1);
                Secret newPass2 = (Secret)httpSession.getAttribute(SP_NEWPASS2);

                // compare password
                String oldpass  = oldPass.getValue();
                String newpass1 = newPass1.getValue();
                String newpass2 = newPass2.getValue();

                // Missing values become empty strings, so an empty old or new password is passed
                // on as "" rather than null.
                if (oldpass  == null) oldpass  = "";
                if (newpass1 == null) newpass1 = "";
                if (newpass2 == null) newpass2 = "";

                // Both new entries must be equal, e.g. "abc" and "abd" fail and raise the mismatch
                // WebException; on success the dispatcher returns from the task.
                if (newpass1 != null && newpass1.equals(newpass2)) {
                    // try change password
                    bean.changePassword(passProp, oldpass, newpass1);
                    // return
                    context.getTaskDispatcher().returnFromTask(1, context, context.getPage(), null);
                }
                else {
                    throw new WebException("Cannot change password: new password is not confirmed");
                }

            }
        }
        catch (WebException e) {
            // show user error bean
            ErrorBean error = new ErrorBean(context);
            // Every WebException from the try block, including the mismatch and invalid-parameter
            // cases, ends here; its text is shown in an ErrorBean added to the main group and the
            // form is initialized again.
            error.setErrorMessage(e.toString());

            container.getMainGroup().addWebBean(error);
            ((WebBeanImpl) form).initialize(context, null);
        }
    }
}
