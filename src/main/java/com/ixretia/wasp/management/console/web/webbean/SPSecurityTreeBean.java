/*
 * Fills a node of the preferences tree with links to security preference pages, read from the
 * current server's preference metadata. initWebBeanFromConfig sorts the metadata by name, keeps
 * security and security-provider types, and adds one child per entry whose control opens the
 * SECURITY tab on the matching sub-tab. A node whose name lacks "securityproviders" gets the
 * general security entries plus a nested SPSecurityTreeBean for the SecurityProviders entry; a
 * node whose name contains it gets only provider-type entries.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.garnetor.debug.Category;
import com.ixretia.wasp.management.console.web.task.serverpreferences.ServerPreferencesMainTask;
import com.ixretia.wasp.management.console.web.util.DomainManager;
import com.ixretia.web.Context;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.TreeItem;

import java.util.Arrays;
import java.util.Comparator;

import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServerPreferences;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/**
 * SPSecurityTreeBean class as item in the Preferences tree
 *
 */
public class SPSecurityTreeBean extends TreeItem {
  static Category cat = Category.getCategory(SPSecurityTreeBean.class.getName());

  public SPSecurityTreeBean(Context context, String name, String caption, String targetTaskId, Integer targetDepth) {
    super(context, name, caption, targetTaskId, targetDepth);

  }

  public void initWebBeanFromConfig() {
    // Nothing is added unless a target task is set, nor when the server is secure and the domain
    // is not logged in.
    if (super.getControl().getTargetTaskId() != null && super.getControl().getTargetTaskId().length() > 0) {
      final DomainManager helper = DomainManager.getInstance(context);
      if (helper.getCurrentServer().isSecure() && !helper.getCurrentDomain().isLogged()) {
        return;
      }
      try {
        final AdminService adminService = (AdminService) helper.getCurrentServer().getApi(AdminService.class, helper.getCurrentServer().isSecure());
        PrefsMetadata[] pmd = ((ServerPreferences) adminService).getPrefsMetadata();
        // Sorting before the loop makes the index i in each child's name its position in name
        // order, not in the order the server returned.
        Arrays.sort(pmd, new Comparator() {
          public int compare(Object o1, Object o2) {

            PrefsMetadata p1 = (PrefsMetadata) o1;
            PrefsMetadata p2 = (PrefsMetadata) o2;
            return p1.name.compareToIgnoreCase(p2.name);
          }
        });

        for (int i = 0; i < pmd.length; i++) {
          if (pmd[i].type.lastIndexOf("securityPreferences") >= 0 || pmd[i].type.lastIndexOf("securityProviderPreferences") >= 0) { // which kind of preferences I want to show
            // The SecurityPreferences entry itself is not listed; a leading "Security" is cut from
            // captions, so "SecurityFoo" shows as "Foo".
            if (!pmd[i].name.equalsIgnoreCase("SecurityPreferences")) {
              String securityName = pmd[i].name;
              if (securityName.startsWith("Security"))
                securityName = securityName.substring("Security".length());
              // Only a node outside the providers subtree creates the providers submenu, so a
              // providers node does not nest another one.
              if (pmd[i].name.equalsIgnoreCase("SecurityProviders") && super.getName().lastIndexOf("securityproviders") < 0) {
                SPSecurityTreeBean securityItem = new SPSecurityTreeBean(context, "securityproviders" + i, securityName, ServerPreferencesMainTask.ID, new Integer(0));
                securityItem.setControl(createControl(pmd[i].name, new Integer(i)));
                securityItem.setParent(this);
                super.addItem(securityItem); // it is submenu for securitypreferences
              } else {
                // Skips the entry when its kind does not match this node: provider-type entries go
                // only under a providers node, other entries only outside one.
                if (!(getName().lastIndexOf("securityproviders") >= 0 && pmd[i].type.lastIndexOf("securityProviderPreferences") < 0 || ((getName().lastIndexOf("securityproviders") < 0) && pmd[i].type
                    .lastIndexOf("securityProviderPreferences") >= 0))) {
                  TreeItem securityItem = new TreeItem(context, "securitypref" + i, securityName, ServerPreferencesMainTask.ID, 0);
                  securityItem.setControl(createControl(pmd[i].name, new Integer(i)));
                  securityItem.setParent(this);
                  super.addItem(securityItem);
                }
              }
            }
          }
        }
      } catch (Exception e) {
        // Failures are logged by message only; children added before the failure stay in the tree.
        cat.error(e.getLocalizedMessage());
      }
    }
  }

  /**
   * Builds the navigation control for each child; the sub-tab parameter uses the full metadata
   * name even where the tree caption has lost its prefix.
   */
  private Control createControl(String name, Integer i) {
    Control securityControl = new Control(context);
    securityControl.setName("control_securitypref" + i);
    securityControl.setCaption(name);
    securityControl.setTargetTaskId(ServerPreferencesMainTask.ID);
    securityControl.addParameter("sptabs.activeTab", "SECURITY");
    securityControl.addParameter("SECURITY.activeTab", name);
    securityControl.setActionName("TAB_NAVIGATE_ACTION");
    securityControl.setTargetDepth(0);
    return securityControl;
  }
}
