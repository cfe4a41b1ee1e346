// Stand-in for the Paystack SDK: a payment card and its checks (Luhn number of 12-19 digits, 3-4 digit cvc,
// expiry month not in the past; a 2-digit year means 20yy).
package co.paystack.android.model;

import java.util.Calendar;

/**
 * isValid passes only when the number, CVC and expiry checks all pass, and all three run locally.
 */
public class Card {
    private final String number;
    private String cvc;
    private int expiryMonth, expiryYear;

    private Card(String number, int expiryMonth, int expiryYear, String cvc) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc;
    }

    public static class Builder {
        private final Card card;

        public Builder(String number, int expiryMonth, int expiryYear, String cvc) {
            card = new Card(number, expiryMonth, expiryYear, cvc);
        }

        public Card build() {
            return card;
        }
    }

    public boolean validNumber() {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) {
                d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public boolean validCVC() {
        return cvc != null && cvc.matches("\\d{3,4}");
    }

    public void setExpiryMonth(int expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(int expiryYear) {
        this.expiryYear = expiryYear;
    }

    public boolean validExpiryDate() {
        int year = expiryYear < 100 ? 2000 + expiryYear : expiryYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
        return expiryMonth >= 1 && expiryMonth <= 12
                && (year > thisYear || year == thisYear && expiryMonth >= thisMonth);
    }

    public boolean isValid() {
        return validNumber() && validCVC() && validExpiryDate();
    }
}
