/*
 * Holds the account balance returned by getUserBalance, keeping every value as text and offering
 * parsing helpers for the balance and the discount value. equals and hashCode use the same three
 * fields, so equal objects always share a hash code.
 */
package cloud.dravara.mobile.videocontrol.api.pojo;

public class UserBalance {

    private String balance;
    private String last_discount_date;
    private String allcost;

    public UserBalance() {
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getLast_discount_date() {
        return last_discount_date;
    }

    public void setLast_discount_date(String last_discount_date) {
        this.last_discount_date = last_discount_date;
    }

    public String getAllcost() {
        return allcost;
    }

    public void setAllcost(String allcost) {
        this.allcost = allcost;
    }

    /**
     * Parses on each call; e.g. "12.50" gives 12.5, a null balance throws NullPointerException and
     * non-numeric text throws NumberFormatException.
     */
    public double getBalanceInDouble() {
        return Double.parseDouble(balance);
    }

    /**
     * Long.parseLong accepts only whole numbers, e.g. "42" gives 42; a decimal, empty or null
     * value throws NumberFormatException.
     */
    public long getDateTimestamp() {
        return Long.parseLong(last_discount_date);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a UserBalance.
        if (o == null || getClass() != o.getClass()) return false;

        UserBalance that = (UserBalance) o;

        // Each field is equal if both are null or both hold equal strings.
        if (balance != null ? !balance.equals(that.balance) : that.balance != null) return false;
        if (last_discount_date != null ? !last_discount_date.equals(that.last_discount_date) : that.last_discount_date != null)
            return false;
        return allcost != null ? allcost.equals(that.allcost) : that.allcost == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31 and counts null as 0, so an object with all three
        // fields null hashes to 0.
        int result = balance != null ? balance.hashCode() : 0;
        result = 31 * result + (last_discount_date != null ? last_discount_date.hashCode() : 0);
        result = 31 * result + (allcost != null ? allcost.hashCode() : 0);
        return result;
    }
}
