/*
 * Tests the local database access objects directly, without any screen. setUp resets the database
 * singletons and stores "7" as the logged-in user, the salesman id that the queries below pass.
 * Each test writes rows through one DAO and reads them back to check one rule: updates by known
 * id, selection by beat and sync state, routes that stay open until closed, order lines tied to a
 * sale id, payments listed until synced, and cursors closed after every read.
 */
package com.renmebex.lwsaleswise.dbmodel;

import android.content.Context;

import com.renmebex.lwsaleswise.TestSupport;
import com.renmebex.lwsaleswise.pojo.Customers;
import com.renmebex.lwsaleswise.pojo.OfflinePlaceOrder;
import com.renmebex.lwsaleswise.pojo.Payments;
import com.renmebex.lwsaleswise.pojo.Products;
import com.renmebex.lwsaleswise.pojo.SalesmanRoutes;
import com.renmebex.lwsaleswise.utills.SettingsMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Clearing the singletons gives every test a fresh database, so rows from one test do not
        // reach the next.
        TestSupport.resetDatabaseSingletons();
        context = RuntimeEnvironment.getApplication();
        new SettingsMain(context).setUserLogin("7");
    }

    /**
     * Builds a bare product named after its id, at the given unit price.
     */
    private Products product(int id, float unitPrice) {
        Products products = new Products();
        products.setId(id);
        products.setProdName("Tea " + id);
        products.setUnitSellPrice(unitPrice);
        return products;
    }

    @Test
    public void createProductUpdatesTheRowOfAKnownProductId() {
        ProductsDAO dao = ProductsDAO.open(context);
        dao.createProduct(product(11, 10f));
        dao.createProduct(product(12, 20f));
        // The third call reuses id 11, so it must change the first row to 15 rather than add a
        // third row.
        dao.createProduct(product(11, 15f));

        List<Products> products = dao.getAllProducts("ORDER BY product_id");
        assertEquals(2, products.size());
        assertEquals(11, products.get(0).getId());
        assertEquals(15f, products.get(0).getUnitSellPrice(), 0.001);
    }

    /**
     * Every customer belongs to company 3 and salesman "7", matching the ids the queries pass.
     */
    private void customer(CustomersDAO dao, String name, int bitId, int synced) {
        Customers customer = new Customers();
        customer.setBusinessName(name);
        customer.setBitId(bitId);
        customer.setCompanyId(3);
        customer.setSalesmanId("7");
        customer.setIsSynced(synced);
        dao.insertCustomer(customer);
    }

    @Test
    public void customersAreSelectedByBeatAndSyncStateAndOnlySyncedOnesAreReplaced() {
        CustomersDAO dao = CustomersDAO.open(context);
        customer(dao, "Beat one shop", 1, 1);
        customer(dao, "Beat two shop", 2, 1);
        customer(dao, "New shop", 1, 0);

        // Beat 1 holds both the synced and the unsynced shop, so both are counted.
        assertEquals(2, dao.getAllCustomersByBitID("3", "7", "1", "").size());
        List<Customers> unsynced = dao.getAllUnSyncedCustomers("3", "7", "");
        assertEquals(1, unsynced.size());
        assertEquals("New shop", unsynced.get(0).getBusinessName());

        // Deleting for salesman "7" must spare the unsynced shop, leaving only "New shop".
        dao.deleteCustomers("7");
        List<Customers> left = dao.getAllCustomers("3", "7", "");
        assertEquals(1, left.size());
        assertEquals("New shop", left.get(0).getBusinessName());
    }

    @Test
    public void locationPointsAppendToTheAliveRouteUntilItIsClosed() {
        LocationDAO dao = LocationDAO.open(context);
        // Points append to one route as "lat#lng#time" joined by commas, and after passing 0.0 and
        // then 1.5 the route's total is 1.5.
        dao.addLocationPoint(TestSupport.gpsFix(19.07, 72.87, 1000L), 0.0);
        dao.addLocationPoint(TestSupport.gpsFix(19.08, 72.88, 2000L), 1.5);

        SalesmanRoutes alive = dao.getAliveRoute("7");
        assertEquals("19.07#72.87#1000,19.08#72.88#2000", alive.getAppededLatLng());
        assertEquals(1.5, alive.getTotalDistance(), 0.001);

        // Closing the route makes the next point open a new one: exactly one route is listed for
        // upload, and the alive route holds only 19.1#72.9#3000.
        dao.updateEndStatus("2026-12-12 10:00:00", "7");
        dao.addLocationPoint(TestSupport.gpsFix(19.1, 72.9, 3000L), 0.0);
        List<SalesmanRoutes> closed = dao.getAllUnSyncedRoutes("7", "");
        assertEquals(1, closed.size());
        assertEquals("19.1#72.9#3000", dao.getAliveRoute("7").getAppededLatLng());
    }

    @Test
    public void anOfflineOrderKeepsItsLinesUntilTheyAreDeleted() {
        OfflinePlaceOrder order = new OfflinePlaceOrder();
        order.setCustId(5);
        order.setCustomerNm("Shop");
        order.setSalesmanId("7");
        order.setTotalItemsInSale(2);
        // The row id that createOrder returns serves as the sale id for the order lines.
        long saleId = OfflinePlaceOrderDAO.open(context).createOrder(order);

        OfflineOrderTransactionsDAO transactions = OfflineOrderTransactionsDAO.open(context);
        for (int id = 1; id <= 2; id++) {
            Products line = product(id, 1f);
            line.setSaleId(saleId);
            line.setQuantity(id * 3);
            line.setProdQtyUnit(id == 1 ? "unit" : "case");
            transactions.createOrderTransaction(line);
        }

        List<OfflinePlaceOrder> orders = OfflinePlaceOrderDAO.open(context).getAllSaleRecords("7", "");
        assertEquals(1, orders.size());
        // Lines come back in the order they were written, so index 1 is the "case" line.
        List<Products> lines = transactions.getOrdersTransactions(orders.get(0).getOrderId());
        assertEquals(2, lines.size());
        assertEquals(6, lines.get(1).getNoOfProducts());
        assertEquals("case", lines.get(1).getProdQtyUnit());

        // Deleting by sale id must remove both lines.
        transactions.deleteOrdersTransaction((int) saleId);
        assertEquals(0, transactions.getOrdersTransactions((int) saleId).size());
    }

    @Test
    public void onlyPaymentsNotYetSyncedAreListedForUploadUntilMarkedSynced() {
        PaymentDAO dao = PaymentDAO.open(context);
        // Sync 0 stores sale 40 with amount 100 as unsynced; sync 1 stores sale 41 with 101 as
        // already synced.
        for (int sync = 0; sync <= 1; sync++) {
            Payments payment = new Payments();
            payment.setSaleID(40 + sync);
            payment.setAmountToBePaid(100 + sync);
            payment.setCompanyID(3);
            payment.setIsSync(sync);
            dao.addOfflinePayment(payment);
        }

        List<Payments> unsynced = dao.getAllUnSyncPayments("");
        assertEquals(1, unsynced.size());
        assertEquals(40, unsynced.get(0).getSaleID());

        // The update reports one changed row, after which no payment is left waiting for upload.
        assertEquals(1, dao.updateSyncPaymentStatus(unsynced.get(0).getOfflinePaymentPKID(), 1, 90, "3"));
        assertEquals(0, dao.getAllUnSyncPayments("").size());
    }

    @Test
    public void everyReadClosesItsCursor() {
        // A customer and a product are stored first, so the reads below return data rather than
        // only empty cursors.
        customer(CustomersDAO.open(context), "Shop", 1, 0);
        ProductsDAO.open(context).createProduct(product(11, 10f));
        // Errors recorded during seeding are dropped, so only the reads below are judged.
        ShadowCloseGuard.reset();

        CustomersDAO customers = CustomersDAO.open(context);
        customers.getAllCustomers("3", "7", "");
        customers.getAllCustomersByBitID("3", "7", "1", "");
        customers.getCustomerById(0);
        customers.getAllUnSyncedCustomers("3", "7", "");
        customers.getLastCustomerId();
        customers.getCustomerByEmail("none@shop.test");
        DeliveryPersonDAO.open(context).getAllSaleRecords("7", "");
        DeliveryPersonDAO.open(context).getAllUnSyncStatusRecords("7", "");
        LocationDAO.open(context).getAliveRoute("7");
        LocationDAO.open(context).getAllUnSyncedRoutes("7", "");
        OfflineOrderTransactionsDAO.open(context).getOrdersTransactions(1);
        OfflinePlaceOrderDAO.open(context).getAllSaleRecords("7", "");
        // This read takes a full SQL statement rather than a filter.
        OfflinePlaceOrderDAO.open(context).getAllSaleRecordsByID("SELECT * FROM tbl_sale");
        PaymentDAO.open(context).getAllPaymentsAgainstInvoice(1, "");
        PaymentDAO.open(context).getAllUnSyncPayments("");
        ProdCategoryDAO.open(context).getAllCategories("");
        // Id 11 is already stored, so this call takes the known-id path shown in the first test.
        ProductsDAO.open(context).createProduct(product(11, 12f));
        ProductsDAO.open(context).getAllProducts("");
        ProductsSyncedOnDAO.open(context).getLastInsertedRecord();
        StateCodeDAO.open(context).getAllStateCodes("");
        StateCodeDAO.open(context).getState("27");
        StateCodeDAO.open(context).getStateByName("Maharashtra");

        // Any close-guard error that mentions a cursor means one of the reads above left its
        // cursor open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), String.valueOf(open.getMessage()).contains("Cursor"));
        }
    }
}
