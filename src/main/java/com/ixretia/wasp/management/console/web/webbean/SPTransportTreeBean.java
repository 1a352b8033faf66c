/*
 * Fills a node of the preferences tree with one child per transport preference group reported by
 * the current server. initWebBeanFromConfig loads the preference metadata, sorts it by name
 * ignoring case, keeps entries whose type contains "transport" or "httpsPreferences", and gives
 * each child a control that opens the TRANSPORT tab on the sub-tab named after the entry.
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
 * TransportTreeBean class as item in the Preferences tree
 *
 */
public class SPTransportTreeBean extends TreeItem {
  static Category cat = Category.getCategory(SPTransportTreeBean.class.getName());

  public SPTransportTreeBean(Context context, String name, String caption, String targetTaskId, Integer targetDepth) {
    super(context, name, caption, targetTaskId, targetDepth);

  }

  public void initWebBeanFromConfig() {
    // Returns with no children when no target task is set or when a secure server's domain is not
    // logged in.
    if (super.getControl().getTargetTaskId() != null && super.getControl().getTargetTaskId().length() > 0) {
      final DomainManager helper = DomainManager.getInstance(context);
      if (helper.getCurrentServer().isSecure() && !helper.getCurrentDomain().isLogged()) {
        return;
      }
      try {
        final AdminService adminService = (AdminService) helper.getCurrentServer().getApi(AdminService.class, helper.getCurrentServer().isSecure());
        PrefsMetadata[] pmd = ((ServerPreferences) adminService).getPrefsMetadata();
        // Sorted first, so the index in "transport" + i and "control_transport" + i follows name
        // order.
        Arrays.sort(pmd, new Comparator() {
          public int compare(Object o1, Object o2) {

            PrefsMetadata p1 = (PrefsMetadata) o1;
            PrefsMetadata p2 = (PrefsMetadata) o2;
            return p1.name.compareToIgnoreCase(p2.name);
          }
        });

        for (int i = 0; i < pmd.length; i++) {
          if (pmd[i].type.lastIndexOf("transport") >= 0 || pmd[i].type.lastIndexOf("httpsPreferences") >= 0) { // which kind of preferences I want to show
            String transportName = pmd[i].name;
            // Only the tree caption loses a leading "Transport"; the control caption and sub-tab
            // parameter keep the full name, so "TransportHttp" shows as "Http" but selects sub-tab
            // "TransportHttp".
            if (transportName.startsWith("Transport"))
              transportName = transportName.substring("Transport".length());
            TreeItem transportItem = new TreeItem(context, "transport" + i, transportName, ServerPreferencesMainTask.ID, 0);
            Control transportControl = new Control(context);
            transportControl.setName("control_transport" + i);
            transportControl.setCaption(pmd[i].name);
            transportControl.setTargetTaskId(ServerPreferencesMainTask.ID);
            transportControl.addParameter("sptabs.activeTab", "TRANSPORT");
            transportControl.addParameter("TRANSPORT.activeTab", pmd[i].name);
            transportControl.setActionName("TAB_NAVIGATE_ACTION");
            transportControl.setTargetDepth(0);
            transportItem.setControl(transportControl);
            transportItem.setParent(this);
            super.addItem(transportItem);
          }
        }
      } catch (Exception e) {
        // Any exception ends the loop and is logged by message only; children already added
        // remain.
        cat.error(e.getLocalizedMessage());
      }
    }
  }
}
