// Credit card table access of the database stand-in (see DatabaseHandler).
package digital.dispatch.mbsqldatabasev2;

import java.util.List;

public class MBCreditCardDBHandling {
    private final DatabaseHandler db;

    public MBCreditCardDBHandling(DatabaseHandler db) {
        this.db = db;
    }

    public List<MBCreditCard> getAllCreditCards() {
        return db.query("SELECT _id, card_number, holder, expiry FROM credit_card ORDER BY _id", c -> {
            MBCreditCard card = new MBCreditCard();
            card.id = c.getInt(0);
            card.setCardNumber(c.getString(1));
            card.setHolder(c.getString(2));
            card.setExpiry(c.getString(3));
            return card;
        });
    }

    public void addCreditCard(MBCreditCard card) {
        card.id = db.insert("INSERT INTO credit_card (card_number, holder, expiry) VALUES (?, ?, ?)",
                card.getCardNumber(), card.getHolder(), card.getExpiry());
    }
}
