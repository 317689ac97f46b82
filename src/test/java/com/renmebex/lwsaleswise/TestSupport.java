package com.renmebex.lwsaleswise;

import java.lang.reflect.Field;

/* Helpers shared by the tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /* The DAOs and the database helper are process-wide singletons; each test starts with a fresh database. */
    public static void resetDatabaseSingletons() throws Exception {
        String[] classes = {"DatabaseHandler", "CustomersDAO", "DeliveryPersonDAO", "LocationDAO", "OfflineOrderTransactionsDAO",
                "OfflinePlaceOrderDAO", "PaymentDAO", "ProdCategoryDAO", "ProductsDAO", "ProductsSyncedOnDAO", "StateCodeDAO"};
        for (String name : classes) {
            Class<?> type = Class.forName("com.renmebex.lwsaleswise.dbmodel." + name);
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
