/*
 * Stand-in for the Play Billing Library's Purchase (com.android.billingclient.api), which is not
 * available here. The project only names it as a field type, so it has no members.
 */
package com.android.billingclient.api;

public class Purchase {
}
