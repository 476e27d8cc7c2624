package com.sylatec.library.util;

import java.util.Currency;

public class CurrencyTypeCheckUtils {

    /** True for an ISO 4217 currency code that java.util.Currency knows, e.g. "USD". */
    public static boolean isValidCurrencyType(String currencyType) {
        if (currencyType == null || currencyType.isEmpty()) {
            return false;
        }
        try {
            Currency.getInstance(currencyType);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
