// Stands in for Branch's BranchError: why a Branch session failed (the stand-in never fails).
package io.branch.referral;

public class BranchError {
}
