// Stands in for com.amazonaws.services.iot.model.AttachPrincipalPolicyRequest of the AWS Android
// SDK (aws-android-sdk-iot).
package com.amazonaws.services.iot.model;

/**
 * Unlike the SDK class, this stub has no fluent withPolicyName or withPrincipal.
 */
public class AttachPrincipalPolicyRequest {
    private String policyName;
    private String principal;

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }
}
