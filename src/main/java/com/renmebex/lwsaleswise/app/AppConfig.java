/*
 * Exposes one public static, non-final string that any code can read or reassign.
 */
package com.renmebex.lwsaleswise.app;

public class AppConfig {

    public static String ROOTFOLDERNAME = "LwSaleswise";

}
