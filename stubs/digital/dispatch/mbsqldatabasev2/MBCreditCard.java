// Credit card row of the database stand-in (see DatabaseHandler).
package digital.dispatch.mbsqldatabasev2;

public class MBCreditCard {
    int id;
    private String cardNumber;
    private String holder;
    private String expiry;

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getHolder() { return holder; }
    public void setHolder(String holder) { this.holder = holder; }
    public String getExpiry() { return expiry; }
    public void setExpiry(String expiry) { this.expiry = expiry; }
}
