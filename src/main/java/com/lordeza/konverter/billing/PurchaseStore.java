/*
 * DiscountInfo saves itself under fixed keys in the private "info" preferences. load rebuilds it
 * with the defaults false, 0, null, null and 0 for any key not stored. PriceInfo is a plain holder
 * with no storage of its own here.
 */
package com.lordeza.konverter.billing;

import android.content.Context;
import android.content.SharedPreferences;

// Price and discount info, kept in the "info" preferences beside the last seen price
public class PurchaseStore {

    public static class PriceInfo {
        public String price;
        public long amount;
        public String currency;
    }

    public static class DiscountInfo {
        public boolean active = false;
        public int percent;
        public String oldPrice;
        public String newPrice;
        public long oldPriceAmount;

        public static DiscountInfo load(Context context) {
            SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
            DiscountInfo info = new DiscountInfo();
            // When the keys are missing, as after remove, load gives an inactive discount with
            // null prices.
            info.active = sp.getBoolean("discount", false);
            info.percent = sp.getInt("discount_percent", 0);
            info.oldPrice = sp.getString("discount_old_price", null);
            info.newPrice = sp.getString("discount_new_price", null);
            info.oldPriceAmount = sp.getLong("discount_old_price_amount", 0);
            return info;
        }

        // Saving makes the discount active
        public void save(Context context) {
            active = true;
            // commit writes synchronously, so a load made right after the save sees the new
            // values.
            context.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                    .putBoolean("discount", true)
                    .putInt("discount_percent", percent)
                    .putString("discount_old_price", oldPrice)
                    .putString("discount_new_price", newPrice)
                    .putLong("discount_old_price_amount", oldPriceAmount)
                    .commit();
        }

        // Clears the flag in this object too, so callers see the discount gone at once
        public void remove(Context context) {
            active = false;
            // Removing every key, rather than writing false, leaves load with nothing but its
            // defaults.
            context.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                    .remove("discount")
                    .remove("discount_percent")
                    .remove("discount_old_price")
                    .remove("discount_new_price")
                    .remove("discount_old_price_amount")
                    .commit();
        }
    }
}
