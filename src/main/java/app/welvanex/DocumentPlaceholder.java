/*
 * Lists brace-wrapped tokens for business name, client name, client address, amount due and
 * document number; getPlaceholder returns each token's text.
 */
package app.welvanex;

public enum DocumentPlaceholder {

    BUSINESS_NAME("{businessName}"),
    CLIENT_NAME("{clientName}"),
    CLIENT_ADDRESS("{clientAddress}"),
    AMOUNT_DUE("{amountDue}"),
    DOCUMENT_NUMBER("{documentNumber}");

    private final String token;

    DocumentPlaceholder(String token) {
        this.token = token;
    }

    public final String getPlaceholder() {
        return token;
    }
}
