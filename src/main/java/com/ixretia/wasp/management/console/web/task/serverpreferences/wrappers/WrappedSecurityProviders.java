/*
 * Interfaces implemented by proxies in the security providers wrapper: the outer one mirrors the
 * provider list and initiating provider, the nested one a single provider with an accepting flag.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences.wrappers;

public interface WrappedSecurityProviders {
    String getInitiatingSecurityProvider();
    void setInitiatingSecurityProvider(String initiatingSecurityProvider);
    public String[] listInitiatingSecurityProvider();
    SecurityProvider[] getSecurityProviders();
    void setSecurityProviders(SecurityProvider[] securityProviders);
    SecurityProvider newSecurityProvider();
        
    interface SecurityProvider {
        String getProviderName();
        void setProviderName(String providerName);
        String getProviderClass();
        void setProviderClass(String providerClass);
        boolean getAccepting();
        void setAccepting(boolean accepting);
    }
}
