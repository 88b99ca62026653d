/*
 * A list the billing helper fills page by page; getAllPurchases returns that same live list, not a
 * copy.
 */
package org.cocos2dx.lua.googleplay;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the billing service reports as owned.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return mPurchases;
    }
}
