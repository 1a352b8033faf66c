// Stand-in for the administered server's preference interface: the security providers.
package com.ixretia.wasp.mgmt.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

public interface SecurityProviders {
    String getInitiatingSecurityProvider();
    void setInitiatingSecurityProvider(String initiatingSecurityProvider);
    SecurityModuleConfig.SecurityProvider[] getSecurityProviders();
    void setSecurityProviders(SecurityModuleConfig.SecurityProvider[] securityProviders);
    SecurityModuleConfig.SecurityProvider newSecurityProvider();
    String[] getAcceptingSecurityProviders();
    void setAcceptingSecurityProviders(String[] acceptingSecurityProviders);
}
